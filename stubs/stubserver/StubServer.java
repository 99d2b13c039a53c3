/*
 * Stand-in for the app's backend server (the /app/<module>api routes, the struts-style
 * ".../xxx!name.action" routes, the article pages and the picture and download files), which
 * can't be had here. A small in-memory HTTP server on a free loopback port: start() points the
 * JVM's HTTP proxy at it, so every HttpURLConnection request reaches it whatever host the URL
 * names; it answers by path (and the ac parameter, or the action name), never by host. Its state
 * starts from stubs/seed.json (what an administrator creates) and is changed by the calls only.
 * SMS codes stand in for the SMS gateway: made at random, kept and printed to System.out.
 */
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer implements HttpHandler {

	/** Host put in front of the absolute URLs the server hands out (any host reaches it). */
	static final String HOST = "http://test.farmhub.example";

	static Db db;
	private static HttpServer server;
	private static int port;

	/** Starts the server once per JVM, points http.proxyHost/Port at it and returns its port. */
	public static synchronized int start() {
		if (server == null) {
			try {
				if (db == null) {
					db = new Db();
				}
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				s.createContext("/", new StubServer());
				s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "stubserver");
						t.setDaemon(true);
						return t;
					}
				}));
				s.start();
				server = s;
				port = s.getAddress().getPort();
			} catch (Exception e) {
				throw new IllegalStateException("stubserver: cannot start", e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.clearProperty("http.nonProxyHosts");
		return port;
	}

	/** Puts the state back to the seed. */
	public static synchronized void reset() {
		try {
			db = new Db();
		} catch (Exception e) {
			throw new IllegalStateException("stubserver: cannot read the seed", e);
		}
	}

	/** The last SMS code made for the mobile (null if none). */
	public static synchronized String lastCode(String mobile) {
		return db == null ? null : db.lastCode(mobile);
	}

	/** The current login token of the user, issuing one if the user has none (null for an unknown uid). */
	public static synchronized String token(String uid) {
		JSONObject u = db == null ? null : db.user(uid);
		if (u == null) {
			return null;
		}
		try {
			if (u.optString("token").length() == 0) {
				u.put("token", db.newToken());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return u.optString("token");
	}

	/**
	 * Does what the administrator does outside the app: sets one field of one row, e.g.
	 * ("stations", "2", "checked", "1") approves a station, ("users", "7", "user_type", "11")
	 * makes an applicant an expert. Returns false when there is no such row.
	 */
	public static synchronized boolean admin(String table, String id, String key, String value) {
		JSONObject row = db == null ? null : db.byId(table, id);
		if (row == null) {
			return false;
		}
		try {
			row.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	public static void main(String[] args) throws Exception {
		int p = start();
		System.out.println("[stubserver] listening on 127.0.0.1:" + p + " (use it as an HTTP proxy)");
		while (true) {
			Thread.sleep(60000);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex);
			synchronized (StubServer.class) {
				route(ex, r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8",
					"{\"status\":\"-1\",\"info\":\"服务器错误\"}".getBytes("UTF-8"));
		} finally {
			ex.close();
		}
	}

	private void route(HttpExchange ex, Req r) throws Exception {
		String path = r.path;
		if (path.endsWith(".action")) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			String action = name.substring(0, name.length() - ".action".length());
			if (action.equals("study!selectOne")) {
				page(ex, db.byId("articles", r.p("studyId")));
			} else if (action.equals("apStudy!showPptContent")) {
				page(ex, db.byId("articles", r.p("srcId")));
			} else {
				String body = Actions.handle(action, r);
				if (body == null) {
					send(ex, 404, "text/plain; charset=utf-8", ("no action " + action).getBytes("UTF-8"));
				} else {
					send(ex, 200, "application/json; charset=utf-8", body.getBytes("UTF-8"));
				}
			}
		} else if (path.startsWith("/app/") && path.endsWith("api")) {
			String module = path.substring("/app/".length());
			String ac = r.p("ac");
			JSONObject res = null;
			if (module.equals("basicapi")) {
				res = BasicApi.handle(ac, r);
			} else if (module.equals("userapi")) {
				res = UserApi.handle(ac, r);
			} else if (module.equals("stationapi")) {
				res = StationApi.handle(ac, r);
			} else if (module.equals("questionapi")) {
				res = QuestionApi.handle(ac, r);
			} else if (module.equals("learnapi")) {
				res = LearnApi.handle(ac, r);
			} else if (module.equals("communityapi")) {
				res = CommunityApi.handle(ac, r);
			} else if (module.equals("needsupplyapi")) {
				res = NeedSupplyApi.handle(ac, r);
			} else if (module.equals("searchapi")) {
				res = SearchApi.handle(ac, r);
			}
			if (res == null) {
				res = Api.fail("未知接口：" + module + " ac=" + ac);
			}
			send(ex, 200, "application/json; charset=utf-8", res.toString().getBytes("UTF-8"));
		} else if (path.startsWith("/applearnDetail/") || path.startsWith("/appsearchDetail/")) {
			page(ex, db.byId("articles", path.substring(path.lastIndexOf('/') + 1)));
		} else {
			file(ex, path);
		}
	}

	/** An article (learn, need/supply or search entry) as a plain HTML page. */
	private void page(HttpExchange ex, JSONObject a) throws IOException {
		if (a == null) {
			send(ex, 404, "text/html; charset=utf-8",
					"<html><body><p>文章不存在</p></body></html>".getBytes("UTF-8"));
			return;
		}
		String type = a.optString("type_id");
		String content = a.optString("content");
		if (type.equals("41") || type.equals("42")) {
			content = esc(content).replace("\n", "<br/>");
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>")
				.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>")
				.append("<title>").append(esc(a.optString("title"))).append("</title></head><body>")
				.append("<h1>").append(esc(a.optString("title"))).append("</h1>")
				.append("<p class=\"time\">").append(esc(a.optString("create_dt")));
		if (a.optString("author").length() > 0) {
			sb.append(" ").append(esc(a.optString("author")));
		}
		sb.append("</p><div class=\"content\">").append(content).append("</div>");
		String file = a.optString("file");
		if (file.endsWith(".mp4")) {
			sb.append("<video src=\"").append(file).append("\" controls=\"controls\"></video>");
		} else if (file.length() > 0) {
			sb.append("<p><a href=\"").append(file).append("\">下载</a></p>");
		}
		sb.append("</body></html>");
		send(ex, 200, "text/html; charset=utf-8", sb.toString().getBytes("UTF-8"));
	}

	/** Stored files under any host; any other image path gets the default picture. */
	private void file(HttpExchange ex, String path) throws IOException {
		String stored = db.filePath(path);
		if (stored != null) {
			send(ex, 200, db.types.get(stored), db.files.get(stored));
			return;
		}
		String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1);
		boolean image = ext.length() == 0 || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")
				|| ext.equals("gif") || ext.equals("bmp") || ext.equals("webp");
		if (image && (method(ex).equals("GET") || method(ex).equals("HEAD"))) {
			send(ex, 200, "image/png", Db.DEFAULT_PNG);
		} else {
			send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes("UTF-8"));
		}
	}

	private static String method(HttpExchange ex) {
		return ex.getRequestMethod().toUpperCase();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = method(ex).equals("HEAD");
		ex.sendResponseHeaders(code, head ? -1 : body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}

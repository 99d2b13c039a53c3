/*
 * Part of the stand-in for the app's backend server: the whole server state, held in memory.
 * Every table is a list of JSONObject rows with a string "id"; it starts from stubs/seed.json
 * (or the file named by the system property stubserver.seed), which holds only what an
 * administrator creates. Also keeps the SMS codes, the tokens (on the user rows) and the stored
 * files (uploads and the seeded downloads), keyed by their path.
 */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Db {

	/** Shown for any image path the store doesn't hold (e.g. /static/home/upload/user_header/null). */
	static final byte[] DEFAULT_PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mM4QyJgGNUwqmH4agAAWfdkH0+lDlAAAAAASUVORK5CYII=");
	static final String NO_AVATAR = "/static/home/upload/user_header/null";

	/** Fields every user row carries (missing ones are filled with ""). */
	static final String[] USER_FIELDS = { "id", "phone", "username", "password", "user_type",
			"user_header_pic", "email", "tname", "sex", "jifen", "gold", "token", "expert_intro",
			"expert_pic1", "expert_pic2", "expert_zhicheng", "expert_type", "expert_post",
			"expert_unit", "expert_addr", "expert_province", "expert_city", "expert_region",
			"expert_lat", "expert_lon" };

	final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	final Map<String, String> codes = new HashMap<String, String>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, String> types = new HashMap<String, String>();
	JSONObject seed;
	private final Random random = new Random();
	private int fileNo;
	private int seq;

	Db() throws IOException, JSONException {
		seed = new JSONObject(readSeed());
		Iterator<String> keys = seed.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object v = seed.get(key);
			if (!(v instanceof JSONArray) || "regions".equals(key)) {
				continue;
			}
			JSONArray rows = (JSONArray) v;
			for (int i = 0; i < rows.length(); i++) {
				t(key).add(rows.getJSONObject(i).put("seq", ++seq));
			}
		}
		for (JSONObject u : t("users")) {
			fillUser(u);
		}
		// the seeded learning files (PPT, video) and the app download: small bytes
		for (JSONObject a : t("articles")) {
			String f = a.optString("file");
			if (f.length() > 0) {
				putFile(f, ("stubserver file for: " + a.optString("title")).getBytes("UTF-8"));
			}
		}
		JSONObject version = seed.optJSONObject("app_version");
		if (version != null && version.optString("downloadlink").length() > 0) {
			putFile(java.net.URI.create(version.optString("downloadlink")).getPath(),
					"stubserver apk".getBytes("UTF-8"));
		}
	}

	private static String readSeed() throws IOException {
		String name = System.getProperty("stubserver.seed", "stubs/seed.json");
		File f = new File(name);
		if (!f.exists()) {
			throw new IOException("stubserver: seed file not found: " + f.getAbsolutePath());
		}
		InputStream in = new FileInputStream(f);
		try {
			return new String(Req.readAll(in), "UTF-8");
		} finally {
			in.close();
		}
	}

	List<JSONObject> t(String table) {
		List<JSONObject> rows = tables.get(table);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(table, rows);
		}
		return rows;
	}

	JSONObject byId(String table, String id) {
		return find(table, "id", id);
	}

	JSONObject find(String table, String key, String value) {
		if (value == null || value.length() == 0) {
			return null;
		}
		for (JSONObject row : t(table)) {
			if (value.equals(row.optString(key))) {
				return row;
			}
		}
		return null;
	}

	/** Gives the row the next free id of its table (and the next insertion number, "seq") and appends it. */
	JSONObject insert(String table, JSONObject row) throws JSONException {
		int max = 0;
		for (JSONObject r : t(table)) {
			try {
				max = Math.max(max, Integer.parseInt(r.optString("id")));
			} catch (NumberFormatException e) {
				// non-numeric ids don't count
			}
		}
		row.put("id", String.valueOf(max + 1)).put("seq", ++seq);
		t(table).add(row);
		return row;
	}

	JSONObject user(String uid) {
		return byId("users", uid);
	}

	/** The user logging in with this name: the phone number, or else the nickname. */
	JSONObject userByLogin(String name) {
		JSONObject u = find("users", "phone", name);
		return u != null ? u : find("users", "username", name);
	}

	void fillUser(JSONObject u) throws JSONException {
		for (String f : USER_FIELDS) {
			if (!u.has(f)) {
				u.put(f, "");
			}
		}
		if (u.optString("user_header_pic").length() == 0) {
			u.put("user_header_pic", NO_AVATAR);
		}
		if (u.optString("user_type").length() == 0) {
			u.put("user_type", "1");
		}
		if (u.optString("jifen").length() == 0) {
			u.put("jifen", "0");
		}
	}

	String newToken() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
	}

	/** Makes an SMS code for the mobile; the stand-in for the SMS gateway prints it. */
	String newCode(String mobile) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(mobile, code);
		System.out.println("[stubserver] SMS code for " + mobile + ": " + code);
		return code;
	}

	boolean codeOk(String mobile, String code) {
		String c = codes.get(mobile);
		return c != null && code != null && c.equals(code.trim());
	}

	String lastCode(String mobile) {
		return codes.get(mobile);
	}

	String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** "0" answers are due when a non-empty uid comes with a token that isn't that user's. */
	boolean expired(Req r) {
		String uid = r.p("uid");
		if (uid.length() == 0) {
			return false;
		}
		JSONObject u = user(uid);
		return u == null || u.optString("token").length() == 0 || !u.optString("token").equals(r.p("token"));
	}

	/** Stores a Base64 picture (line breaks allowed) and returns its path, or "" when there is none. */
	String savePic(String base64, String dir) {
		if (base64 == null || base64.trim().length() == 0) {
			return "";
		}
		byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			return "";
		}
		return data.length == 0 ? "" : saveFile(data, dir, "jpg");
	}

	String saveFile(byte[] data, String dir, String ext) {
		fileNo++;
		String path = "/static/home/upload/" + dir + "/"
				+ new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + fileNo + "." + ext;
		putFile(path, data);
		return path;
	}

	void putFile(String path, byte[] data) {
		files.put(path, data);
		String type = "application/octet-stream";
		if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
			type = "image/jpeg";
		} else if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') {
			type = "image/png";
		} else if (path.endsWith(".ppt")) {
			type = "application/vnd.ms-powerpoint";
		} else if (path.endsWith(".mp4")) {
			type = "video/mp4";
		} else if (path.endsWith(".apk")) {
			type = "application/vnd.android.package-archive";
		}
		types.put(path, type);
	}

	/** The stored file at the path, trying it without its leading folders too (hosts add /nong, /agriculturehelper). */
	String filePath(String path) {
		String p = path;
		while (p.length() > 1) {
			if (files.containsKey(p)) {
				return p;
			}
			int next = p.indexOf('/', 1);
			if (next < 0) {
				break;
			}
			p = p.substring(next);
		}
		return null;
	}
}

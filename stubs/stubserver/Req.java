/*
 * Part of the stand-in for the app's backend server: one request, its parameters merged from the
 * query string and the body (form-urlencoded UTF-8, or multipart/form-data whose file parts are
 * kept in files).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

class Req {

	final String method;
	final String path;
	final Map<String, String> params = new HashMap<String, String>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();

	Req(HttpExchange ex) throws IOException {
		method = ex.getRequestMethod();
		String p = ex.getRequestURI().getPath();
		path = p == null || p.length() == 0 ? "/" : p;
		parseForm(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (body.length > 0) {
			parseForm(new String(body, "UTF-8"));
		}
	}

	/** The value, or "" when it is missing, empty or "null". */
	String p(String key) {
		String v = params.get(key);
		return v == null || "null".equals(v) ? "" : v;
	}

	int num(String key, int def) {
		try {
			return Integer.parseInt(p(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private void parseForm(String s) throws UnsupportedEncodingException {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			if (k.length() > 0) {
				params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		}
	}

	private void parseMultipart(byte[] body, String boundary) throws UnsupportedEncodingException {
		byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the boundary
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, "UTF-8");
				int dataEnd = Math.max(headEnd + 4, next - 2); // CRLF before the boundary
				byte[] data = new byte[dataEnd - headEnd - 4];
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
				String name = attr(head, "name");
				if (name != null) {
					if (attr(head, "filename") != null) {
						files.put(name, data);
					} else {
						params.put(name, new String(data, "UTF-8"));
					}
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}

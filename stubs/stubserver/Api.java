/*
 * Part of the stand-in for the app's backend server: what the module classes share. The reply
 * envelope is {"status":"1"|"0"|"-1"|"2","info":text,"data":{...}}, status as a string, info on
 * every reply; lists are paged by page (1-based) and limit and counted in allnum (all rows).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Api {

	static Db db() {
		return StubServer.db;
	}

	static JSONObject ok(String info) throws JSONException {
		return status("1", info);
	}

	static JSONObject ok(JSONObject data) throws JSONException {
		return status("1", "成功").put("data", data);
	}

	static JSONObject fail(String info) throws JSONException {
		return status("-1", info);
	}

	static JSONObject expired() throws JSONException {
		return status("0", "登录过期，请重新登录！");
	}

	static JSONObject status(String status, String info) throws JSONException {
		return new JSONObject().put("status", status).put("info", info);
	}

	/** {"list":[...]} */
	static JSONObject list(JSONArray list) throws JSONException {
		return new JSONObject().put("list", list);
	}

	/** What a page adds to a shown row from its source row. */
	interface Extra {
		void add(JSONObject shown, JSONObject row) throws JSONException;
	}

	/** {"allnum":n,"list":[page rows]}: the rows of the requested page, each shown by pick(keys). */
	static JSONObject paged(Req r, List<JSONObject> rows, int defLimit, String... keys) throws JSONException {
		return paged(r, rows, defLimit, null, keys);
	}

	/** As paged above, each shown row then given its extra keys (extra may be null). */
	static JSONObject paged(Req r, List<JSONObject> rows, int defLimit, Extra extra, String... keys)
			throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject row : slice(r, rows, defLimit)) {
			JSONObject shown = pick(row, keys);
			if (extra != null) {
				extra.add(shown, row);
			}
			list.put(shown);
		}
		return list(list).put("allnum", rows.size());
	}

	static List<JSONObject> slice(Req r, List<JSONObject> rows, int defLimit) {
		int limit = r.num("limit", defLimit);
		if (limit <= 0) {
			limit = defLimit;
		}
		int page = Math.max(1, r.num("page", 1));
		int from = Math.min(rows.size(), (page - 1) * limit);
		return new ArrayList<JSONObject>(rows.subList(from, Math.min(rows.size(), from + limit)));
	}

	/** A new object with the named fields of the row, as strings ("" when absent). */
	static JSONObject pick(JSONObject row, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, row.optString(k));
		}
		return o;
	}

	/** Sets each named request parameter on the row. */
	static void copy(Req r, JSONObject row, String... keys) throws JSONException {
		for (String k : keys) {
			row.put(k, r.p(k));
		}
	}

	/** The row with the id when its key field equals owner, else null. */
	static JSONObject owned(String table, String id, String key, String owner) {
		JSONObject row = db().byId(table, id);
		return row != null && row.optString(key).equals(owner) ? row : null;
	}

	/** Rows whose key equals value ("" value: all rows). */
	static List<JSONObject> where(String table, String key, String value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : db().t(table)) {
			if (value == null || value.length() == 0 || value.equals(row.optString(key))) {
				out.add(row);
			}
		}
		return out;
	}

	/** Sorts by the time field then insertion order, newest first (or oldest first). */
	static List<JSONObject> byTime(List<JSONObject> rows, final String timeKey, final boolean newestFirst) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = a.optString(timeKey).compareTo(b.optString(timeKey));
				if (c == 0) {
					c = a.optInt("seq") - b.optInt("seq");
				}
				return newestFirst ? -c : c;
			}
		});
		return rows;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean contains(JSONObject row, String keyword, String... keys) {
		if (keyword == null || keyword.trim().length() == 0) {
			return true;
		}
		for (String k : keys) {
			if (row.optString(k).contains(keyword.trim())) {
				return true;
			}
		}
		return false;
	}

	/** The user's current nickname (under nameKey) and avatar. */
	static void putUser(JSONObject v, String nameKey, String uid) throws JSONException {
		JSONObject u = db().user(uid);
		v.put(nameKey, u == null ? "" : u.optString("username"));
		v.put("user_header_pic", u == null ? Db.NO_AVATAR : u.optString("user_header_pic"));
	}

	/** The calling user: null when the uid is unknown. Check expired() first where "0" may be sent. */
	static JSONObject me(Req r) {
		return db().user(r.p("uid"));
	}
}

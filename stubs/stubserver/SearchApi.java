/*
 * Part of the stand-in for the app's backend server (see StubServer): /app/searchapi, the search
 * over the searchable entries (article_type_id 1, 14, 15) and the hot search words it counts.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class SearchApi extends Api {

	static final String[] TYPES = { "1", "14", "15" };

	static JSONObject handle(String ac, Req r) throws JSONException {
		if (ac.equals("7001")) {
			String type = r.p("article_type_id");
			String keyword = r.p("keyword").trim();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject a : db().t("articles")) {
				boolean inType = type.length() == 0 || type.equals("0") ? isSearchable(a) : type.equals(a.optString("type_id"));
				if (inType && contains(a, keyword, "title", "content")) {
					rows.add(a);
				}
			}
			if (keyword.length() > 0 && r.num("page", 1) <= 1) {
				count(keyword);
			}
			return ok(paged(r, byTime(rows, "create_dt", true), 10, "id", "title", "create_dt"));
		}
		if (ac.equals("7002")) {
			List<JSONObject> rows = new ArrayList<JSONObject>(db().t("hotwords"));
			Collections.sort(rows, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return b.optInt("count") - a.optInt("count");
				}
			});
			return ok(paged(r, rows, 8, "search_key"));
		}
		return null;
	}

	static boolean isSearchable(JSONObject a) {
		for (String t : TYPES) {
			if (t.equals(a.optString("type_id"))) {
				return true;
			}
		}
		return false;
	}

	private static void count(String keyword) throws JSONException {
		JSONObject w = db().find("hotwords", "search_key", keyword);
		if (w == null) {
			db().insert("hotwords", new JSONObject().put("search_key", keyword).put("count", 1));
		} else {
			w.put("count", w.optInt("count") + 1);
		}
	}
}

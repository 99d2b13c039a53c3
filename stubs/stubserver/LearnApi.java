/*
 * Part of the stand-in for the app's backend server (see StubServer): /app/learnapi, the learning
 * material (type_id = category 310/320/330/340/350 + kind 0 article, 1 PPT, 2 video).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class LearnApi extends Api {

	static JSONObject handle(String ac, Req r) throws JSONException {
		if (ac.equals("5001")) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject a : where("articles", "type_id", r.p("type_id"))) {
				if (r.p("type_id").length() > 0 && contains(a, r.p("keyword"), "title", "content")) {
					rows.add(a);
				}
			}
			return ok(paged(r, byTime(rows, "create_dt", true), 10, new Extra() {
				@Override
				public void add(JSONObject v, JSONObject a) throws JSONException {
					v.put("ppt_path", fileUrl(a));
				}
			}, "id", "title", "create_dt", "content"));
		}
		return null;
	}

	/** The absolute URL of the item's PPT or video file ("" when it has none). */
	static String fileUrl(JSONObject a) {
		return a.optString("file").length() == 0 ? "" : StubServer.HOST + a.optString("file");
	}

	/** The absolute URL of the item's HTML page. */
	static String pageUrl(JSONObject a) {
		return StubServer.HOST + "/applearnDetail/" + a.optString("id");
	}
}

/*
 * Part of the stand-in for the app's backend server (see StubServer): /app/needsupplyapi, the
 * approved needs (type 41) and supplies (type 42) the users post (8019).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class NeedSupplyApi extends Api {

	static JSONObject handle(String ac, Req r) throws JSONException {
		if (ac.equals("6001")) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			String type = r.p("type_id");
			for (JSONObject a : where("articles", "checked", "1")) {
				if ((type.length() == 0 ? a.optString("type_id").matches("4[12]") : type.equals(a.optString("type_id")))) {
					rows.add(a);
				}
			}
			return ok(paged(r, byTime(rows, "create_dt", true), 10, "id", "title", "create_dt"));
		}
		if (ac.equals("6002")) {
			JSONObject a = db().byId("articles", r.p("id"));
			if (a == null || !a.optString("type_id").matches("4[12]")) {
				return fail("信息不存在");
			}
			return ok(pick(a, "id", "title", "author", "content", "create_dt", "type_id"));
		}
		return null;
	}
}

/*
 * Part of the stand-in for the app's backend server (see StubServer): /app/communityapi, the
 * forum: topics (hot, or of one forum), the posts of a topic, replying and new topics.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class CommunityApi extends Api {

	static JSONObject handle(String ac, Req r) throws JSONException {
		Db db = db();
		if (ac.equals("2001")) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject t : where("topics", "fid", r.p("fid"))) {
				if (contains(t, r.p("keyWord"), "subject", "message")) {
					rows.add(t);
				}
			}
			byTime(rows, "dateline", true);
			if (r.p("fid").length() == 0) {
				// hot topics: most replies first
				Collections.sort(rows, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return num(b.optString("replycredit")) - num(a.optString("replycredit"));
					}
				});
			}
			return ok(topicPage(r, rows));
		}
		if (ac.equals("2002")) {
			JSONObject t = db.byId("topics", r.p("tid"));
			if (t == null) {
				return fail("帖子不存在");
			}
			final String replycredit = t.optString("replycredit");
			return ok(paged(r, byTime(where("posts", "tid", t.getString("id")), "dateline", false), 10, new Extra() {
				@Override
				public void add(JSONObject p, JSONObject post) throws JSONException {
					putUser(p, "author", post.optString("uid"));
					p.put("pid", p.getString("id")).put("replycredit", replycredit);
				}
			}, "id", "fid", "tid", "subject", "message", "dateline"));
		}
		// 2003 and 2004 carry uid only (no token): never "0"
		JSONObject u = me(r);
		if (u == null) {
			return fail("请先登录");
		}
		if (ac.equals("2003")) {
			JSONObject t = db.byId("topics", r.p("tid"));
			if (t == null) {
				return fail("帖子不存在");
			}
			if (r.p("message").trim().length() == 0) {
				return fail("回复内容不能为空");
			}
			String now = db.now();
			db.insert("posts", new JSONObject().put("tid", t.getString("id")).put("fid", t.optString("fid"))
					.put("uid", u.getString("id")).put("subject", "").put("message", r.p("message")).put("dateline", now));
			t.put("replycredit", String.valueOf(num(t.optString("replycredit")) + 1)).put("lastpost", now);
			return ok("回帖成功");
		}
		if (ac.equals("2004")) {
			if (db.find("forums", "fid", r.p("fid")) == null) {
				return fail("版块不存在");
			}
			if (r.p("title").trim().length() == 0 || r.p("message").trim().length() == 0) {
				return fail("标题和内容不能为空");
			}
			String now = db.now();
			JSONObject t = db.insert("topics", new JSONObject().put("fid", r.p("fid")).put("uid", u.getString("id"))
					.put("subject", r.p("title")).put("message", r.p("message")).put("dateline", now)
					.put("replycredit", "0").put("lastpost", now));
			db.insert("posts", new JSONObject().put("tid", t.getString("id")).put("fid", r.p("fid"))
					.put("uid", u.getString("id")).put("subject", r.p("title")).put("message", r.p("message"))
					.put("dateline", now));
			return ok("发帖成功");
		}
		return null;
	}

	/** A page of topics with tid, author and avatar (2001, 8017). */
	static JSONObject topicPage(Req r, List<JSONObject> rows) throws JSONException {
		return paged(r, rows, 10, new Extra() {
			@Override
			public void add(JSONObject v, JSONObject topic) throws JSONException {
				v.put("tid", v.getString("id"));
				putUser(v, "author", topic.optString("uid"));
			}
		}, "id", "fid", "subject", "message", "dateline", "replycredit");
	}
}

/*
 * Part of the stand-in for the app's backend server (see StubServer): the struts-style routes
 * ".../<Class>!<method>.action" of the older screens (picture Q&A, learn lists, article details,
 * forums, catalogs, my questions). Keyed by the action name; answers have no status envelope.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Actions extends Api {

	static String handle(String action, Req r) throws JSONException {
		Db db = db();
		if (action.equals("APPreply!getQuestionList")) {
			// cumulative: the first 4 * (page_no + 1) questions, newest first
			List<JSONObject> rows = byTime(where("picquestions", "published", "1"), "time", true);
			JSONArray data = new JSONArray();
			for (JSONObject q : rows.subList(0, Math.min(rows.size(), 4 * (r.num("page_no", 0) + 1)))) {
				JSONObject v = new JSONObject().put("qt_id", Integer.parseInt(q.getString("id")))
						.put("qt_content", q.optString("content")).put("qt_time", q.optString("time"))
						.put("username", name(q.optString("user_id")));
				if (q.optString("urls").length() > 0) {
					v.put("qa_url", q.optString("urls"));
				}
				data.put(v);
			}
			return new JSONObject().put("data", data).toString();
		}
		if (action.equals("APPreply!initQuestion")) {
			JSONObject q = db.insert("picquestions", new JSONObject().put("user_id", r.p("user_id"))
					.put("content", "").put("urls", "").put("time", db.now()).put("published", "0"));
			return new JSONObject().put("maxid", Integer.parseInt(q.getString("id"))).toString();
		}
		if (action.equals("APPreply!addQuestion")) {
			JSONObject q = db.byId("picquestions", r.p("qt_id"));
			if (q == null || r.p("qt_content").trim().length() == 0 && q.optString("urls").length() == 0) {
				return "{\"status\":0}";
			}
			q.put("content", r.p("qt_content")).put("user_id", r.p("user_id")).put("time", db.now()).put("published", "1");
			return "{\"status\":1}";
		}
		if (action.equals("APPreply!deletQuestion")) {
			JSONObject q = db.byId("picquestions", r.p("qt_id"));
			if (q != null) {
				db.t("picquestions").remove(q);
			}
			return "{\"status\":1}";
		}
		if (action.equals("APPuploadPic!uploadFileByWeb")) {
			byte[] file = r.files.get("file");
			if (file == null || file.length == 0) {
				return "{\"status\":0}";
			}
			// kept under /static/...; the app asks for it under its /agriculturehelper/ prefix
			String rel = db.saveFile(file, "picture", "jpg").substring(1);
			if (r.p("qa_type").equals("1")) {
				if (db.byId("picquestions", r.p("qt_qr_id")) == null) {
					return "{\"status\":0}";
				}
				db.insert("picreplies", new JSONObject().put("qt_id", r.p("qt_qr_id")).put("userid", r.p("qr_userid"))
						.put("content", "").put("url", rel).put("time", db.now()));
			} else {
				JSONObject q = db.byId("picquestions", r.p("qt_qr_id"));
				if (q == null) {
					return "{\"status\":0}";
				}
				String urls = q.optString("urls");
				if (urls.length() == 0 || urls.split(",").length < 3) {
					q.put("urls", urls.length() == 0 ? rel : urls + "," + rel);
				}
			}
			return "{\"status\":1}";
		}
		if (action.equals("APPreply!getReplyList")) {
			JSONArray data = new JSONArray();
			for (JSONObject p : byTime(where("picreplies", "qt_id", r.p("qt_id")), "time", false)) {
				JSONObject v = new JSONObject().put("qr_id", p.getString("id")).put("qr_content", p.optString("content"))
						.put("qr_time", p.optString("time")).put("qr_userid", name(p.optString("userid")));
				if (p.optString("url").length() > 0) {
					v.put("qr_url", p.optString("url"));
				}
				data.put(v);
			}
			return new JSONObject().put("data", data).toString();
		}
		if (action.equals("APPreply!addReply")) {
			if (db.byId("picquestions", r.p("qt_id")) == null || r.p("qr_content").trim().length() == 0) {
				return "{\"status\":0}";
			}
			db.insert("picreplies", new JSONObject().put("qt_id", r.p("qt_id")).put("userid", r.p("qr_userid"))
					.put("content", r.p("qr_content")).put("url", "").put("time", db.now()));
			return "{\"status\":1}";
		}
		if (action.equals("apStudy!selectList")) {
			String type = String.valueOf(300 + 10 * r.num("src_content_type", 0) + r.num("src_type_id", 1) - 1);
			List<JSONObject> rows = byTime(where("articles", "type_id", type), "create_dt", true);
			int from = Math.min(rows.size(), Math.max(0, r.num("offset", 0)));
			JSONArray src = new JSONArray();
			for (JSONObject a : rows.subList(from, Math.min(rows.size(), from + r.num("pageSize", 4)))) {
				src.put(new JSONObject().put("src_id", a.getString("id")).put("src_title", a.optString("title"))
						.put("src_time", a.optString("create_dt"))
						.put("src_url", a.optString("file").length() > 0 ? LearnApi.fileUrl(a) : LearnApi.pageUrl(a)));
			}
			return new JSONObject().put("srcData", src).toString();
		}
		if (action.equals("APPstudy!selectByType")) {
			int crop = r.num("type1", 0);
			int kind = r.num("type2", 0);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject a : db.t("articles")) {
				int t = num(a.optString("type_id"));
				if (t >= 310 && t < 360 && (crop == 0 || crop == num(a.optString("crop")))
						&& (kind == 0 || kind == t % 10 + 1)) {
					rows.add(a);
				}
			}
			byTime(rows, "create_dt", true);
			JSONArray src = new JSONArray();
			JSONArray result = new JSONArray();
			for (JSONObject a : rows.subList(0, Math.min(rows.size(), r.num("count", 10)))) {
				int k = num(a.optString("type_id")) % 10;
				String url = k == 1 ? a.optString("file").replaceFirst("^/", "") : k == 2 ? LearnApi.fileUrl(a) : LearnApi.pageUrl(a);
				src.put(new JSONObject().put("src_id", a.getString("id")).put("src_title", a.optString("title"))
						.put("src_time", a.optString("create_dt")).put("src_url", url));
				result.put(new JSONObject().put("title", a.optString("title")).put("time", a.optString("create_dt"))
						.put("name", a.optString("author")).put("url", url).put("content", a.optString("content")));
			}
			return new JSONObject().put("srcData", src).put("result", result).toString();
		}
		if (action.equals("APPquery!selectQueryOne")) {
			return queryOne(r).toString();
		}
		if (action.equals("APPjforum!selectForums")) {
			List<JSONObject> forums = where("forums", "group", r.p("cId"));
			if (forums.isEmpty()) {
				forums = db.t("forums");
			}
			JSONArray result = new JSONArray();
			for (JSONObject f : forums) {
				result.put(new JSONObject().put("id", f.optString("fid")).put("forumName", f.optString("name")));
			}
			return new JSONObject().put("result", result).toString();
		}
		if (action.equals("APPproduct!selectCatalogs")) {
			JSONArray result = new JSONArray();
			for (JSONObject c : db.t("catalogs")) {
				result.put(pick(c, "id", "name", "pid"));
			}
			return new JSONObject().put("result", result).toString();
		}
		if (action.equals("APPquestion!selectQuestionByAcc")) {
			// type 0: questions the user asked; otherwise: questions the user answered
			JSONObject u = db.userByLogin(r.p("userName"));
			JSONArray ency = new JSONArray();
			if (u != null) {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject q : db.t("questions")) {
					if (r.p("type").equals("0") ? q.optString("uid").equals(u.getString("id"))
							: QuestionApi.answeredBy(q, u.getString("id"))) {
						rows.add(q);
					}
				}
				byTime(rows, "insert_dt", true);
				for (JSONObject q : rows.subList(0, Math.min(rows.size(), r.num("count", 10)))) {
					ency.put(new JSONObject().put("id", q.getString("id")).put("title", q.optString("question")));
				}
			}
			return new JSONObject().put("encyData", ency).toString();
		}
		return null;
	}

	/** type 1: a question and its answers; 2: a searchable or learn entry; 3: a need/supply item. */
	private static JSONObject queryOne(Req r) throws JSONException {
		Db db = db();
		String type = r.p("type");
		if (type.equals("1")) {
			JSONArray result = new JSONArray();
			JSONObject q = db.byId("questions", r.p("queId"));
			if (q != null) {
				String asker = name(q.optString("uid"));
				result.put(new JSONObject().put("id", q.getString("id")).put("title", q.optString("question"))
						.put("author", asker).put("content", q.optString("question")).put("time", q.optString("insert_dt")));
				for (JSONObject a : byTime(where("answers", "qid", q.getString("id")), "create_dt", false)) {
					JSONObject u = db.user(a.optString("user_id"));
					result.put(new JSONObject().put("id", a.getString("id")).put("author", u == null ? "" : u.optString("username"))
							.put("answer", a.optString("answer")).put("time", a.optString("create_dt")));
				}
			}
			return new JSONObject().put("result", result);
		}
		JSONObject a = db.byId("articles", r.p("queId"));
		if (a == null) {
			return new JSONObject();
		}
		if (type.equals("3")) {
			return new JSONObject().put("result", new JSONObject().put("title", a.optString("title"))
					.put("name", a.optString("author")).put("content", a.optString("content")).put("time", a.optString("create_dt")));
		}
		String file = a.optString("file");
		String typeId = file.endsWith(".ppt") ? "2" : file.length() > 0 ? "3" : "1";
		String url = typeId.equals("2") ? file.substring(1) : typeId.equals("3") ? LearnApi.fileUrl(a)
				: StubServer.HOST + "/appsearchDetail/" + a.getString("id");
		return new JSONObject().put("result", new JSONObject().put("title", a.optString("title"))
				.put("time", a.optString("create_dt")).put("authorName", a.optString("author")).put("url", url)
				.put("content", a.optString("content")).put("typeId", typeId));
	}

	/** The nickname of the user with this uid or login name, else the text itself. */
	private static String name(String who) {
		JSONObject u = db().user(who);
		if (u == null) {
			u = db().userByLogin(who);
		}
		return u == null ? who : u.optString("username");
	}
}

/*
 * Part of the stand-in for the app's backend server (see StubServer): /app/questionapi, i.e.
 * questions, answers, follow-ups (zhuiwen), votes, the reply thread, expert categories and
 * experts, on-site service requests.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QuestionApi extends Api {

	static final String[] QUESTION = { "id", "question", "form_user_id", "expert_id", "answer_count", "sheng", "shi",
			"qu", "addr", "lat", "lon", "insert_dt", "pic1", "pic2", "pic3", "pic4", "pic5", "pic6" };
	static final String[] PICS = { "pic1", "pic2", "pic3", "pic4", "pic5", "pic6" };

	static JSONObject handle(String ac, Req r) throws JSONException {
		Db db = db();
		if (ac.equals("4002")) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject q : db.t("questions")) {
				String expert = r.p("expert_id");
				if ((expert.length() == 0 || expert.equals("0") || expert.equals(q.optString("expert_id")))
						&& contains(q, r.p("question"), "question")) {
					rows.add(q);
				}
			}
			return ok(questionPage(r, byTime(rows, "insert_dt", true)));
		}
		if (ac.equals("4003")) {
			JSONObject q = db.byId("questions", r.p("question_id"));
			if (q == null) {
				return fail("问题不存在");
			}
			JSONObject data = pick(q, QUESTION);
			putUser(data, "username", q.optString("uid"));
			JSONArray answers = new JSONArray();
			for (JSONObject a : byTime(where("answers", "qid", q.getString("id")), "create_dt", false)) {
				JSONObject v = pick(a, "id", "answer", "user_id", "agree_count", "disagree_count", "create_dt");
				putPics(v, a);
				putUser(v, "username", a.optString("user_id"));
				answers.put(v);
			}
			JSONArray zhuiwen = new JSONArray();
			for (JSONObject z : byTime(where("zhuiwen", "qid", q.getString("id")), "create_dt", false)) {
				JSONObject v = pick(z, "id", "answer_id", "user_id", "zhuiwen", "create_dt");
				putPics(v, z);
				zhuiwen.put(v);
			}
			return ok(data.put("answers", answers).put("zhuiwen", zhuiwen));
		}
		if (ac.equals("4007")) {
			JSONObject q = db.byId("questions", r.p("question_id"));
			return q == null ? fail("问题不存在") : ok(thread(r, q));
		}
		if (ac.equals("4008")) {
			return ok(paged(r, db.t("expert_types"), 10, "agro_id", "agro_name", "agro_ico"));
		}
		if (ac.equals("4009") || ac.equals("4010")) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			boolean goldOnly = ac.equals("4009") || r.p("isgold").equals("1");
			String category = ac.equals("4010") ? r.p("expert_type") : "";
			for (JSONObject u : db.t("users")) {
				if (u.optString("user_type").equals("11") && (!goldOnly || u.optString("gold").equals("1"))
						&& (category.length() == 0 || category.equals(u.optString("expert_type")))) {
					rows.add(u);
				}
			}
			Extra counts = !ac.equals("4010") ? null : new Extra() {
				@Override
				public void add(JSONObject v, JSONObject u) throws JSONException {
					JSONObject type = db().find("expert_types", "agro_id", u.optString("expert_type"));
					int agree = 0;
					List<JSONObject> answers = where("answers", "user_id", u.getString("id"));
					for (JSONObject a : answers) {
						agree += num(a.optString("agree_count"));
					}
					v.put("type_name", type == null ? "" : type.optString("agro_name"))
							.put("answer_num", String.valueOf(answers.size())).put("agree_count", String.valueOf(agree));
				}
			};
			return ok(paged(r, rows, ac.equals("4009") ? 4 : 10, counts, "id", "username", "user_header_pic"));
		}
		// the rest carry uid and token
		if (db.expired(r)) {
			return expired();
		}
		JSONObject u = me(r);
		if (u == null) {
			return fail("请先登录");
		}
		String uid = u.getString("id");
		if (ac.equals("4001")) {
			if (r.p("question").trim().length() == 0) {
				return fail("问题内容不能为空");
			}
			String expert = r.p("expert_id").length() == 0 ? "0" : r.p("expert_id");
			JSONObject q = new JSONObject().put("uid", uid).put("form_user_id", uid).put("expert_id", expert)
					.put("answer_count", "0").put("insert_dt", db.now());
			copy(r, q, "question", "sheng", "shi", "qu", "addr", "lat", "lon", "isRead");
			int n = 0;
			for (String pic : PICS) {
				String path = db.savePic(r.p(pic), "question");
				if (path.length() > 0) {
					q.put(PICS[n++], path);
				}
			}
			for (; n < PICS.length; n++) {
				q.put(PICS[n], "");
			}
			db.insert("questions", q);
			if (!expert.equals("0") && !expert.equals(uid)) {
				UserApi.addNews(expert, q.getString("id"), "to_me");
			}
			return ok("提问成功");
		}
		if (ac.equals("4004") || ac.equals("4006")) {
			JSONObject q = db.byId("questions", r.p("question_id"));
			if (q == null) {
				return fail("问题不存在");
			}
			String text = r.p(ac.equals("4004") ? "zhuiwen" : "answer");
			String pic = db.savePic(r.p("pic1"), "answer");
			if (text.trim().length() == 0 && pic.length() == 0) {
				return fail("回复内容不能为空");
			}
			JSONObject row = new JSONObject().put("qid", q.getString("id")).put("user_id", uid).put("create_dt", db.now())
					.put("pic1", pic);
			if (ac.equals("4006")) {
				row.put("answer", text).put("agree_count", "0").put("disagree_count", "0");
				db.insert("answers", row);
				q.put("answer_count", String.valueOf(where("answers", "qid", q.getString("id")).size()));
				if (!q.optString("uid").equals(uid)) {
					UserApi.addNews(q.optString("uid"), q.getString("id"), "question");
				}
			} else {
				JSONObject a = db.byId("answers", r.p("answer_id"));
				if (a == null || !a.optString("qid").equals(q.getString("id"))) {
					return fail("回答不存在");
				}
				row.put("answer_id", a.getString("id")).put("zhuiwen", text);
				db.insert("zhuiwen", row);
				if (!a.optString("user_id").equals(uid)) {
					UserApi.addNews(a.optString("user_id"), q.getString("id"), "answer");
				}
			}
			// whoever replies has seen the news about this question
			for (JSONObject n : UserApi.unread(uid, q.getString("id"))) {
				n.put("read", "1");
			}
			return ok("回复成功");
		}
		if (ac.equals("4005")) {
			JSONObject a = db.byId("answers", r.p("answer_id"));
			if (a == null) {
				return fail("回答不存在");
			}
			for (JSONObject v : where("votes", "answer_id", a.getString("id"))) {
				if (v.optString("uid").equals(uid)) {
					return fail("您已经评价过了");
				}
			}
			String key = r.p("is_agree").equals("1") ? "agree_count" : "disagree_count";
			a.put(key, String.valueOf(num(a.optString(key)) + 1));
			db.insert("votes", new JSONObject().put("uid", uid).put("answer_id", a.getString("id")));
			return ok("评价成功");
		}
		if (ac.equals("4011")) {
			JSONObject s = new JSONObject().put("uid", uid).put("status", "0").put("create_dt", db.now());
			copy(r, s, "title", "intro", "name", "phone");
			db.insert("shangmen", s);
			return ok("提交成功，我们会尽快与您联系");
		}
		return null;
	}

	/**
	 * 4007: row 0 is the question; with answer_id, that answer follows with its follow-ups; without,
	 * the caller's own answers with theirs. The caller's other answers on the question are merged in
	 * by time (a first follow-up in a two-row thread is sent as an answer).
	 */
	private static JSONObject thread(Req r, JSONObject q) throws JSONException {
		String qid = q.getString("id");
		String uid = r.p("uid");
		JSONObject head = db().byId("answers", r.p("answer_id"));
		if (head != null && !head.optString("qid").equals(qid)) {
			head = null;
		}
		List<String> answerIds = new ArrayList<String>();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (head != null) {
			answerIds.add(head.getString("id"));
		}
		for (JSONObject a : where("answers", "qid", qid)) {
			if (a != head && uid.length() > 0 && a.optString("user_id").equals(uid)) {
				rows.add(a);
				if (head == null) {
					answerIds.add(a.getString("id"));
				}
			}
		}
		for (JSONObject z : where("zhuiwen", "qid", qid)) {
			if (answerIds.contains(z.optString("answer_id"))) {
				rows.add(z);
			}
		}
		byTime(rows, "create_dt", false);
		if (head != null) {
			rows.add(0, head);
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		items.add(new JSONObject().put("item_id", qid).put("user_id", q.optString("uid"))
				.put("text", q.optString("question")).put("create_dt", q.optString("insert_dt"))
				.put("pic1", q.optString("pic1")));
		for (JSONObject row : rows) {
			items.add(new JSONObject().put("item_id", row.getString("id")).put("user_id", row.optString("user_id"))
					.put("text", row.has("zhuiwen") ? row.optString("zhuiwen") : row.optString("answer"))
					.put("create_dt", row.optString("create_dt")).put("pic1", row.optString("pic1")));
		}
		return paged(r, items, 10, "item_id", "user_id", "text", "create_dt", "pic1");
	}

	/** A page of questions with every key the lists read. */
	static JSONObject questionPage(Req r, List<JSONObject> rows) throws JSONException {
		return paged(r, rows, 10, new Extra() {
			@Override
			public void add(JSONObject v, JSONObject q) throws JSONException {
				v.put("isRead", q.optString("isRead"));
			}
		}, QUESTION);
	}

	static boolean answeredBy(JSONObject q, String uid) {
		for (JSONObject a : where("answers", "qid", q.optString("id"))) {
			if (a.optString("user_id").equals(uid)) {
				return true;
			}
		}
		return false;
	}

	private static void putPics(JSONObject v, JSONObject row) throws JSONException {
		for (String pic : PICS) {
			v.put(pic, row.optString(pic));
		}
	}
}

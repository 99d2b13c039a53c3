/*
 * Part of the stand-in for the app's backend server (see StubServer): /app/userapi, i.e. the
 * profile and avatar, delivery addresses, my needs/supplies, my questions, expert applications,
 * orders, on-site requests, my forum topics and the unread news.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserApi extends Api {

	static final String[] ADDR = { "receive_name", "mobile", "phone", "addr", "province", "city", "region", "zip" };
	static final String[] EXPERT = { "tname", "expert_intro", "expert_province", "expert_city", "expert_region",
			"expert_unit", "expert_post", "expert_type", "expert_zhicheng", "expert_addr", "expert_lat", "expert_lon" };

	static JSONObject handle(String ac, Req r) throws JSONException {
		Db db = db();
		if (ac.equals("8002")) {
			// looked up by user_id (UserInfo sends only uid); never "0"
			JSONObject u = db.user(r.p("user_id").length() > 0 ? r.p("user_id") : r.p("uid"));
			return u == null ? fail("用户不存在") : ok(userView(u));
		}
		if (ac.equals("8003")) {
			JSONObject u = me(r);
			if (u == null) {
				return fail("请先登录");
			}
			String path = db.savePic(r.p("user_header_pic"), "user_header");
			if (path.length() == 0) {
				return fail("头像上传失败");
			}
			u.put("user_header_pic", path);
			return ok("修改头像成功");
		}
		// the rest carry uid and token
		if (db.expired(r)) {
			return expired();
		}
		JSONObject u = me(r);
		if (u == null) {
			return ac.equals("8021") ? ok(list(new JSONArray())) : fail("请先登录");
		}
		String uid = u.getString("id");
		if (ac.equals("8004")) {
			String name = r.p("username").trim();
			if (name.length() > 0) {
				JSONObject other = db.find("users", "username", name);
				if (other != null && other != u) {
					return fail("该昵称已被使用");
				}
				u.put("username", name);
			}
			copy(r, u, "email", "tname", "sex");
			return ok("基本信息修改成功");
		}
		if (ac.equals("8005")) {
			JSONObject a = new JSONObject().put("uid", uid);
			copy(r, a, ADDR);
			db.insert("addresses", a);
			return ok("新增配送地址成功");
		}
		if (ac.equals("8006")) {
			JSONObject a = owned("addresses", r.p("id"), "uid", uid);
			if (a == null) {
				return fail("地址不存在");
			}
			copy(r, a, ADDR);
			return ok("修改配送地址成功");
		}
		if (ac.equals("8007")) {
			JSONArray list = new JSONArray();
			for (JSONObject a : where("addresses", "uid", uid)) {
				list.put(pick(a, "id", "receive_name", "mobile", "phone", "province", "city", "region", "addr", "zip"));
			}
			return ok(list(list));
		}
		if (ac.equals("8008")) {
			JSONObject a = owned("addresses", r.p("id"), "uid", uid);
			if (a == null) {
				return fail("地址不存在");
			}
			db.t("addresses").remove(a);
			return ok("删除配送地址成功");
		}
		if (ac.equals("8009")) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject a : where("articles", "uid", uid)) {
				if (a.optString("type_id").equals(r.p("type_id"))) {
					rows.add(a);
				}
			}
			return ok(paged(r, byTime(rows, "create_dt", true), 10, "id", "title", "create_dt", "checked"));
		}
		if (ac.equals("8010") || ac.equals("8011") || ac.equals("8012")) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject q : db.t("questions")) {
				boolean mine;
				if (ac.equals("8011")) {
					mine = q.optString("uid").equals(uid);
				} else if (ac.equals("8012")) {
					mine = QuestionApi.answeredBy(q, uid);
				} else {
					mine = q.optString("expert_id").equals(uid) && !QuestionApi.answeredBy(q, uid);
				}
				if (mine && contains(q, r.p("question"), "question")) {
					rows.add(q);
				}
			}
			return ok(paged(r, byTime(rows, "insert_dt", true), 10, new Extra() {
				@Override
				public void add(JSONObject v, JSONObject q) throws JSONException {
					v.put("isRead", unread(uid, q.getString("id")).isEmpty() ? "1" : "0");
				}
			}, QuestionApi.QUESTION));
		}
		if (ac.equals("8013")) {
			copy(r, u, EXPERT);
			for (String pic : new String[] { "expert_pic1", "expert_pic2" }) {
				String path = db.savePic(r.p(pic), "expert");
				if (path.length() > 0) {
					u.put(pic, path);
				}
			}
			u.put("user_type", "10");
			return ok("申请已提交，请等待审核");
		}
		if (ac.equals("8014")) {
			return ok(paged(r, byTime(where("orders", "uid", uid), "create_dt", true), 10,
					"id", "no", "create_dt", "status", "amount"));
		}
		if (ac.equals("8015")) {
			JSONObject o = owned("orders", r.p("id"), "uid", uid);
			if (o == null) {
				return fail("订单不存在");
			}
			return ok(pick(o, "id", "no", "create_dt", "amount", "express_fee", "express_name", "status",
					"mod_addr", "mod_name", "mod_phone", "goods_pay_type").put("shoplist", o.getJSONArray("shoplist")));
		}
		if (ac.equals("8016")) {
			return ok(paged(r, byTime(where("shangmen", "uid", uid), "create_dt", true), 10, new Extra() {
				@Override
				public void add(JSONObject v, JSONObject s) throws JSONException {
					v.put("status", s.optInt("status"));
				}
			}, "id", "title", "intro", "name", "phone", "create_dt"));
		}
		if (ac.equals("8017")) {
			return ok(CommunityApi.topicPage(r, byTime(where("topics", "uid", uid), "dateline", true)));
		}
		if (ac.equals("8018")) {
			return order(r, u);
		}
		if (ac.equals("8019")) {
			String type = r.p("type").equals("42") ? "42" : "41";
			JSONObject a = new JSONObject().put("type_id", type).put("uid", uid).put("author", u.optString("username"))
					.put("title", r.p("title")).put("content", r.p("content")).put("create_dt", db.now())
					.put("checked", "1");
			db.insert("articles", a);
			return ok("发布成功");
		}
		if (ac.equals("8020")) {
			JSONObject o = owned("orders", r.p("order_id"), "uid", uid);
			if (o == null) {
				return fail("订单不存在");
			}
			if (!o.optString("status").equals("10")) {
				return fail("该订单不能取消");
			}
			o.put("status", "60");
			JSONArray lines = o.getJSONArray("shoplist");
			for (int i = 0; i < lines.length(); i++) {
				JSONObject g = db.byId("goods", lines.getJSONObject(i).optString("goods_id"));
				if (g != null) {
					g.put("count", String.valueOf(num(g.optString("count")) + num(lines.getJSONObject(i).optString("goods_count"))));
				}
			}
			return ok("订单已取消");
		}
		if (ac.equals("8021")) {
			JSONArray list = new JSONArray();
			List<String> seen = new ArrayList<String>();
			for (JSONObject n : where("news", "uid", uid)) {
				String key = n.optString("qid") + "/" + n.optString("type");
				if (n.optString("read").equals("0") && !seen.contains(key)) {
					seen.add(key);
					list.put(new JSONObject().put("id", n.optString("qid")).put("type", n.optString("type")));
				}
			}
			return ok(list(list));
		}
		if (ac.equals("8022")) {
			for (JSONObject n : unread(uid, r.p("id"))) {
				n.put("read", "1");
			}
			return ok("已读");
		}
		return null;
	}

	/** The user as 8002 shows it: all profile and expert_* fields as strings. */
	static JSONObject userView(JSONObject u) throws JSONException {
		JSONObject v = pick(u, Db.USER_FIELDS);
		v.remove("password");
		v.remove("token");
		v.put("uid", u.optString("id"));
		JSONObject type = db().find("expert_types", "agro_id", u.optString("expert_type"));
		v.put("expert_name", type == null ? "" : type.optString("agro_name"));
		return v;
	}

	static List<JSONObject> unread(String uid, String qid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject n : where("news", "uid", uid)) {
			if (n.optString("qid").equals(qid) && n.optString("read").equals("0")) {
				out.add(n);
			}
		}
		return out;
	}

	static void addNews(String uid, String qid, String type) throws JSONException {
		db().insert("news", new JSONObject().put("uid", uid).put("qid", qid).put("type", type).put("read", "0"));
	}

	/** 8018: one order for one goods item, shipped to one of my addresses; order_id at the top level. */
	private static JSONObject order(Req r, JSONObject u) throws JSONException {
		Db db = db();
		JSONObject g = db.byId("goods", r.p("goods_id"));
		if (g == null) {
			return fail("商品不存在");
		}
		JSONObject a = owned("addresses", r.p("goods_addr_id"), "uid", u.getString("id"));
		if (a == null) {
			return fail("请选择收货地址");
		}
		JSONObject ex = db.byId("express", r.p("express_id"));
		if (ex == null) {
			return fail("请选择配送方式");
		}
		int count = r.num("goods_count", 0);
		if (count <= 0) {
			return fail("请填写购买数量");
		}
		if (count > num(g.optString("count"))) {
			return fail("库存不足");
		}
		g.put("count", String.valueOf(num(g.optString("count")) - count));
		String pics = g.optString("pics");
		String first = pics.split(";")[0];
		JSONObject line = new JSONObject().put("goods_id", g.getString("id")).put("name", g.optString("name"))
				.put("pics", first.length() == 0 ? "" : StubServer.HOST + first)
				.put("goods_count", String.valueOf(count)).put("goods_price", r.p("goods_price"));
		String now = db.now();
		JSONObject o = new JSONObject().put("uid", u.getString("id")).put("create_dt", now)
				.put("no", now.replaceAll("\\D", "") + (db.t("orders").size() + 1)).put("status", "10")
				.put("amount", r.p("amount")).put("express_id", ex.getString("id"))
				.put("express_name", ex.optString("name")).put("express_fee", r.p("express_fee"))
				.put("goods_pay_type", r.p("goods_pay_type"))
				.put("mod_addr", a.optString("province") + a.optString("city") + a.optString("region") + a.optString("addr"))
				.put("mod_name", a.optString("receive_name"))
				.put("mod_phone", a.optString("mobile").length() > 0 ? a.optString("mobile") : a.optString("phone"))
				.put("shoplist", new JSONArray().put(line));
		db.insert("orders", o);
		return ok("下单成功").put("order_id", o.getString("id"));
	}
}

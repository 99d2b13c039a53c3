/*
 * Part of the stand-in for the app's backend server (see StubServer): /app/basicapi, i.e.
 * register, login, SMS code, password reset, app version, region tree, adverts, delivery methods.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BasicApi extends Api {

	static JSONObject handle(String ac, Req r) throws JSONException {
		Db db = db();
		if (ac.equals("1001")) {
			String phone = r.p("phone").trim();
			if (phone.length() == 0 || r.p("passWord").length() == 0 || r.p("userName").trim().length() == 0) {
				return fail("请填写完整的注册信息");
			}
			if (db.find("users", "phone", phone) != null) {
				return status("0", "该手机号已注册");
			}
			if (!db.codeOk(phone, r.p("code"))) {
				return status("0", "验证码错误");
			}
			if (db.find("users", "username", r.p("userName").trim()) != null) {
				return status("-1", "该昵称已被使用");
			}
			JSONObject u = new JSONObject().put("phone", phone).put("username", r.p("userName").trim())
					.put("password", r.p("passWord")).put("user_type", "1").put("token", db.newToken())
					.put("create_dt", db.now());
			db.fillUser(u);
			db.insert("users", u);
			db.codes.remove(phone);
			return ok(new JSONObject().put("uid", u.getString("id")).put("token", u.getString("token")))
					.put("info", "注册成功");
		}
		if (ac.equals("1002")) {
			JSONObject u = db.userByLogin(r.p("userName").trim());
			if (u == null || r.p("passWord").length() == 0 || !u.optString("password").equals(r.p("passWord"))) {
				return fail("账号或密码错误");
			}
			u.put("token", db.newToken());
			return ok(pick(u, "username", "user_header_pic", "user_type", "phone", "token")
					.put("uid", u.getString("id"))).put("info", "登录成功");
		}
		if (ac.equals("1003")) {
			String mobile = r.p("mobile").trim();
			if (!mobile.matches("1\\d{10}")) {
				return fail("请输入正确的手机号");
			}
			boolean known = db.find("users", "phone", mobile) != null;
			if (r.p("usetype").equals("1") && known) {
				return fail("该手机号已注册");
			}
			if (r.p("usetype").equals("2") && !known) {
				return fail("该手机号未注册");
			}
			db.newCode(mobile);
			return ok("验证码已发送，请注意查收");
		}
		if (ac.equals("1004")) {
			JSONObject u = db.find("users", "phone", r.p("phone").trim());
			if (u == null) {
				return status("0", "该手机号未注册");
			}
			if (!db.codeOk(u.getString("phone"), r.p("code"))) {
				return fail("验证码错误");
			}
			if (r.p("passWord").length() == 0) {
				return fail("请输入新密码");
			}
			u.put("password", r.p("passWord"));
			db.codes.remove(u.getString("phone"));
			return ok("密码修改成功");
		}
		if (ac.equals("1005")) {
			// read as {version,tip,downloadlink}, with or without the envelope
			JSONObject v = db.seed.optJSONObject("app_version");
			JSONObject data = pick(v == null ? new JSONObject() : v, "version", "tip", "downloadlink");
			return ok(data).put("version", data.getString("version")).put("tip", data.getString("tip"))
					.put("downloadlink", data.getString("downloadlink"));
		}
		if (ac.equals("1006")) {
			JSONArray regions = db.seed.optJSONArray("regions");
			return ok("成功").put("data", regions == null ? new JSONArray() : regions);
		}
		if (ac.equals("1007")) {
			JSONArray list = new JSONArray();
			for (JSONObject a : db.t("adverts")) {
				list.put(pick(a, "id", "pic_url", "url", "title"));
			}
			return ok(list(list));
		}
		if (ac.equals("1008")) {
			JSONArray list = new JSONArray();
			for (JSONObject e : db.t("express")) {
				list.put(pick(e, "id", "name", "free_kilo", "add_fee_kilo")
						.put("basic_fee", e.optInt("basic_fee")));
			}
			return ok(list(list));
		}
		return null;
	}
}

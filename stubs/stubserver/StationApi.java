/*
 * Part of the stand-in for the app's backend server (see StubServer): /app/stationapi, i.e.
 * service stations (apply, re-apply, nearby list, details), their products, and the shop's
 * catalogs and goods.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StationApi extends Api {

	static final String[] STATION = { "id", "name", "intro", "province", "city", "region", "addr", "phone",
			"owner_name", "owner_pic", "station_pic_small", "station_pic", "checked", "lon", "lat", "create_dt" };
	static final String[] PRODUCT = { "id", "name", "intro", "price", "pic1", "pic2", "pic3", "pic4", "pic5",
			"checked", "create_dt" };

	static JSONObject handle(String ac, Req r) throws JSONException {
		Db db = db();
		if (ac.equals("3002")) {
			return ok(stations(r));
		}
		if (ac.equals("3005")) {
			JSONObject s = db.byId("stations", r.p("station_id"));
			return s == null ? fail("服务站不存在") : ok(stationView(s));
		}
		if (ac.equals("3013")) {
			JSONArray list = new JSONArray();
			for (JSONObject c : where("catalogs", "pid", r.p("parent_id"))) {
				if (r.p("parent_id").length() > 0) {
					list.put(pick(c, "id", "name"));
				}
			}
			return ok(list(list));
		}
		// the rest carry uid and token (3008, 3009 and 3004 also logged out, with uid "")
		if (db.expired(r)) {
			return expired();
		}
		if (ac.equals("3008")) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			String cat = r.p("catalog_id");
			for (JSONObject g : db.t("goods")) {
				JSONObject c = db.byId("catalogs", g.optString("catalog_id"));
				if (cat.equals(g.optString("catalog_id")) || c != null && cat.equals(c.optString("pid"))) {
					rows.add(g);
				}
			}
			return ok(paged(r, rows, 10, "id", "name", "market_price", "now_price", "pics"));
		}
		if (ac.equals("3009")) {
			JSONObject g = db.byId("goods", r.p("id"));
			return g == null ? fail("商品不存在")
					: ok(pick(g, "id", "name", "market_price", "now_price", "jifen", "pics", "intro", "kilo", "count"));
		}
		JSONObject u = me(r);
		JSONObject mine = u == null ? null : db.find("stations", "uid", u.optString("id"));
		if (ac.equals("3004")) {
			return mine == null ? status("2", "您还没有申请服务站") : ok(stationView(mine));
		}
		if (u == null) {
			return fail("请先登录");
		}
		if (ac.equals("3001") || ac.equals("3012")) {
			JSONObject s;
			if (ac.equals("3001")) {
				if (mine != null) {
					return fail(mine.optString("checked").equals("0") ? "您的申请正在审核中" : "您已经申请过服务站");
				}
				s = new JSONObject().put("uid", u.getString("id")).put("create_dt", db.now());
			} else {
				s = db.byId("stations", r.p("station_id"));
				if (s == null) {
					s = mine;
				}
				if (s == null || !s.optString("uid").equals(u.getString("id"))) {
					return fail("服务站不存在");
				}
			}
			if (r.p("name").trim().length() == 0) {
				return fail("请填写服务站名称");
			}
			copy(r, s, "owner_name", "name", "phone", "addr", "intro", "lat", "lon", "province", "city", "region");
			for (String pic : new String[] { "owner_pic", "station_pic" }) {
				String path = db.savePic(r.p(pic), "station");
				if (path.length() > 0 || !s.has(pic)) {
					s.put(pic, path);
				}
			}
			s.put("station_pic_small", s.optString("station_pic")).put("checked", "0");
			if (ac.equals("3001")) {
				db.insert("stations", s);
			}
			return ok("申请已提交，请等待审核");
		}
		if (mine == null || !mine.optString("checked").equals("1")) {
			return fail("您还没有通过审核的服务站");
		}
		if (ac.equals("3003") || ac.equals("3006")) {
			JSONObject p;
			if (ac.equals("3003")) {
				p = new JSONObject().put("station_id", mine.getString("id")).put("checked", "1")
						.put("create_dt", db.now());
			} else {
				p = owned("products", r.p("id"), "station_id", mine.getString("id"));
				if (p == null) {
					return fail("商品不存在");
				}
			}
			if (r.p("name").trim().length() == 0) {
				return fail("请填写商品名称");
			}
			copy(r, p, "name", "intro", "price");
			String path = db.savePic(r.p("pic1"), "product");
			if (path.length() > 0 || !p.has("pic1")) {
				p.put("pic1", path);
			}
			if (ac.equals("3003")) {
				db.insert("products", p);
			}
			return ok(ac.equals("3003") ? "商品上架成功" : "商品修改成功");
		}
		if (ac.equals("3007")) {
			JSONObject p = owned("products", r.p("id"), "station_id", mine.getString("id"));
			if (p == null) {
				return fail("商品不存在");
			}
			db.t("products").remove(p);
			return ok("删除成功");
		}
		return null;
	}

	/** The station with its products (pic1 "" when none). */
	static JSONObject stationView(JSONObject s) throws JSONException {
		JSONArray products = new JSONArray();
		for (JSONObject p : byTime(where("products", "station_id", s.getString("id")), "create_dt", true)) {
			products.put(pick(p, PRODUCT));
		}
		return pick(s, STATION).put("products", products);
	}

	/** 3002: approved stations, nearest first when lat/lon are given; distance in metres, "0" when unknown. */
	private static JSONObject stations(Req r) throws JSONException {
		final List<JSONObject> rows = new ArrayList<JSONObject>();
		boolean here = r.p("lat").trim().length() > 0 && r.p("lon").trim().length() > 0;
		for (JSONObject s : where("stations", "checked", "1")) {
			JSONObject v = pick(s, "id", "name", "station_pic", "phone", "addr", "intro", "lat", "lon");
			long d = -1;
			if (here && s.optString("lat").length() > 0 && s.optString("lon").length() > 0) {
				d = Math.round(metres(dbl(r.p("lat")), dbl(r.p("lon")), dbl(s.optString("lat")), dbl(s.optString("lon"))));
			}
			v.put("distance", String.valueOf(Math.max(0, d))).put("sort", d < 0 ? Long.MAX_VALUE : d);
			rows.add(v);
		}
		java.util.Collections.sort(rows, new java.util.Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(a.optLong("sort"), b.optLong("sort"));
			}
		});
		JSONArray list = new JSONArray();
		for (JSONObject v : slice(r, rows, 8)) {
			v.remove("sort");
			list.put(v);
		}
		return list(list).put("allnum", rows.size());
	}

	private static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}

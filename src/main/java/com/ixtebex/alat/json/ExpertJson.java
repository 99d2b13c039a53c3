/*
 * Copies fields from the response's "data" object onto a caller-supplied ExpertStateInfo and
 * returns it. Each setter runs only when its key is present, so with a partial response the other
 * fields keep their earlier values.
 */
package com.ixtebex.alat.json;

import com.ixtebex.alat.info.ExpertStateInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpertJson {

	public static ExpertStateInfo getExpert(JSONObject object,
			ExpertStateInfo expertStateInfo) {
		try {
			// "data" is read with getString and parsed again as an object. A missing key or
			// unparseable text goes to the catch.
			JSONObject data = new JSONObject(object.getString("data"));
			if (data.has("tname")) {
				expertStateInfo.setTname(data.optString("tname"));
			}
			if (data.has("user_type")) {
				expertStateInfo.setUser_type(data.optString("user_type"));
			}
			if (data.has("expert_intro")) {
				expertStateInfo.setIntro(data.optString("expert_intro"));
			}
			if (data.has("expert_pic1")) {
				expertStateInfo.setPic1(data.optString("expert_pic1"));
			}
			if (data.has("expert_pic2")) {
				expertStateInfo.setPic2(data.optString("expert_pic2"));
			}
			if (data.has("expert_zhicheng")) {
				expertStateInfo.setZhicheng(data.optString("expert_zhicheng"));
			}
			if (data.has("expert_type")) {
				expertStateInfo.setType(data.optString("expert_type"));
			}
			// The "expert_name" value is stored through setTypeName.
			if (data.has("expert_name")) {
				expertStateInfo.setTypeName(data.optString("expert_name"));
			}
			if (data.has("expert_post")) {
				expertStateInfo.setPost(data.optString("expert_post"));
			}
			if (data.has("expert_unit")) {
				expertStateInfo.setUnit(data.optString("expert_unit"));
			}
			if (data.has("jifen")) {
				expertStateInfo.setJifen(data.optString("jifen"));
			}
			if (data.has("expert_addr")) {
				expertStateInfo.setAddr(data.optString("expert_addr"));
			}
			if (data.has("expert_province")) {
				expertStateInfo.setProvince(data.optString("expert_province"));
			}
			if (data.has("expert_city")) {
				expertStateInfo.setCity(data.optString("expert_city"));
			}
			if (data.has("expert_region")) {
				expertStateInfo.setRegion(data.optString("expert_region"));
			}
			if (data.has("expert_lat")) {
				expertStateInfo.setLat(data.optString("expert_lat"));
			}
			if (data.has("expert_lon")) {
				expertStateInfo.setLon(data.optString("expert_lon"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only the reading and parsing of "data" can throw, since has and optString do not. So
			// when null is returned, the caller's object has not been modified.
			expertStateInfo = null;
		}
		return expertStateInfo;

	}

}

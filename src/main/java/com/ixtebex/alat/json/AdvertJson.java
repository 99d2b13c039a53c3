/*
 * Turns an advert response into two parallel lists from the same "result" array. readAdcert gives
 * image URLs and readAdcertId gives "link" values, so index i in both lists refers to the same
 * advert, provided both methods parse the same string.
 */
package com.ixtebex.alat.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertJson {

	/**
	 * AdvertActivity广告图片
	 * @param tit
	 * @return
	 */
	public static List<String> readAdcert(String tit) {
		List<String> listImg = new ArrayList<String>();
		try {
			JSONObject object = new JSONObject(tit);
			JSONArray jsonarray = object.getJSONArray("result");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject json = jsonarray.getJSONObject(i);
				String picture = json.optString("picture");
				// The picture path is appended to a fixed server prefix. A missing "picture" key
				// makes optString return "", so the entry is just the prefix.
				String imgUrl="http://203.0.113.10:80/nong"+picture;
				listImg.add(imgUrl);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		// The result is never null: a parse error or a missing "result" array returns whatever was
		// collected so far, possibly an empty list.
		return listImg;

	}
	/**
	 * AdvertActivity广告链接
	 * @param tit
	 * @return
	 */
	public static List<String> readAdcertId(String tit) {
		List<String> listId = new ArrayList<String>();
		try {
			JSONObject object = new JSONObject(tit);
			JSONArray jsonarray = object.getJSONArray("result");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject json = jsonarray.getJSONObject(i);
				String id=json.optString("link");
				listId.add(id);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return listId;

	}

}

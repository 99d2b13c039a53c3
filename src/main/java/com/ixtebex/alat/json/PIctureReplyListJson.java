/*
 * Parses the "data" array of a picture-question reply response into PictureItemInfo objects and
 * appends them to list.
 */
package com.ixtebex.alat.json;

import android.util.Log;

import com.ixtebex.alat.info.PictureItemInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PIctureReplyListJson {
	public static void getReplyList(String result, List<PictureItemInfo> list) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			Log.i("replytag", "回复页面qr_content的长度"+jsonArray.length());
			// newest replies come last in the data, so walk it backwards
			for (int i = jsonArray.length() - 1; i >= 0; i--) {
				PictureItemInfo t = new PictureItemInfo();
				JSONObject jo = jsonArray.getJSONObject(i);
				// Each field is copied only when its key is present, so absent fields keep the
				// PictureItemInfo defaults.
				if(jo.has("qr_id")){
					t.setQr_id(jo.getString("qr_id"));
				}
				if(jo.has("qr_content")){
					t.setQr_content(jo.getString("qr_content"));
				}
				if(jo.has("qr_time")){
					t.setQr_time(jo.getString("qr_time"));
				}
				if(jo.has("qr_userid")){
					t.setQr_userid(jo.getString("qr_userid"));
				}
				// The image is a base address joined directly with qr_url; entries without qr_url
				// get no image.
				if(jo.has("qr_url")){
					t.setImg("http://192.168.31.169:8080/agriculturehelper/" + jo.getString("qr_url"));
				}
				list.add(t);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

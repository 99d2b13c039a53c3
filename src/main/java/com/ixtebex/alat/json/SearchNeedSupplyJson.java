/*
 * Reads a supply or demand post, sets its title, author and date views with fixed label prefixes,
 * and returns the content HTML for the caller to render, or null if parsing fails.
 */
package com.ixtebex.alat.json;

import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchNeedSupplyJson {
	public static String searchNeedSupplyJson(String str,TextView tv_supply_title,TextView tv_supply_author,TextView tv_supply_time){
		String html = null;
		try {
			JSONObject json = new JSONObject(str);
			JSONObject result = json.getJSONObject("result");
			String title = result.optString("title");
			String text =result.optString("name");
			html = result.optString("content");
			String time= result.optString("time");
			// Keeps the leading 10 characters of time; a shorter time throws
			// StringIndexOutOfBoundsException, which is not caught here.
			String suptime=time.substring(0, 10);
			tv_supply_title.setText(title);
			tv_supply_author.setText("作者："+text);//需求作者
			tv_supply_time.setText("时间："+suptime);//发出的时间	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return html;
	}
}

/*
 * Shows a supply/demand detail: the author name, a shortened time and HTML-rendered content taken
 * from the "result" object, each shown with a Chinese label.
 */
package com.ixtebex.alat.json;

import android.text.Html;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class NeedSupplyDetailsJson {
	public static String needSupplyJson(String needSupplySuch, TextView title,
			 TextView time, TextView content) {
		String supplyId = null;
		try {
			JSONObject jsonObject = new JSONObject(needSupplySuch);
			JSONObject jsonObjectChild = jsonObject.getJSONObject("result");
			String supplyTitle = jsonObjectChild.optString("name");
			 String supplyText = jsonObjectChild.optString("content");
			String supplyTime = jsonObjectChild.optString("time");
			// Keeps the first 10 characters (the date); a shorter time is shown whole.
			supplyTime = supplyTime.substring(0, Math.min(10, supplyTime.length()));
			title.setText("作者："+supplyTitle);
			time.setText("时间："+supplyTime);
			// Html.fromHtml turns the content's markup into styled text, so raw tags are not
			// shown.
			content.setText(Html.fromHtml(supplyText, null, null));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return supplyId;
	}
}

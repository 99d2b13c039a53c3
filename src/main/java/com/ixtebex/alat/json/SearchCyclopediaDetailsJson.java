/*
 * Three readers over the same response shape, each parsing str1 afresh and reading its result
 * object. The first fills the title, date and author views and returns the url field. The other
 * two return content and typeId. Each returns null when parsing fails or result is missing.
 */
package com.ixtebex.alat.json;

import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchCyclopediaDetailsJson {
	public static String readSearchCyclopediaDetails (String str1,TextView tv_softbody_title,TextView tv_softbody_posttime,TextView tv_softbody_name){
		String aboutpic =null;
		try {
			JSONObject cyclopedias = new JSONObject(str1);
			JSONObject cyclopedia = cyclopedias.getJSONObject("result");
			String posttitle = cyclopedia.optString("title");
			String posttime = cyclopedia.optString("time");
			String postname = cyclopedia.optString("authorName");
			// optString gives a non-null default when url is absent, so a null return only means
			// parsing failed before this point.
			aboutpic = cyclopedia.optString("url");
			// Keeps the first 10 characters (the date); a shorter time is shown whole.
			posttime=posttime.substring(0, Math.min(10, posttime.length()));
			tv_softbody_posttime.setText(posttime);
			tv_softbody_title.setText(posttitle);			
			tv_softbody_name.setText(postname);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return aboutpic;
	}

	/**
	 * Parses the whole response again just to read content, returning null on a parse failure.
	 */
	public static String readSearchCyclopediaContent(String str1) {
		String softbody=null;
		try {			
			JSONObject cyclopedias = new JSONObject(str1);
			JSONObject cyclopedia = cyclopedias.getJSONObject("result");
			softbody = cyclopedia.optString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return softbody;
	}

	/**
	 * optString returns typeId as text even when the JSON holds it as a number.
	 */
	public static String readSearchCyclopediaType(String str1) {
		String typeId=null;
		try {
			JSONObject cyclopedias1 = new JSONObject(str1);
			JSONObject cyclopedia1 = cyclopedias1.getJSONObject("result");
			typeId = cyclopedia1.optString("typeId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return typeId;
	}
}

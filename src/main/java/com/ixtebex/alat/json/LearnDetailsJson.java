/*
 * Both methods read the element at a given position of the "result" array. readLearnDetailsList
 * fills the title, date and author views and returns "url". readLearnDetailsContent returns
 * "content".
 */
package com.ixtebex.alat.json;

import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearnDetailsJson {

	/**
	 * LearenDetailsActivity学习中心详情
	 * @param inputStr
	 * @param postPos
	 * @param learnDetailsPostTitle
	 * @param learnDetailsPostTime
	 * @param learnDetailsPostType
	 * @return
	 */
	public static String readLearnDetailsList(String inputStr, int postPos, TextView learnDetailsPostTitle,
			TextView learnDetailsPostTime, TextView learnDetailsPostType) {
		String url =null;
		try {
			JSONObject jsonObject = new JSONObject(inputStr);
			JSONArray jsonArray = jsonObject.getJSONArray("result");
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each pass reads the element at postPos, so every pass writes the same values. An
				// empty array skips the loop and returns null, and an out-of-range position throws
				// JSONException, also giving null.
				JSONObject jsonObject2 = jsonArray.getJSONObject(postPos);
				String title = jsonObject2.optString("title");
				String time = jsonObject2.optString("time");
				// The "name" value is shown after the author label.
				String type = jsonObject2.optString("name");
				url = jsonObject2.optString("url");
				// Keeps the first ten characters. A shorter time, including "" from a missing key,
				// throws StringIndexOutOfBoundsException, which the catch does not handle.
				String subtime = time.substring(0, 10);
				learnDetailsPostTime.setText("时间：" + subtime);
				learnDetailsPostTitle.setText(title);
				learnDetailsPostType.setText("作者：" + type);

			}

		} catch (JSONException e) {
			
			e.printStackTrace();
		} 
		return url;

	}
	/**
	 * LearenDetailsActivity学习中心详情
	 * 
	 * @param str
	 * @param pos
	 * @return
	 */
	public static String readLearnDetailsContent(String str, int pos) {
		String details = null;
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONArray jsonArray = jsonObject.getJSONArray("result");
			for (int i = 0; i < jsonArray.length(); i++) {
				// An out-of-range pos ends in the catch and returns null. A missing "content" key
				// returns "".
				JSONObject jsonObject2 = jsonArray.getJSONObject(pos);
				details = jsonObject2.optString("content");

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return details;

	}
	


}

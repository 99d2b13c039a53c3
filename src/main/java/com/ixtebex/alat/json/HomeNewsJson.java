/*
 * Writes four string values from each "result" element into four home-screen TextViews.
 */
package com.ixtebex.alat.json;

import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeNewsJson {

	/**
	 * 首页显示新增内容条数
	 * @param address1
	 * @param home_question
	 * @param home_bbs
	 * @param home_demand
	 * @param home_order
	 */
	public static void newsjson(String address1,TextView home_question,TextView home_bbs,TextView home_demand,TextView home_order) {
		try {
			JSONObject jsonObject = new JSONObject(address1);
			JSONArray  jsonArray= jsonObject.getJSONArray("result");
			// Each element overwrites the same four views, so the last element's values stay
			// visible. An empty array leaves the views unchanged.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject news = jsonArray.getJSONObject(i);
				// getString throws when a key is missing, which ends the loop and keeps the values
				// written by earlier elements.
				String news_question = news.getString("news_question");
				String news_bbs = news.getString("news_bbs");
				String news_demand = news.getString("news_demand");
				String news_order = news.getString("news_order");
				home_question.setText(news_question);
				home_bbs.setText(news_bbs);
				home_demand.setText(news_demand);
				home_order.setText(news_order);
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}

}

/*
 * Reads one expert's detail object under "result", writes labelled text into five TextViews and
 * returns the "account" value. expertAccount reads only that value and touches no views.
 */
package com.ixtebex.alat.json;

import android.text.Html;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpertDetailsJson {

	/*
	 * ExpertDetailsActivit专家详情
	 */
	public static String expertDetails(String string, TextView expert_workunit,
			TextView expert_post, TextView expert_phone,
			TextView expert_experience, TextView expert_performance) {
		String account = null;
		try {
			JSONObject jsonObject = new JSONObject(string);
			JSONObject json = jsonObject.getJSONObject("result");
			String workUnit = json.optString("workUnit");
			String aptPost = json.optString("aptPost");
			String aptTitle = json.optString("aptTitle");
			String tel = json.optString("tel");
			String experience = json.optString("experience");
			String performance = json.optString("performance");
			account = json.optString("account");
			// optString returns the text "null" for a JSON null, so the word is replaced with an
			// empty string before display.
			if (tel.equals("null")) {
				tel = "";
			}
			expert_workunit.setText("所在院校：" + workUnit);
			expert_post.setText("所在职位：" + aptPost + "、" + aptTitle);
			expert_phone.setText("联系电话：" + tel);
			// Html.fromHtml turns the markup into a Spanned, and the string concatenation then
			// keeps only its plain text.
			expert_experience.setText("专家经历："
					+ Html.fromHtml(experience, null, null));
			expert_performance.setText("获得奖项："
					+ Html.fromHtml(performance, null, null));
		} catch (JSONException e) {

			e.printStackTrace();
		}
		// This is null only when the input is not JSON or has no "result" object. In that case no
		// view is changed, because every setText comes after the reads. An absent "account" key
		// gives "".
		return account;

	}

	/*
	 * ExpertDetailsActivit专家详情Accunt
	 */
	public static String expertAccount(String string) {
		String account = null;
		try {
			JSONObject jsonObject = new JSONObject(string);
			JSONObject json = jsonObject.getJSONObject("result");
			account = json.optString("account");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return account;

	}
}

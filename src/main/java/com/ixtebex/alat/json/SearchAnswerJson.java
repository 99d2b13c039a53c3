/*
 * Turns an answers response into Info rows and appends them to the caller's list, one per result
 * element after the first. Each time is cut to 16 characters and each answer's HTML is reduced to
 * plain text.
 */
package com.ixtebex.alat.json;

import android.text.Html;

import com.ixtebex.alat.info.Info;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAnswerJson {
	public static void readAnswerJson(String str1,List<Info> list){
		Info info=new Info();
		try {
			JSONObject reply=new JSONObject(str1);
			JSONArray repliesarray = reply.getJSONArray("result");
			// Starts at index 1, so element 0 of result is never added.
			for (int i = 1; i < repliesarray.length(); i++) {
				Info info1 = new Info();
				JSONObject replies = repliesarray.getJSONObject(i);
				String posttime=replies.optString("time");
				String posttext = replies.optString("answer");
				String username=replies.optString("author");
				// Needs at least 16 characters in time; a shorter value throws
				// StringIndexOutOfBoundsException, which the JSONException catch does not handle.
				posttime=posttime.substring(0, 16);
				String answerid=replies.optString("id");
				info1.setUserName(username);
				info1.setPostTime(posttime);
				// Html.fromHtml drops the markup, and valueOf turns the resulting Spanned into a
				// String.
				info1.setPostText(String.valueOf(Html.fromHtml(posttext, null, null)));
				info1.setId(answerid);
				list.add(info1);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}

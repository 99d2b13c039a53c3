/*
 * Reads only the first element of the result array as the question post. It appends that element
 * as one Info holding title, author, content, id and a time cut to 16 characters. Nothing is added
 * on a JSONException.
 */
package com.ixtebex.alat.json;

import com.ixtebex.alat.info.Info;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchQuestionJson {
	public static void readQuestionJson(String str1,List<Info> list){
		Info info = new Info();
		try {
			JSONObject questionobject= new JSONObject(str1);
			JSONArray questionarray = questionobject.getJSONArray("result");
			// An empty result array throws here, so no question is added.
			JSONObject question = questionarray.getJSONObject(0);
			String posttime=question.optString("time");
			String posttitle = question.optString("title");
			String username=question.optString("author");
			String posttext = question.optString("content");
			// Requires at least 16 characters in time, otherwise StringIndexOutOfBoundsException
			// escapes the method.
			posttime=posttime.substring(0, 16);
			String postid=question.optString("id");
			info.setPostTitle(posttitle);
			info.setUserName(username);
			info.setPostText(posttext);
			info.setPostTime(posttime);
			info.setId(postid);
			list.add(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}

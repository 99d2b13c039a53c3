/*
 * Appends one Info per post from the "result" array to the caller's list, holding the title, the
 * time cut to sixteen characters, and the id.
 */
package com.ixtebex.alat.json;

import com.ixtebex.alat.info.Info;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBbsListJSon {

	/*
	 * MyPostActivity养猪论坛发表的帖子
	 */
	public static void postListRead(String inputStr, List<Info> listinfo) {
		Info minfors =null; minfors=  new Info();
		try {

				JSONObject jsonObject = new JSONObject(inputStr);
				JSONArray jsonArray = jsonObject.getJSONArray("result");
				// The loop starts at index 1, so the first element of "result" is never added.
				for (int j = 1; j < jsonArray.length(); j++) {
					minfors = new Info();
					JSONObject post = jsonArray.getJSONObject(j);
					String title = post.optString("title");
					// A time shorter than sixteen characters, including "" for a missing key,
					// throws StringIndexOutOfBoundsException, which is not caught here.
					String time = post.optString("time").substring(0, 16);
					String id = post.optString("id");
					minfors.setNeedTitle(title);
					minfors.setNeedTime(time);
					minfors.setId(id);
					listinfo.add(minfors);// 存放数值
				}

		} catch (JSONException e) {

			e.printStackTrace();
		} 
	}

}

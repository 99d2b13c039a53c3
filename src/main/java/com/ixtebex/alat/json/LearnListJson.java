/*
 * Appends study entries from the "srcData" array to the caller's list, starting at index size. For
 * example, size 10 with 25 elements adds elements 10 to 24, which is 15 entries.
 */
package com.ixtebex.alat.json;

import android.util.Log;

import com.ixtebex.alat.info.Info;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearnListJson {

	/*
	 * learnActivity学习中心列表
	 */
	public synchronized static void readLearnList(String str, List<Info> list,int size) {
		Info mia = null;
		mia = new Info();
		try {
		JSONObject jsonObject = new JSONObject(str);
		JSONArray jsonArray = jsonObject.getJSONArray("srcData");
			for (int i = size; i < jsonArray.length(); i++) {
				mia = new Info();
				JSONObject  jsonObject2= jsonArray.getJSONObject(i);
				String title = jsonObject2.optString("src_title");
				String time = jsonObject2.optString("src_time");
				String id = jsonObject2.optString("src_id");

                String srcUrl = jsonObject2.optString("src_url");
				Log.i("xiaoma", title);
				Log.i("xiaoma", id);
                Log.i("xiaoma", srcUrl);
				mia.setPostTitle(title);
				mia.setPostTime(time);
				mia.setStudyId(id);
                mia.setSrcUrl(srcUrl);
				list.add(mia);// 添加类信息
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}

	}

}

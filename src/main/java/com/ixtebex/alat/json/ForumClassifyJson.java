/*
 * Appends one Info per "result" element, holding the forum id and forumName, to the caller's list
 * without clearing it. On a parse error the entries added so far remain.
 */
package com.ixtebex.alat.json;

import com.ixtebex.alat.info.Info;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumClassifyJson {

	/*
	 * bbsActivity论坛分类列表标题
	 */
	public static void forumClassify(String inputStr, List<Info> listInfo) {
		Info info = null;
		info = new Info();
		try {
			JSONObject object = new JSONObject(inputStr);
			JSONArray jsonarray = object.getJSONArray("result");
			for (int i = 0; i < jsonarray.length(); i++) {
				info = new Info();
				JSONObject json = jsonarray.getJSONObject(i);
				String listname = json.optString("forumName");
				// Missing keys give empty strings from optString, not null.
				String id = json.optString("id");
				info.setId(id);
				info.setText(listname);
				listInfo.add(info);// 添加列表标题
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}

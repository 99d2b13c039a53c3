/*
 * Appends one Info per "result" element, holding the expert id, name and avatar URL, to the
 * caller's list without clearing it. A parse error keeps the entries added before it.
 */
package com.ixtebex.alat.json;

import com.ixtebex.alat.info.Info;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertListJson {

	/*
	 * 解析专家列表头像名字ID
	 */
	public static void expertList(String string, List<Info> info) {
		Info inf = null;
		inf = new Info();
		try {
			JSONObject object = new JSONObject(string);
			JSONArray jsonArray = object.getJSONArray("result");
			for (int i = 0; i < jsonArray.length(); i++) {
				inf = new Info();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String id = jsonObject.optString("id");// 专家id
				String name = jsonObject.optString("name");// 专家名字
				String img = jsonObject.optString("userAvatar");// 获取图片URL
				// The avatar file name is joined to a fixed avatar path, so a missing "userAvatar"
				// leaves a URL ending at the directory.
				String imgUrl="http://203.0.113.20:18080/nong/images/avatar/"+img;
				inf.setUrl(imgUrl);
				inf.setId(id);
				inf.setText(name);
				info.add(inf);// 添加信息
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}

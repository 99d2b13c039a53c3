/*
 * Converts a needs list into Info rows appended to the caller's list from index pos onward. Each
 * row holds id, text, forum id, title, a 10-character date and an avatar URL built on a fixed
 * path.
 */
package com.ixtebex.alat.json;

import com.ixtebex.alat.info.Info;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceNeedJson {
	public static void serviceneedjson(String str,List<Info> list,int pos){
		Info info=new Info();
		try {
			JSONObject json = new JSONObject(str);
			JSONArray array=json.getJSONArray("result");
			for (int i = pos; i < array.length(); i++) {
				Info info1=new Info();
				JSONObject item = array.getJSONObject(i);
				String id = item.optString("id");
				String title = item.optString("title");
				String time = item.optString("supTime");
				// supTime needs at least 10 characters; a shorter one throws
				// StringIndexOutOfBoundsException out of the method, after earlier rows were
				// already added.
				String suptime=time.substring(0, 10);
				String spaceId = item.optString("forumId");
				String img = item.optString("userAvatar");//头像
				// The avatar value is appended directly after the fixed path with no separator.
				String imgurl="http://www.agri-service.example/nong/app//agriculturehelper/web/images/avatar"+img;
				String content = item.optString("text");
				info1.setId(id);
				info1.setText(content);
				info1.setSpaceId(spaceId);
				info1.setUserImg(imgurl);
				info1.setNeedTitle(title);
				info1.setNeedTime(suptime);
				list.add(info1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}

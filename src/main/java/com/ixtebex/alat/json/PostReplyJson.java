/*
 * Converts the "result" array of a post's replies into Info objects holding author, avatar URL,
 * plain-text content and a shortened time, starting at index mCurrentPage.
 */
package com.ixtebex.alat.json;

import android.text.Html;
import android.util.Log;

import com.ixtebex.alat.info.Info;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostReplyJson {

	public static void postReplyRead(String result,List<Info> list,int mCurrentPage){
		
		Info info = new Info();
		try {
			JSONObject jsonobj = new JSONObject( result );
			JSONArray jsonArray = jsonobj.getJSONArray("result");
			for (int i = mCurrentPage; i < jsonArray.length(); i++) {
				info = new Info();
				JSONObject jsonob = jsonArray.getJSONObject(i);
				String username = jsonob.optString("username");
				String rawTime = jsonob.optString("time");
				String content = jsonob.optString("content");
				// getString throws when userAvatar is missing, which ends the loop; replies added
				// earlier are kept.
				String userImg = jsonob.getString("userAvatar");
                Log.i("userAvatar", "**************"+userImg);
				// Keeps the first 16 characters, so a 19-character time loses its last 3. A time
				// shorter than 16 characters throws StringIndexOutOfBoundsException, which is not
				// a JSONException.
				String time = rawTime.substring(0, 16);
				String url = "http://203.0.113.10:80/nong/images/avatar/" + userImg;
			
				
				info.setUserImg(url);
				// Prepending "" turns the rendered HTML into a plain String, dropping tags and
				// styling.
				info.setPostText(""+Html.fromHtml(content, null, null));
				info.setUserName(username);
				info.setPostTime(time);
				
				
				list.add(info);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
						
	}
}

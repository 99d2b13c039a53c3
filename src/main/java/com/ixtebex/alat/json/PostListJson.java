/*
 * Converts a forum post list from the "result" array into Info objects for display, starting at
 * the page offset and building each author's avatar URL.
 */
package com.ixtebex.alat.json;

import android.text.Html;

import com.ixtebex.alat.info.Info;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostListJson {

	public static void postListRead(String result,List<Info> list,int mCurrentPage){
		Info info = new Info();
		try {
			JSONObject jsonobj = new JSONObject( result );
			JSONArray jsonArray = jsonobj.getJSONArray("result");
			// Entries before mCurrentPage are skipped.
			for (int i = mCurrentPage; i < jsonArray.length(); i++) {
				info = new Info();
				JSONObject jsonob = jsonArray.getJSONObject(i);
				String topicName = jsonob.optString("topicName");
				String content = jsonob.optString("content");
				String username = jsonob.optString("username");
				String forumName = jsonob.optString("forumId");
				// getString throws when userAvatar is missing, which ends the loop; posts already
				// added stay in list.
				String userImg = jsonob.getString("userAvatar");
				String forumId = jsonob.optString("id");
				String replyNumber = jsonob.optString("replies");
				String rawTime = jsonob.optString("time");
				// Keeps the first 16 characters of the time; a shorter value is kept whole.
				String time  = rawTime.substring(0, Math.min(16, rawTime.length()));
				String url = "http://203.0.113.10:80/nong/images/avatar/" + userImg;
				
				info.setUserImg(url);
				info.setPostText(content);
				info.setUserName(username);
				info.setPostTime(time);
				info.setPostTitle(topicName);
				// The JSON forumId goes to spaceId, while the post's own id goes to setId below.
				info.setSpaceId(forumName);
				// Html.fromHtml renders the reply count's markup, and string concatenation then
				// keeps only its plain text.
				info.setPostReply("回复："+Html.fromHtml(replyNumber, null, null));
				info.setId(forumId);
				list.add(info);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
									
		
	}
}

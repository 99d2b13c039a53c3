/*
 * Two overloads read a user-profile response. Both load the avatar into a RoundImageView from a
 * URL built on a fixed path. The first also shows the nickname and returns the expert field, or
 * null if parsing fails.
 */
package com.ixtebex.alat.json;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixtebex.alat.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

//用户名，用户头像
public class UserNameImgJson {
	public static String readUserInfo(String str1,TextView tv_login_userName,RoundImageView tv_login_img,Context context){
		String expert=null;
		try {
			JSONObject json=new JSONObject(str1);
			Log.i("user_tag", json.toString());
			JSONObject json1 = json.getJSONObject("result");
			String userName = json1.optString("nickname");
			String userImg = json1.optString("userAvatar");
			// getString throws when expert is missing, which skips the avatar load and the name
			// update below and leaves the result null.
			expert=json1.getString("expert");
			
			// userAvatar is appended as the file name after the avatar path.
			String imgUrl = "http://203.0.113.10:80/images/avatar/"+userImg;
			
			BitmapUtils bitmapUtils=new BitmapUtils(context);
			
			bitmapUtils.display(tv_login_img, imgUrl);
			tv_login_userName.setText(userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return expert;
	}
	/**
	 * Parses the same response but only loads the avatar, so a missing expert field has no effect
	 * here.
	 */
	public static void readUserInfo(String str1,RoundImageView tv_login_img,Context context){
		try {
			JSONObject json=new JSONObject(str1);
			JSONObject json1 = json.getJSONObject("result");
			
			String userImg = json1.optString("userAvatar");
			
			String imgUrl = "http://203.0.113.10:80/images/avatar/"+userImg;
			
			BitmapUtils bitmapUtils=new BitmapUtils(context);
			
			bitmapUtils.display(tv_login_img, imgUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}

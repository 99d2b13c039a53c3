/*
 * Fills the personal profile views from the "result" object of a profile response and starts
 * loading the avatar with xUtils BitmapUtils. Required fields are read with getString, so a
 * missing key stops the method before any text view is set.
 */
package com.ixtebex.alat.json;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixtebex.alat.view.RoundImageView;

import org.json.JSONObject;

public class MyPersonalDataJson {

	public static void personadata(String result, TextView textGrage,
			TextView textRole, TextView textName, TextView textPhone,
			TextView textEmail, RoundImageView user_img, TextView textAddress,
			Context context) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject jsonObjectChild = jsonObject.getJSONObject("result");
			String grade = jsonObjectChild.getString("rank");
			// Maps rank R1 to R5 onto VIP1 to VIP5; for example, "R3" becomes "VIP3". "R6" or any
			// other value is shown as received.
			for (int i = 1; i < 6; i++) {
				if (grade.equals("R" + i)) {
					grade = "VIP" + i;
					break;
				}
			}
			String role = jsonObjectChild.getString("expert");
			String name = jsonObjectChild.getString("nickname");
			String phone = jsonObjectChild.getString("tel");
			// org.json's getString returns the text "null" for a JSON null, so that value is
			// blanked here and below.
			if (phone.equals("null")) {
				phone = "";
			}
			String email = jsonObjectChild.getString("email");
			if (email.equals("null")) {
				email = "";
			}

			String address = jsonObjectChild.getString("address");
			if (address.equals("null")) {
				address = "";
			}
			String head_url = jsonObjectChild.optString("userAvatar");
			textGrage.setText(grade);
			// Only the expert value "1" gets the expert label; every other value gets the
			// ordinary-user label.
			if (role.equals("1")) {
				role = "专家";
			} else {
				role = "普通用户";
			}
			head_url = "http://203.0.113.10:80/images/avatar/" + head_url;
			Log.i("devtag", head_url);
			// BitmapUtils loads the image into user_img in the background, and the setText calls
			// that follow do not wait for it.
			BitmapUtils bu = new BitmapUtils(context);
			bu.display(user_img, head_url);
			textGrage.setText(grade);
			textRole.setText(role);
			textName.setText(name);
			textPhone.setText(phone);
			textEmail.setText(email);
			textAddress.setText(address);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Parses a product-detail response and fills the title, old price, current price and score views
 * from its result object. It also loads the product picture into the image view with BitmapUtils.
 * It returns the built image URL, or null if parsing fails or result is absent.
 */
package com.ixtebex.alat.json;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAgrotechnyJson {
	public static String readAgrotechnyDetails(String str1,TextView tv_details_title,TextView tv_details_oldprice,TextView tv_details_newprice,TextView tv_details_quality,TextView tv_details_sales,ImageView aboutpic,Context context){
		String imgUrl =null;
		try {
			JSONObject jsonObject = new JSONObject(str1);
			JSONObject data = jsonObject.getJSONObject("result");
			String name = data.optString("name");
			String price= data.optString("price");
			String nowPrice= data.optString("nowPrice");
			String score= data.optString("score");
			String picture = data.optString("picture");
			// The picture value is appended directly after the fixed server path with no
			// separator, so "/p/1.jpg" becomes that path followed by "/p/1.jpg".
			imgUrl="http://203.0.113.10:80/nong"+picture;
			BitmapUtils bitmapUtils=new BitmapUtils(context);
			bitmapUtils.display(aboutpic, imgUrl);
			tv_details_title.setText(name);
			tv_details_oldprice.setText(price);
			tv_details_newprice.setText(nowPrice);
			tv_details_quality.setText(score);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imgUrl;
	}
}

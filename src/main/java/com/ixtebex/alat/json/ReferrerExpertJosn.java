/*
 * Shows four recommended experts from the "list" array. For each, it loads the avatar into its
 * image view and sets the name, then returns their ids and avatar URLs. Only the first four
 * entries are read.
 */
package com.ixtebex.alat.json;

import android.content.Context;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixtebex.alat.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferrerExpertJosn {

	
	public static List<String> readReferrerExpert(String result,TextView textName1,
			TextView textName2, TextView textName3, TextView textName4,RoundImageView roundImage1
			,RoundImageView roundImage2,RoundImageView roundImage3
			,RoundImageView roundImage4,Context context ) {

		// The result holds the four ids, then the four avatar URLs, so indexes k and k+4 belong to
		// the same expert.
		List<String> list = new ArrayList<String>();
		try {
			JSONObject jsonobj = new JSONObject(result);
			JSONArray jsonArray = jsonobj.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
			}
			// With a null context, nothing is read or shown and an empty list is returned.
			if(context!=null){
				//1人
				JSONObject peopleNumbe1 = jsonArray.getJSONObject(0);
				String zhuanjiaId1 = peopleNumbe1.optString("id");
				String name1 = peopleNumbe1.optString("name");
	            String img1 = peopleNumbe1.optString("userAvatar");
	            // The avatar path is appended straight to the base, with no separator added.
	            String imgUrl1 = "http://test.farmapp.example"+img1;
	            // Each expert gets its own BitmapUtils, which loads that avatar in the background.
	            BitmapUtils bitmaputils1 = new BitmapUtils(context);
	            bitmaputils1.display(roundImage1, imgUrl1);
				//2人
	            JSONObject peopleNumbe2 = jsonArray.getJSONObject(1);
	            String zhuanjiaId2 = peopleNumbe2.optString("id");
	            String name2 = peopleNumbe2.optString("name");
				String img2 = peopleNumbe2.optString("userAvatar");
				String imgUrl2 = "http://test.farmapp.example"+img2;
				BitmapUtils bitmaputils2 = new BitmapUtils(context);
				bitmaputils2.display(roundImage2, imgUrl2);
				//3人
				JSONObject peopleNumbe3 = jsonArray.getJSONObject(2);
				String zhuanjiaId3 = peopleNumbe3.optString("id");
				String name3 = peopleNumbe3.optString("name");
				String img3 = peopleNumbe3.optString("userAvatar");
				String imgUrl3 = "http://test.farmapp.example"+img3;
				BitmapUtils bitmaputils3 = new BitmapUtils(context);
				bitmaputils3.display(roundImage3, imgUrl3);
				//4人
				JSONObject peopleNumbe4 = jsonArray.getJSONObject(3);
				String zhuanjiaId4 = peopleNumbe4.optString("id");
				String name4 = peopleNumbe4.optString("name");
				String img4 = peopleNumbe4.optString("userAvatar");
				String imgUrl4 = "http://test.farmapp.example"+img4;
				BitmapUtils bitmaputils4 = new BitmapUtils(context);
				bitmaputils4.display(roundImage4, imgUrl4);
				
				
				// Names are set only after all four entries have been read.
				textName1.setText(name1);
				textName2.setText(name2);
				textName3.setText(name3);
				textName4.setText(name4);
				
				list.add(zhuanjiaId1);
				list.add(zhuanjiaId2);
				list.add(zhuanjiaId3);
				list.add(zhuanjiaId4);
				list.add(imgUrl1);
				list.add(imgUrl2);
				list.add(imgUrl3);
				list.add(imgUrl4);
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}

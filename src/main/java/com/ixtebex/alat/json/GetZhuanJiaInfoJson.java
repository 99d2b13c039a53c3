/*
 * Builds expert entries from the "expertData" array. For each entry with non-empty coordinates,
 * getZhuanJianInfo calls getDistance to measure from the position saved in shared preferences.
 * getDistance initializes the Baidu map SDK, measures with DistanceUtil and formats the value with
 * NumberUtil.
 */
package com.ixtebex.alat.json;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ixtebex.alat.info.ZhuanJiaInfo;
import com.ixtebex.alat.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetZhuanJiaInfoJson {

	public static List<ZhuanJiaInfo> getZhuanJianInfo(String jsonModel,Context context) {
		ZhuanJiaInfo zhuanjiaInfo;
		List<ZhuanJiaInfo> zhuanJiaInfos = new ArrayList<ZhuanJiaInfo>();
		try {
			JSONObject obj = new JSONObject(jsonModel);
			JSONArray array = obj.getJSONArray("expertData");
			for (int i = 0; i < array.length(); i++) {
				zhuanjiaInfo = new ZhuanJiaInfo();
				JSONObject simpleObj = array.getJSONObject(i);
				if (simpleObj.has("trueName")) {
					zhuanjiaInfo.setTrueName(simpleObj.optString("trueName"));
				}
				if (simpleObj.has("user_avatar")) {
					zhuanjiaInfo
							.setPicName("http://203.0.113.10:80/images/avatar/"
									+ simpleObj.optString("user_avatar"));
				}
				if (simpleObj.has("acc_id")) {
					zhuanjiaInfo.setAcc_id(simpleObj.optString("acc_id"));
				}
				if (simpleObj.has("apt_latitude")
						&& simpleObj.has("apt_longitude")) {
					// Both keys must be present and non-empty, otherwise distance stays null.
					// Non-numeric text makes parseDouble throw NumberFormatException, which the
					// JSONException catch does not handle.
					if (!"".equals(simpleObj.optString("apt_longitude"))
							&& !"".equals(simpleObj.optString("apt_latitude"))) {
						double longitude = Double.parseDouble(simpleObj
								.optString("apt_longitude"));
						double latitude = Double.parseDouble(simpleObj
								.optString("apt_latitude"));
						LatLng zjlocation = new LatLng(latitude, longitude);
						
						// The current point is read from the "loginname" preferences under
						// "latitude" and "lontitude". Each defaults to "0", so with nothing saved,
						// distances are measured from latitude 0, longitude 0.
						SharedPreferences sharepre=context.getSharedPreferences("loginname", Context.MODE_PRIVATE);
						
						// 当前位置取自登录时保存的经纬度
						LatLng nowpoint = new LatLng(Double.valueOf(sharepre.getString("latitude", "0")), Double.valueOf(sharepre.getString("lontitude", "0")));
						zhuanjiaInfo
								.setDistance(getDistance(context, zjlocation,
										nowpoint));
					}

				}

				// Every element is added, even one without coordinates. A JSON error ends the loop
				// and returns the entries added so far.
				zhuanJiaInfos.add(zhuanjiaInfo);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return zhuanJiaInfos;

	}

	public static String getDistance(Context context,
			LatLng latLng1, LatLng latlng2) {
		String distance = null;
		// The SDK is initialized on every call, so DistanceUtil always runs after initialization,
		// even when it is called once per list entry.
		SDKInitializer.initialize(context.getApplicationContext());
		// 计算两点间距离
		double dis = DistanceUtil.getDistance(latlng2, latLng1);

		distance = NumberUtil.getNumFormat(dis);

		return distance;
	}

}

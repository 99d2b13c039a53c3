/*
 * Parses a response whose top level is a JSON array of service products into ServiceInfo objects
 * and appends them to the caller's list.
 */
package com.ixtebex.alat.json;

import android.util.Log;

import com.ixtebex.alat.info.ServiceInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsMessageJson {

	public static List<ServiceInfo> getProductsMessage(List<ServiceInfo> instance,String result){
		
		try {
			
			// The response must be a bare array; a top-level object throws, and the list is
			// returned unchanged.
			JSONArray jasonarray = new JSONArray( result );
            Log.i("devtag", result);
			for(int i = 0;i < jasonarray.length();i++){
				ServiceInfo service = new ServiceInfo();
				JSONObject job = jasonarray.getJSONObject(i);
				
				// Each setter runs only when its key exists, so missing fields keep ServiceInfo's
				// defaults. optString turns a present non-string value into text.
				if(job.has("id")){
					service.setPro_id(job.optString("id"));
				}
				if(job.has("name")){
					service.setPro_name(job.optString("name"));
				}
				if(job.has("intro")){
					service.setPro_intro(job.optString("intro"));
				}
				if(job.has("price")){
					service.setPro_price(job.optString("price"));
				}
				if(job.has("pic1")){
					service.setPro_pic1(job.optString("pic1"));
				}
				if(job.has("pic2")){
					service.setPro_pic2(job.optString("pic2"));
				}
				if(job.has("pic3")){
					service.setPro_pic3(job.optString("pic3"));
				}
				if(job.has("pic4")){
					service.setPro_pic4(job.optString("pic4"));
				}
				if(job.has("pic5")){
					service.setPro_pic5(job.optString("pic5"));
				}
				if(job.has("checked")){
					service.setPro_checked(job.optString("checked"));
				}
				if(job.has("create_dt")){
					service.setPro_create_dt(job.optString("create_dt"));
				}
				instance.add(service);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns the same list that was passed in, now appended to, including when parsing
		// stopped early.
		return instance;
	}
}

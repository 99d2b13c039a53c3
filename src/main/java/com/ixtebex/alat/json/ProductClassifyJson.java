/*
 * Picks the top-level product categories out of the "result" array, storing each one's name and id
 * in an Info.
 */
package com.ixtebex.alat.json;

import com.ixtebex.alat.info.Info;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductClassifyJson {

	public static void readProductClass(String result,List<Info> list){
		
		Info info = new Info();
		try {
			JSONObject jsonobj = new JSONObject(result);
			JSONArray jasonarray = jsonobj.getJSONArray("result");
			for(int i = 0;i < jasonarray.length();i++){
				info = new Info();
				JSONObject job = jasonarray.getJSONObject(i);
				String productName = job.optString("name");
				String pid = job.optString("pid");
				String id = job.optString("id");
				// only top-level categories have pid "0"
				if(pid.equals("0")){
					
					info.setText(productName);
					info.setId(id);
					list.add(info);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
}

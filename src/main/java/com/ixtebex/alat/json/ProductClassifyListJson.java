/*
 * Reads every entry of the "list" array in a category's product response into Info objects with
 * name and id, appended to the given list. A parse error leaves the entries added so far.
 */
package com.ixtebex.alat.json;

import com.ixtebex.alat.info.Info;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductClassifyListJson {
	public static void readProductList(String pid,String result,List<Info> list){
		Info info = new Info();
		try {
			JSONObject jsonobj2 = new JSONObject(result);
			JSONArray jasonarray2 = jsonobj2.getJSONArray("list");
			for(int j = 0;j < jasonarray2.length();j++){
				info = new Info();
				JSONObject jobs = jasonarray2.getJSONObject(j);
				String productName = jobs.optString("name");
				String id = jobs.optString("id");
					info.setText(productName);
					info.setId(id);
					list.add(info);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}

/*
 * Appends one Info per encyData entry, holding its title and id, to the caller's list, starting at
 * index pos. For example, pos 10 on a 15-element array adds entries 10 to 14.
 */
package com.ixtebex.alat.json;

import com.ixtebex.alat.info.Info;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchListJson {
	public static void searchListRead(String str1,List<Info> list,int pos){
		Info info = new Info();
		try {
			JSONObject cyclopedias = new JSONObject(str1);
			JSONArray cyclopediatitle = cyclopedias.getJSONArray("encyData");
			// A pos at or past the array length adds nothing; a negative pos makes getJSONObject
			// throw, which is caught below.
			for (int i = pos; i< cyclopediatitle.length(); i++) {
				Info info1 =new Info();
				JSONObject cyclopediatitle1 = cyclopediatitle.getJSONObject(i);
				String title = cyclopediatitle1.optString("title");
				String id = cyclopediatitle1.optString("id");
				info1.setText(title);
				info1.setId(id);
				list.add(info1);
			}

	    } catch (JSONException e) {
		    e.printStackTrace();
	    }
}
	
}

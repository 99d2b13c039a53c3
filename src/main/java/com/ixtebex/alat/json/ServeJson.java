/*
 * Reads service-request responses. ServeJsonContent returns the top-level status as text.
 * ServeJsonContentAll appends each data entry to the caller's list as an Info2 holding contact,
 * content, time and a numeric state.
 */
package com.ixtebex.alat.json;

import com.ixtebex.alat.info.Info2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServeJson {
	public static String ServeJsonContent(String str){
		String status = null;
		try {
			JSONObject jsonObject= new JSONObject(str);
		    // getString turns a numeric status into text; a missing status throws, leaving null as
		    // the result.
		    status = jsonObject.getString("status");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
		
	}
	public static void ServeJsonContentAll(String str,List<Info2> list){
		Info2 info2 = new Info2();
		try {
			JSONObject jsonObject= new JSONObject(str);
			JSONArray contacts = jsonObject.getJSONArray("data");
			// Walks the array from last to first, so the list receives entries in reverse order:
			// data [a, b, c] adds c, then b, then a.
			for (int i = contacts.length()-1; i >=0; i--) {
				Info2 info22 = new Info2();
				JSONObject contact = contacts.getJSONObject(i);
				String contactcata = contact.optString("hs_contact");//联系方式
				String questioncata = contact.optString("hs_content");//服务内容
				String timecata = contact.optString("hs_time");//服务时间
				// optInt gives 0 when hs_status is missing or not numeric.
				int statecata=contact.optInt("hs_status");//服务状态
				info22.setProblem(questioncata);
				info22.setLxfs(contactcata);
				info22.setTime(timecata);
				info22.setState(statecata);
				list.add(info22);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}

/*
 * Reads expert-application responses. isShenQing turns the result code into an ExpertInfo: 0 means
 * no application, any other code sets apply and copies the expertData fields present, and 2 also
 * sets ZhuanJia. agro fills two parallel lists with agro_id and agro_name from a top-level array.
 */
package com.ixtebex.alat.json;

import com.ixtebex.alat.info.ExpertInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhuanJiaShenQingJson {
	public static ExpertInfo isShenQing(String result){
		ExpertInfo expert=new ExpertInfo();
	try {
		JSONObject json=new JSONObject(result);
		String state=json.getString("result");
		// result is compared as text, so both numeric 0 and the string "0" mean no application;
		// "1" sets apply with ZhuanJia false, and "2" sets both true.
		if(!"0".equals(state)){
			expert.setApply(true);
			JSONObject json1=json.getJSONObject("expertData");
			if(json1.has("trueName")){
				expert.setName(json1.getString("trueName"));
			}
			if(json1.has("apt_work_unit")){
			      expert.setWork(json1.getString("apt_work_unit"));
			}
			if(json1.has("apt_post")){
				expert.setJob(json1.getString("apt_post"));
			}
			if(json1.has("apt_title")){
				expert.setZhiCheng(json1.getString("apt_title"));
			}
			if(json1.has("agro_name")){
				expert.setDivision(json1.getString("agro_name"));
			}
			if(json1.has("inf_experience")){
				expert.setIntroduction(json1.getString("inf_experience"));
			}
			if(json1.has("inf_experience")){
			    	expert.setIntroduction(json1.getString("inf_experience"));
			    }
			if(state.equals("2")){
				expert.setZhuanJia(true);
    		  }else{
    			  expert.setZhuanJia(false);
    		  }
			
		}else{
			expert.setApply(false);
		}
	} catch (JSONException e) {	
		e.printStackTrace();
		// Any parse failure, including a missing expertData when result is non-zero, resets apply
		// to false, though fields already copied remain.
		expert.setApply(false);
	}	
	return expert;			
	}
     /**
      * Adds id and name together for each element, so the two lists stay index-aligned. A missing
      * agro_name throws after list1 got that element's id, leaving list1 one entry longer.
      */
     public static void agro(String str,ArrayList<String> list1,ArrayList<String> list2){
    		try {
				JSONArray agro=new JSONArray(str);
				for (int i = 0; i < agro.length(); i++) {
					JSONObject o = agro.getJSONObject(i);
					list1.add(o.getString("agro_id"));
					list2.add(o.getString("agro_name"));
					}
    		} catch (JSONException e) {
				
				e.printStackTrace();
			}			
  }
     
    
}

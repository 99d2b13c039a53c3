/*
 * Two helpers over a submit-question response: isSuccess reports whether status equals 1, and
 * getMaxId reads maxid, returning 0 when parsing fails.
 */
package com.ixtebex.alat.json;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SendQuestionStateJson {
	/**
	 * Holds the object last parsed by getMaxId and is replaced on every call.
	 */
	private static JSONObject jsonObject;

	public static boolean isSuccess(String str1){
		boolean success=true;
		int state=0;
		try {
			JSONObject question = new JSONObject(str1);
			 state=question.getInt("status");
			 Log.i("qa_tag", "status:"+state);
			 // A status other than 1 counts as failure, and so does a missing or non-numeric
			 // status, through the catch below.
			 if (state!=1) {
				success=false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			success=false;
		}
		return success;		
		
	}
	
	public static int getMaxId(String str1){
		int id=0;
		try {
			jsonObject=new JSONObject(str1);
			id=jsonObject.getInt("maxid");	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}
}

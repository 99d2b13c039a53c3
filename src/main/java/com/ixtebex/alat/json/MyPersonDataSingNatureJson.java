/*
 * Reads the "signature" field of the "result" object and shows it in the given TextView. If either
 * key is missing, the exception is printed and the view is left unchanged.
 */
package com.ixtebex.alat.json;

import android.widget.TextView;

import org.json.JSONObject;

public class MyPersonDataSingNatureJson {

	public static void singNatureData(String result, TextView text) {
		try {
				JSONObject jsonObject = new JSONObject(result);
				JSONObject jsonObjectChild = jsonObject
						.getJSONObject("result");
			String signature = jsonObjectChild.getString("signature");
			text.setText(signature);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Compares the server's "version" string with the app version and fills an UpdateInfo.
 */
package com.ixtebex.alat.json;

import android.util.Log;

import com.ixtebex.alat.info.UpdateInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUpDateInfoJson {

	public static UpdateInfo isNeedUpdate(String result, String appVersion) {
		UpdateInfo updateInfo = new UpdateInfo();
		JSONObject jsonInfo;
		try {
			jsonInfo = new JSONObject(result);
			String version = jsonInfo.getString("version");
			Log.i("luan", version);
			// This is plain string equality, so "1.10" against "1.9", or "1.0" against "1.0.0",
			// both count as an update. A null appVersion throws NullPointerException.
			if (!appVersion.equals(version)) {
				updateInfo.setNeedUpDate(true);
				updateInfo.setTip(jsonInfo.getString("tip"));
				updateInfo.setUpdateUrl(jsonInfo.getString("downloadlink"));
			} else {
				updateInfo.setNeedUpDate(false);
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
		// On a parse error the defaults come back, with the flag false. If "tip" or "downloadlink"
		// is missing, the flag is already true while they stay null.
		return updateInfo;
	}

}

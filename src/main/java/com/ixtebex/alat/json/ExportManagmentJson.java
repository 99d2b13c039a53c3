/*
 * Parses a top-level JSON array, not an object, into category entries holding a full icon URL, an
 * id and a name.
 */
package com.ixtebex.alat.json;

import android.content.Context;
import android.widget.Toast;

import com.ixtebex.alat.info.ExpertManagementInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportManagmentJson {

	/**
	 * 解析专家管理分类列表，空数组或异常时返回null
	 */
	public static List<ExpertManagementInfo> getExoertManagementInfos(
			Context context, String jsonStr) {
		List<ExpertManagementInfo> infos = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			if (jsonArray.length() > 0) {
				infos =  new ArrayList<ExpertManagementInfo>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					ExpertManagementInfo mInfo = new ExpertManagementInfo();
					if (json.has("agro_ico")) {
						// The icon file name is joined to a fixed server path. Entries without the
						// key keep a null icon.
						mInfo.setAgro_ico("http://192.168.31.169:8080/agriculturehelper/attached/agroico/" + json.optString("agro_ico"));
					}
					if (json.has("agro_id")) {
						mInfo.setAgro_id(json.optString("agro_id"));
					}
					if (json.has("agro_name")) {
						mInfo.setAgro_name(json.optString("agro_name"));
					}
					infos.add(mInfo);
				}
				return infos;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Besides returning null, a parse error shows a short toast through the given context,
			// so the context must be able to show one.
			Toast.makeText(context, "数据异常！", Toast.LENGTH_SHORT).show();
		}

		return null;

	}
}

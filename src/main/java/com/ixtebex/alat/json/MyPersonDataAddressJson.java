/*
 * Reads the address list from the "result" array into Info objects, one per address, and reports
 * which address is flagged as the default.
 */
package com.ixtebex.alat.json;

import com.ixtebex.alat.info.Info;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPersonDataAddressJson {

	/**
	 * Returns the id of the last entry flagged y or Y. It returns null when no entry is flagged or
	 * parsing fails before a flagged one is reached.
	 */
	public static String addressData(String result, List<Info> list) {
		String defaultId = null;
		Info info = new Info();
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("result");
			for (int i = 0; i < jsonArray.length(); i++) {
				info = new Info();
				JSONObject addressJson = jsonArray.getJSONObject(i);
				String name = addressJson.optString("name");
				String phone = addressJson.optString("mobile");
				String tel = addressJson.optString("phone");
				String address = addressJson.optString("address");
				String postcode = addressJson.optString("zip");
				String id = addressJson.optString("id");
				String town = addressJson.optString("pcadetail");
				String aDefault = addressJson.optString("isDefault");
				// y/Y and n/N are replaced by Chinese yes/no labels; any other value is stored
				// unchanged.
				if (aDefault.equals("y") || aDefault.equals("Y")) {
					aDefault = "是";
					defaultId = id;
				} else if (aDefault.equals("n") || aDefault.equals("N")) {
					aDefault = "否";
				}
				// The title counts from 1, so entry 0 is labelled with 1.
				String title = "第" + (i + 1) + "条收货信息";
				info.setConsigneeName(name);
				info.setConsigneemobile(phone);
				info.setConsigneePhone(tel);
				// The region detail is placed before the street address with no separator.
				info.setConsigneeAddress(town + address);
				info.setConsigneeZip(postcode);
				info.setConsigneeDefault(aDefault);
				info.setId(id);
				info.setConsigneeCount(title);
				list.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultId;

	}
}

/*
 * Copies a station's fields from the data object of a response into the ServiceInfo the caller
 * passes, and returns that same object.
 */
package com.ixtebex.alat.json;

import com.ixtebex.alat.info.ServiceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class StationStateJson {
	/**
	 * Fields are written in order, so a failure partway leaves the earlier fields set and the rest
	 * unchanged. A missing data object sets none of them. The object is returned either way, so
	 * callers can't tell a failed parse from a sparse response.
	 */
	public static ServiceInfo readStation(String str,ServiceInfo info){		
		try {
			JSONObject json=new JSONObject(str);
			JSONObject data=json.getJSONObject("data");
			// Each key is checked with has before getString, so absent keys keep the existing
			// value in info; getString also turns numbers such as lon and lat into text.
			if(data.has("id")){
		    	info.setId(data.getString("id"));
			}
			if(data.has("name")){
				info.setName(data.getString("name"));
			}
			if(data.has("intro")){
				info.setIntro(data.getString("intro"));
			}
			if(data.has("province")){
				info.setProvince(data.getString("province"));
			}
			if(data.has("city")){
				info.setCity(data.getString("city"));
			}
			if(data.has("region")){
				info.setRegion(data.getString("region"));
			}
			if(data.has("addr")){
				info.setAddr(data.getString("addr"));
			}
			if(data.has("phone")){
				info.setPhone(data.getString("phone"));
			}
			if(data.has("owner_name")){
				info.setOwner_name(data.getString("owner_name"));
			}
			if(data.has("owner_pic")){
				info.setOwner_pic(data.getString("owner_pic"));
			}
			if(data.has("station_pic_small")){
				info.setStstion_pic_small(data.getString("station_pic_small"));
			}
			if(data.has("station_pic")){
				info.setStation_pic(data.getString("station_pic"));
			}
			if(data.has("checked")){
				info.setChecked(data.getString("checked"));
			}
			if(data.has("lon")){
				info.setLon(data.getString("lon"));
			}
			if(data.has("lat")){
				info.setLat(data.getString("lat"));
			}
			if(data.has("products")){
				info.setProducts(data.getString("products"));
			}
			if(data.has("create_dt")){
				info.setCreate_dt(data.getString("create_dt"));
			}
			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return info;
	}
	

}

package com.ixtebex.alat.json;

import com.ixtebex.alat.info.ServiceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class StationStateJson {
	/**
	 * Copies the keys present in "data" into the given info and returns it. Absent keys keep
	 * info's earlier values. A failure partway through leaves the fields already set, so info is
	 * always returned, possibly only partly filled.
	 */
	public static ServiceInfo readStation(String str,ServiceInfo info){		
		try {
			JSONObject j=new JSONObject(str);
			JSONObject j1=j.getJSONObject("data");
			if(j1.has("id")){
		    	info.setId(j1.getString("id"));
			}
			if(j1.has("name")){
				info.setName(j1.getString("name"));
			}
			if(j1.has("intro")){
				info.setIntro(j1.getString("intro"));
			}
			if(j1.has("province")){
				info.setProvince(j1.getString("province"));
			}
			if(j1.has("city")){
				info.setCity(j1.getString("city"));
			}
			if(j1.has("region")){
				info.setRegion(j1.getString("region"));
			}
			if(j1.has("addr")){
				info.setAddr(j1.getString("addr"));
			}
			if(j1.has("phone")){
				info.setPhone(j1.getString("phone"));
			}
			if(j1.has("owner_name")){
				info.setOwner_name(j1.getString("owner_name"));
			}
			if(j1.has("owner_pic")){
				info.setOwner_pic(j1.getString("owner_pic"));
			}
			if(j1.has("station_pic_small")){
				info.setStstion_pic_small(j1.getString("station_pic_small"));
			}
			if(j1.has("station_pic")){
				info.setStation_pic(j1.getString("station_pic"));
			}
			if(j1.has("checked")){
				info.setChecked(j1.getString("checked"));
			}
			if(j1.has("lon")){
				info.setLon(j1.getString("lon"));
			}
			if(j1.has("lat")){
				info.setLat(j1.getString("lat"));
			}
			if(j1.has("products")){
				info.setProducts(j1.getString("products"));
			}
			if(j1.has("create_dt")){
				info.setCreate_dt(j1.getString("create_dt"));
			}
			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return info;
	}
	

}

package com.ixtebex.alat.json;

import com.ixtebex.alat.info.FarmerShopInfo;
import com.ixtebex.alat.info.Info;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationListJson {
	static List<FarmerShopInfo> list;
	/**
	 * headIco is joined to the host with no separator, while stationUrl gets "/nong/" in front.
	 * For example, a stationUrl of "s/1" becomes host + "/nong/s/1".
	 */
	public static void readStationList(String str,List<Info> list){
		Info info=new Info();
		try {
			JSONObject j=new JSONObject(str);
			JSONArray array=j.getJSONArray("result");
			for (int i = 0; i < array.length(); i++) {
				Info info1=new Info();
				JSONObject jj=array.getJSONObject(i);
				String stationName=jj.optString("stationName");
				String headIco = jj.optString("headIco");
				String stationUrl=jj.optString("stationUrl");
				String eurl1 = "http://203.0.113.10:80"+headIco;
				String eurl2 = "http://203.0.113.10:80/nong/"+stationUrl;
				info1.setProductImg(eurl1);
				info1.setProductName(stationName);
				info1.setUrl(eurl2);
				list.add(info1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Appends one FarmerShopInfo per "data.list" entry to the caller's list and returns that same
	 * list. Keys absent from an entry leave the matching field unset.
	 */
	public static List<FarmerShopInfo> getStationList(String str,List list){
		try {
			JSONObject j=new JSONObject(str);
			JSONObject jj = j.getJSONObject("data");
			JSONArray jj1 = jj.getJSONArray("list");
			for (int i = 0; i < jj1.length(); i++) {
				JSONObject jj2 = jj1.getJSONObject(i);
				FarmerShopInfo farmerShopInfo = new FarmerShopInfo();
				if(jj2.has("id")){
				farmerShopInfo.setId(jj2.optString("id"));
				}
				if(jj2.has("name")){
					farmerShopInfo.setShopname(jj2.getString("name"));
				}
				if(jj2.has("station_pic")){
					farmerShopInfo.setShopimgshow(jj2.getString("station_pic"));
				}
				if(jj2.has("phone")){
					farmerShopInfo.setPhonenum(jj2.getString("phone"));
				}
				if(jj2.has("distance")){
					farmerShopInfo.setDistance(jj2.getString("distance"));
				}
				if(jj2.has("addr")){
					farmerShopInfo.setAddress(jj2.getString("addr"));
				}
				if(jj2.has("lat")){
					farmerShopInfo.setLatitude(jj2.getString("lat"));
				}
				if(jj2.has("lon")){
					farmerShopInfo.setLongitude(jj2.getString("lon"));
				}
				if(jj2.has("intro")){
					farmerShopInfo.setIntroduction(jj2.optString("intro"));
				}
				
				//将查询到的农技站添加到列表
				list.add(farmerShopInfo);
			}
		} catch (JSONException e) {			
			e.printStackTrace();
			// On failure the method returns null, but entries added before the error stay in the
			// caller's list.
			list = null;
		}
		return list;
	}

}

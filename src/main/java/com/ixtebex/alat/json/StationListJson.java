/*
 * Parses two station-list formats. readStationList appends Info rows from a result array and turns
 * the icon and page paths into full URLs on a fixed server. getStationList reads data.list into
 * FarmerShopInfo objects, copying only the fields present. It returns the list it was given, or
 * null when parsing fails.
 */
package com.ixtebex.alat.json;

import com.ixtebex.alat.info.FarmerShopInfo;
import com.ixtebex.alat.info.Info;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationListJson {
	static List<FarmerShopInfo> list;
	public static void readStationList(String str,List<Info> list){
		Info info=new Info();
		try {
			JSONObject json=new JSONObject(str);
			JSONArray array=json.getJSONArray("result");
			for (int i = 0; i < array.length(); i++) {
				Info info1=new Info();
				JSONObject station=array.getJSONObject(i);
				String stationName=station.optString("stationName");
				String headIco = station.optString("headIco");
				String stationUrl=station.optString("stationUrl");
				// headIco is appended directly to the host, while stationUrl follows a fixed path
				// that ends in a slash.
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
	 * The list is raw, and entries already in it stay; each new FarmerShopInfo goes after them in
	 * array order.
	 */
	public static List<FarmerShopInfo> getStationList(String str,List list){
		try {
			JSONObject json=new JSONObject(str);
			JSONObject data = json.getJSONObject("data");
			JSONArray stations = data.getJSONArray("list");
			for (int i = 0; i < stations.length(); i++) {
				JSONObject station = stations.getJSONObject(i);
				FarmerShopInfo farmerShopInfo = new FarmerShopInfo();
				// Each field is copied only when its key exists, so absent keys keep whatever
				// value a new FarmerShopInfo starts with.
				if(station.has("id")){
				farmerShopInfo.setId(station.optString("id"));
				}
				if(station.has("name")){
					// getString turns numeric values into text, so a numeric distance such as 1.5
					// is stored as "1.5".
					farmerShopInfo.setShopname(station.getString("name"));
				}
				if(station.has("station_pic")){
					farmerShopInfo.setShopimgshow(station.getString("station_pic"));
				}
				if(station.has("phone")){
					farmerShopInfo.setPhonenum(station.getString("phone"));
				}
				if(station.has("distance")){
					farmerShopInfo.setDistance(station.getString("distance"));
				}
				if(station.has("addr")){
					farmerShopInfo.setAddress(station.getString("addr"));
				}
				if(station.has("lat")){
					farmerShopInfo.setLatitude(station.getString("lat"));
				}
				if(station.has("lon")){
					farmerShopInfo.setLongitude(station.getString("lon"));
				}
				if(station.has("intro")){
					farmerShopInfo.setIntroduction(station.optString("intro"));
				}
				
				//将查询到的农技站添加到列表
				list.add(farmerShopInfo);
			}
		} catch (JSONException e) {			
			e.printStackTrace();
			// On a parse error the method returns null instead of the partly filled list, but
			// items already added remain in the caller's list object.
			list = null;
		}
		return list;
	}

}

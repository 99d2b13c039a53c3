/*
 * Reads a product list page from "result" into Info objects, starting at index mCurrentPage, with
 * a full image URL, both prices and the id.
 */
package com.ixtebex.alat.json;

import com.ixtebex.alat.info.Info;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductLsitJson {

	public static void readProductList(String result,List<Info> list,int mCurrentPage){
		Info info = new Info();
		try {
			JSONObject jsonobj = new JSONObject(result);
			JSONArray jasonarray = jsonobj.getJSONArray("result");
			for(int i = mCurrentPage;i < jasonarray.length();i++){
				info = new Info();
				JSONObject job = jasonarray.getJSONObject(i);
				String productName = job.optString("name");
				String productPrice = job.optString("price");
				String productPriceNow = job.optString("nowPrice");
				String imgUrl = job.optString("picture");
				// The base is joined with the picture path without a separator, so the path must
				// supply its own leading slash.
				imgUrl = "http://203.0.113.10:80/nong" + imgUrl;
				String id = job.optString("id");
				info.setProductImg(imgUrl);
				info.setProductName(productName);
				// "price" is stored as product info and "nowPrice" as the product price, so
				// setProductPrice receives the current price.
				info.setProductInfo(productPrice);
				info.setProductPrice(productPriceNow);
				info.setId(id);
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Turns order-list JSON into display objects. orderListRead builds one Info per order, with that
 * order's product lines wrapped in an OrderChildAdapter. orderDetailsListRead extracts only the
 * product lines of a single order. Both read the top-level "result" array and each order's
 * "orderproduct" array, using the same four product fields. A JSONException is printed and
 * swallowed, so callers only see what was appended before the failure.
 */
package com.ixtebex.alat.json;

import android.content.Context;

import com.ixtebex.alat.adapter.OrderChildAdapter;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.info.OrderChildInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderListJson {

	/**
	 * Appends one Info per order from index mCurrentPage to the end of "result", skipping earlier
	 * orders. For example, with 10 orders and mCurrentPage 8, only orders 8 and 9 are added.
	 */
	public static void orderListRead(String result, List<Info> list,
			Context context, int mCurrentPage) {
		try{
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("result");
			for (int i = mCurrentPage; i < jsonArray.length(); i++) {
		
				List<OrderChildInfo> orderChild = new ArrayList<OrderChildInfo>();
				Info info = new Info();
				JSONObject orderJson = jsonArray.getJSONObject(i);
				String id = orderJson.optString("id");
				String time = orderJson.optString("createdate");
				String integral = orderJson.optString("score");
				String oderStatus = orderJson.optString("statu");
				String totalPrice = orderJson.optString("amount");
				String fee = orderJson.optString("fee");
				String expressname = orderJson.optString("expressname");
				String ordership = orderJson.optString("ordership");
				// Unlike optString, getJSONArray throws when "orderproduct" is missing. The catch
				// then ends the whole loop, and orders added earlier stay in list.
				JSONArray jsonArrayChild = orderJson
						.getJSONArray("orderproduct");
				for (int j = 0; j < jsonArrayChild.length(); j++) {
					OrderChildInfo orderChildInfo = new OrderChildInfo();
					JSONObject orderChildJson = jsonArrayChild.getJSONObject(j);
					String orderImg = orderChildJson.optString("picture");
					String orderName = orderChildJson.optString("productname");
					String orderCount = orderChildJson
							.optString("productnumber");
					String orderPrice = orderChildJson
							.optString("productprice");
					orderChildInfo.setOrderChildImg(orderImg);
					orderChildInfo.setOrderChildName(orderName);
					orderChildInfo.setOrderChildCount(orderCount);
					orderChildInfo.setOrderChildPrice(orderPrice);
					orderChild.add(orderChildInfo);
				}
				// Each order gets its own adapter over its own product list, so every order row
				// can show its own nested product rows.
				OrderChildAdapter orderChildAapter = new OrderChildAdapter(
						context, orderChild);
				// Code, time, score and total are stored with Chinese label prefixes, while fee,
				// shipping, express name and status are stored raw.
				info.setOderCode("订单号" + id);
				info.setOderTime("时间：" + time);
				info.setOderIntegral("积分" + integral);
				info.setOderPrice("合计" + totalPrice);
				info.setFee(fee);
				info.setOrdership(ordership);
				info.setExpressname(expressname);
				info.setOderStatus(oderStatus);
				info.setChildAdapter(orderChildAapter);
				list.add(info);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the product lines of the order at index position in "result" to list; a position out of
	 * range throws JSONException and is only logged.
	 */
	public static void orderDetailsListRead(String result,
			List<OrderChildInfo> list, int position) {
		
		OrderChildInfo orderChildInfo = new OrderChildInfo();
		try {
			JSONObject totalobj = new JSONObject(result);
			JSONArray totalArray = totalobj.getJSONArray("result");
			List<OrderChildInfo> orderChild = new ArrayList<OrderChildInfo>();
			JSONArray jsonArrayChild = totalArray.getJSONObject(position)
					.getJSONArray("orderproduct");
			for (int j = 0; j < jsonArrayChild.length(); j++) {
				orderChildInfo = new OrderChildInfo();
				JSONObject orderChildJson = jsonArrayChild.getJSONObject(j);
				String orderImg = orderChildJson.optString("picture");
				String orderName = orderChildJson.optString("productname");
				String orderCount = orderChildJson.optString("productnumber");
				String orderPrice = orderChildJson.optString("productprice");
				orderChildInfo.setOrderChildImg(orderImg);
				orderChildInfo.setOrderChildName(orderName);
				orderChildInfo.setOrderChildCount(orderCount);
				orderChildInfo.setOrderChildPrice(orderPrice);
				orderChild.add(orderChildInfo);
			}
			// Products are collected in a local list and added in one step, so a failure part-way
			// through adds none of this order's products.
			list.addAll(orderChild);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
}

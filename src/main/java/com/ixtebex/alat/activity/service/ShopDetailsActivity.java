/*
 * Shows a service station's details, passed in through intent extras, and fills a grid with the
 * station's products fetched from the server. init binds the views and writes the extras into
 * them. It sets up full-size image viewing, then posts station_id to
 * DBConfig.GET_STATION_INFO_BYID. A status of "1" parses the nested "products" JSON into mList and
 * gives it to a ShopDetailsAdapter, "-1" shows a toast, and "0" clears the stored login fields and
 * opens CustomDialog. btnClick handles back, map and dial actions by view id, reading coordinates
 * and the phone number from the launch intent kept in the intent field.
 */
package com.ixtebex.alat.activity.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.search.FarmerShopMap;
import com.ixtebex.alat.adapter.ShopDetailsAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.info.ServiceInfo;
import com.ixtebex.alat.json.ProductsMessageJson;
import com.ixtebex.alat.view.CustomDialog;
import com.ixtebex.alat.view.ImgView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailsActivity extends Activity {

	private TextView mShopDertailsTitle, mShopDertailsName,
			mShopDertailsLocation, mShopDertailsTel;
	private ImageView mShopDertailsImg;
	private GridView mShopDertailsGridView;
	private ShopDetailsAdapter shopDetailsAdapter;
	private LinearLayout mLayoutLocation, mLayoutTel;
	/**
	 * The launch intent is kept so btnClick can read the lat, lng and phoneNum extras long after
	 * onCreate.
	 */
	private Intent intent;
	private String mId, mTitle, mImg, mDes,mTel,mLocation;
	/**
	 * Replaced by the list the product parser returns once a successful response arrives.
	 */
	List<ServiceInfo> mList;
	private TextView mTvFarmerDes; //服务站介绍
	private TextView mShopPhone;// 电话号码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_details);
		intent = getIntent();
		init();
	}

	private void init() {
		mTvFarmerDes = (TextView) findViewById(R.id.tv_farmer_des);
		mShopDertailsTitle = (TextView) findViewById(R.id.shop_details_title);
		mShopDertailsImg = (ImageView) findViewById(R.id.shop_details_picture);
		mShopDertailsName = (TextView) findViewById(R.id.shop_details_name);
		mShopDertailsLocation = (TextView) findViewById(R.id.shop_location);
		mShopDertailsTel = (TextView) findViewById(R.id.shop_tel);
		mShopDertailsGridView = (GridView) findViewById(R.id.shop_details_gridview);
		mLayoutLocation = (LinearLayout) findViewById(R.id.location);
		mLayoutTel = (LinearLayout) findViewById(R.id.tel);
		mShopPhone = (TextView) findViewById(R.id.tv_farmer_phone);

		/**
		 * 防止gridview点击后出现黄色选中框
		 */
		mShopDertailsGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mShopDertailsGridView.setFocusable(false);

		mList = new ArrayList<ServiceInfo>();
		mId = intent.getStringExtra("id");
		mTitle = intent.getStringExtra("Shopname");
		mImg = intent.getStringExtra("imageView");
		mDes = intent.getStringExtra("des");
		mShopDertailsTitle.setText(mTitle);

		// The picture is requested only for a non-null, non-empty path, which is appended to a
		// fixed image host prefix; the click listener below is attached either way.
		if (mImg != null && !"".equals(mImg)) {
			BitmapUtils bitmapUtils = new BitmapUtils(ShopDetailsActivity.this);
			bitmapUtils.display(mShopDertailsImg, "http://img.example" + mImg);
		}
		mShopPhone.setText(intent.getStringExtra("phoneNum"));// 电话
		mShopDertailsName.setText(mTitle);
		mTvFarmerDes.setText(mDes);
		mShopDertailsLocation.setText("店铺位置");

		mShopDertailsImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This local intent shadows the field and carries the full image address to
				// ImgView.
				Intent intent = new Intent(ShopDetailsActivity.this,
						ImgView.class);
				intent.putExtra("image", "http://img.example" + mImg);
				startActivity(intent);
			}
		});

		// The request is sent straight from init, so the grid stays empty until the response
		// arrives.
		RequestParams params = new RequestParams();
		params.addBodyParameter("station_id", mId);
		String url = DBConfig.GET_STATION_INFO_BYID;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject data = new JSONObject(
									responseInfo.result);
							// getString throws JSONException when "status" is missing, and the
							// catch below only prints it.
							if (data.getString("status").equals("1")) {
								// "data" holds JSON text of its own; if it is absent, optString
								// gives an empty string and the constructor throws into the same
								// catch.
								JSONObject data2 = new JSONObject(
										data.optString("data"));
								mList = ProductsMessageJson
										.getProductsMessage(mList,
												data2.optString("products"));

								shopDetailsAdapter = new ShopDetailsAdapter(
										ShopDetailsActivity.this, mList);

								mShopDertailsGridView
										.setAdapter(shopDetailsAdapter);
							} else if (data.getString("status").equals("-1")) {
								Toast.makeText(ShopDetailsActivity.this,
										"数据返回失败", Toast.LENGTH_SHORT).show();
							} else if (data.getString("status").equals("0")) {
								// Status "0" blanks uid and token, sets logid to "-1" and opens
								// CustomDialog; any status other than 1, -1 or 0 leaves the screen
								// unchanged.
								SharedPreferences sp = getSharedPreferences(
										"loginname", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("uid", "");
								editor.putString("logid", "-1");
								editor.putString("token", "");
								editor.commit();
								Intent intent = new Intent(
										ShopDetailsActivity.this,
										CustomDialog.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						Toast.makeText(getApplicationContext(), "网络错误！", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	public void btnClick(View view) {
		// Dispatches on the clicked view's id; ids other than these three do nothing.
		switch (view.getId()) {
		case R.id.shop_details_fanhui:
			finish();
			break;
			
			// 打开服务站位置地图
		case R.id.location:
			Intent it = new Intent(ShopDetailsActivity.this,
					FarmerShopMap.class);
			String lat = intent.getStringExtra("lat");
			String lon = intent.getStringExtra("lng");
			// Coordinates are forwarded only when neither is empty or the literal text "null"; for
			// example, lat "30.5" with lng "null" shows the toast instead of the map.
			if (!"".equals(lat) && !"null".equals(lat) && !"".equals(lon)
					&& !"null".equals(lon)) {
				it.putExtra("lat", intent.getStringExtra("lat"));
				it.putExtra("lng", intent.getStringExtra("lng"));
				startActivity(it);
			} else {
				Toast.makeText(this, "暂时没有此服务站位置信息", Toast.LENGTH_SHORT)
						.show();
			}
			
			break;

		// 电话拨号器
		case R.id.tel:
			Intent iit = new Intent();
			// The dial action opens the dialer with the number filled in but does not place the
			// call.
			iit.setAction("android.intent.action.DIAL");
			iit.setData(Uri.parse("tel:" + intent.getStringExtra("phoneNum")));
			startActivity(iit);
			break;
		}
	}
	@Override
	public void onPause() {
		// Reports the pause to StatService before the activity itself pauses; onResume reports
		// after resuming.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}

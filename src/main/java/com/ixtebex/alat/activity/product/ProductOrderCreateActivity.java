/*
 * Builds an order for one product. The product details come from the launching intent, and
 * shipping methods and saved consignee addresses are fetched over HTTP. The spinner callback
 * recomputes the total and freight each time a shipping method is chosen, and a list click records
 * the delivery address; pay() reads those shared fields and posts the order. The reply comes back
 * through handler2. Every server reply is dispatched on status: "1" is success, "-1" shows the
 * server's info text, and "0" wipes the stored login fields and opens CustomDialog.
 */
package com.ixtebex.alat.activity.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
import com.ixtebex.alat.activity.information.MyOrderDetailsActivity;
import com.ixtebex.alat.activity.information.personaldata.AddConsigneeAddressActivity;
import com.ixtebex.alat.adapter.ConsigneeAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.utils.UtilsPost;
import com.ixtebex.alat.view.CustomDialog;
import com.ixtebex.alat.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductOrderCreateActivity extends Activity implements
		OnClickListener {
	private ImageView imageView;
	private TextView productName;
	private TextView productCount;
	private TextView productPrice;
	private TextView buyPrice;
	private TextView buyText;
	private RadioGroup buygroup;
	private CustomListView customListView;
	private Spinner spinner;
	private String username;
	private String name;
	private String count;
	private String id;
	/**
	 * Product price as passed in the intent; it is shown as is, added once into the total and sent
	 * as goods_price.
	 */
	private float price;
	private String result;
	private List<Info> list;
	private List<Info> mailList;
	/**
	 * Order total as text; set only in the spinner selection callback, which also sets express, so
	 * pay() never reaches submission with this still unset.
	 */
	private String priceBuy;
	ArrayAdapter _Adapter;
	private ConsigneeAdapter adapter;
	/**
	 * Freight for the selected method: base fee plus any overweight surcharge, sent as
	 * express_fee.
	 */
	private Double expressFee = 0.0;//运费
	/**
	 * Per-item weight from the intent; multiplied by the numeric value of count to get the
	 * shipment weight.
	 */
	private Double kilo = 0.0;//单件商品的重量(公斤)
	/**
	 * Id of the clicked consignee address; pay() refuses to submit while it is empty.
	 */
	private String addressId = "";
	/**
	 * Id of the selected shipping method; empty blocks submission in pay().
	 */
	private String express = "";
	private String uid = "";
	private String token = "";
	/**
	 * Spinner labels, appended in the same order as mailList so a spinner position indexes both
	 * lists.
	 */
	private ArrayList<String> list_mail = new ArrayList<String>();

	/**
	 * Receives the order-creation reply posted by UtilsPost.doPost: what 1 carries the response
	 * body as msg.obj, and what -1 is reported as a network error.
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					// On success the returned order_id opens MyOrderDetailsActivity; this screen
					// stays on the back stack.
					if (obj.getString("status").equals("1")) {

						Toast.makeText(ProductOrderCreateActivity.this,
								"创建订单成功", Toast.LENGTH_SHORT).show();

						Intent i = new Intent(ProductOrderCreateActivity.this,
								MyOrderDetailsActivity.class);
						i.putExtra("id", obj.getString("order_id"));

						startActivity(i);
					} else if (obj.getString("status").equals("-1")) {

						Toast.makeText(ProductOrderCreateActivity.this,
								obj.getString("info"), Toast.LENGTH_SHORT)
								.show();
					} else if (obj.getString("status").equals("0")) {

						Toast.makeText(ProductOrderCreateActivity.this,
								"登陆过期！", Toast.LENGTH_SHORT).show();
						
						// Status "0" clears every stored login field (logid becomes "-1") so other
						// screens treat the user as logged out, then shows the login dialog.
						SharedPreferences sp = ProductOrderCreateActivity.this.getSharedPreferences(
								"loginname", Context.MODE_PRIVATE);
						
						Editor editor = sp.edit();
						editor.putString("uid", "");
						editor.putString("logid", "-1");
						editor.putString("token", "");
						editor.putString("username", "");
						editor.putString("user_header_pic", "");
						editor.putString("user_type", "");
						editor.commit();
						
						Intent intent = new Intent(
								ProductOrderCreateActivity.this,
								CustomDialog.class);
						
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "网络错误！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:
				Toast.makeText(ProductOrderCreateActivity.this, "网络错误！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_order);
		imageView = (ImageView) findViewById(R.id.product_info_img);
		productName = (TextView) findViewById(R.id.product_info_name);
		productCount = (TextView) findViewById(R.id.product_info_number);
		productPrice = (TextView) findViewById(R.id.product_info_price);
		buyPrice = (TextView) findViewById(R.id.buy_price);
		buyText = (TextView) findViewById(R.id.buy_text);
		customListView = (CustomListView) findViewById(R.id.buy_address_list);
		spinner = (Spinner) findViewById(R.id.create_mail);
		
		/*
		 * 监听选中事件
		 */
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 is valid for mailList because list_mail and mailList are filled together,
				// one entry each per method.
				express = mailList.get(arg2).getId();
				Double basefee = mailList.get(arg2).getMail_price();
				Double free_kilo = mailList.get(arg2).getFree_kilo();
				Double add_fee_kilo = mailList.get(arg2).getAdd_fee_kilo();
				Double kiloprice = 0.0;
				
				// Example: price 20, basefee 10, free_kilo 2, add_fee_kilo 5, kilo 1.5, count "2":
				// weight 3 exceeds 2, so allnum = 30 + (3 − 2) × 5 = 35, priceBuy "35.0",
				// expressFee 15.
				Double allnum = price + basefee;
				expressFee = basefee;
				// count is reparsed on every selection; a non-numeric count throws
				// NumberFormatException here.
				if (kilo * Double.parseDouble(count) <= free_kilo) {
					// The Double passes through Float only to produce the display and request
					// string.
					priceBuy = "" + Float.parseFloat(allnum.toString());
                    buyPrice.setText("合计：" + priceBuy);
				}else {
					allnum = allnum + ((kilo * Double.parseDouble(count)) - free_kilo) * add_fee_kilo;
                    priceBuy = "" + Float.parseFloat(allnum.toString());
					buyPrice.setText("合计：" + priceBuy);
					expressFee = expressFee + ((kilo * Double.parseDouble(count)) - free_kilo)*add_fee_kilo;
				}
				// The hint is refreshed with the per-kilo rate of whichever method is now
				// selected.
				buyText.setText("超出标准重量，将对超出部门收取" + mailList.get(arg2).getAdd_fee_kilo() + "元/公斤的费用");
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		// Both lists must exist before getMail() and getOrderAddr() run, since their callbacks
		// append to them.
		list = new ArrayList<Info>();
		mailList = new ArrayList<Info>();

		_Adapter = new ArrayAdapter(this, R.layout.mail_item, list_mail);
		spinner.setAdapter(_Adapter);

		adapter = new ConsigneeAdapter(this, list);

		customListView.setAdapter(adapter);
		customListView.setOnItemClickListener(itemClickListener);
		username = this.getSharedPreferences("loginname", Context.MODE_PRIVATE)
				.getString("userName", null);

		// Requires extras url, name, count, id, price (float) and kilo (double); without extras,
		// bundle is null and onCreate fails here.
		Bundle bundle = this.getIntent().getExtras();

		String url = bundle.getString("url");
		name = bundle.getString("name");
		count = bundle.getString("count");
		id = bundle.getString("id");
		price = bundle.getFloat("price");
		kilo = bundle.getDouble("kilo");

		productName.setText(name);
		productCount.setText("数量：" + count);
		productPrice.setText("价格：" + price);
		// Until a shipping method is selected, the displayed total is the bare product price.
		buyPrice.setText("合计：" + price);

		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.display(imageView, url);
		// Both requests are asynchronous, and their responses may arrive in either order.
		getMail();
		getOrderAddr();
		
		findViewById(R.id.btn_modification_address).setOnClickListener(this);
	}

	/**
	 * Posts to DBConfig.MAIL with no parameters and, on status "1", turns data.list into Info
	 * entries for mailList and matching spinner labels.
	 */
	private void getMail() {
		String url = DBConfig.MAIL;

		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(
									responseInfo.result);
							Log.i("mail_list", object.toString());
							if ("1".equals(object.optString("status"))) {
								JSONObject oobj = new JSONObject(object
										.getString("data"));
								JSONArray jsonarray = new JSONArray(oobj
										.getString("list"));
								for (int i = 0; i < jsonarray.length(); i++) {
									JSONObject obj = jsonarray
											.getJSONObject(i);
									Info info = new Info();
									info.setMail_name(obj.optString("name"));
									info.setMail_price(obj
											.optDouble("basic_fee", 0));
									// free_kilo and add_fee_kilo may arrive empty or as the text
									// "null"; both become 0, so with free_kilo 0 the whole weight
									// is surcharged. A missing key makes getString throw, which
									// ends the loop in the catch below.
									if (!"".equals(obj.getString("free_kilo")) && !"null".equals(obj.getString("free_kilo"))) {
											info.setFree_kilo(obj.getDouble("free_kilo"));
									}else {
										info.setFree_kilo(0.0);
									}
									if (!"".equals(obj.getString("add_fee_kilo"))  && !"null".equals(obj.getString("add_fee_kilo"))) {
										info.setAdd_fee_kilo(obj.getDouble("add_fee_kilo"));
									}else {
										info.setAdd_fee_kilo(0.0);
									}
									info.setId(obj.getString("id"));;
									list_mail.add(info.getMail_name() + "|基础运费" + info.getMail_price() + "元(" +info.getFree_kilo() + "公斤内):");
									mailList.add(info);
								}
								// Without this notification the spinner would not show the labels
								// appended above.
								_Adapter.notifyDataSetChanged();
								// The hint uses the first method's rate because the spinner starts
								// at position 0.
								if (!mailList.isEmpty()) {
									buyText.setText("超出标准重量，将对超出部门收取" + mailList.get(0).getAdd_fee_kilo() + "元/公斤的费用");
								}
							}else if (object.getString("status").equals("-1")) {

								Toast.makeText(ProductOrderCreateActivity.this,
										object.getString("info"), Toast.LENGTH_SHORT)
										.show();
							} else if (object.getString("status").equals("0")) {

								Toast.makeText(ProductOrderCreateActivity.this,
										"登录过期！", Toast.LENGTH_SHORT).show();
								
								SharedPreferences sp = ProductOrderCreateActivity.this.getSharedPreferences(
										"loginname", Context.MODE_PRIVATE);
								
								Editor editor = sp.edit();
								editor.putString("uid", "");
								editor.putString("logid", "-1");
								editor.putString("token", "");
								editor.putString("username", "");
								editor.putString("user_header_pic", "");
								editor.putString("user_type", "");
								editor.commit();
								
								Intent intent = new Intent(
										ProductOrderCreateActivity.this,
										CustomDialog.class);
								
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ProductOrderCreateActivity.this, "网络连接错误！",
								Toast.LENGTH_SHORT).show();

					}
				});
	}

	/**
	 * Handles clicks by view id: buy_back closes the screen, and buy_btn validates the selections
	 * and posts the order.
	 */
	public void pay(View v) {

		switch (v.getId()) {
		case R.id.buy_back:
			this.finish();
			break;
		case R.id.buy_btn://新建订单
			String remark = buyText.getText().toString();
			if ("".equals(express)) {
				Toast.makeText(ProductOrderCreateActivity.this,
						"请选择您的配送方式！", Toast.LENGTH_SHORT).show();
				break;
			}
			if ("".equals(addressId)) {
				Toast.makeText(ProductOrderCreateActivity.this,
						"请选择您的配送地址！", Toast.LENGTH_SHORT).show();
				break;
			}
			String url3 = DBConfig.TAKE_ORDER;
			SharedPreferences preferences = getSharedPreferences("loginname",
					Context.MODE_PRIVATE);
			// Credentials are reread at submit time, so a session cleared elsewhere sends empty
			// uid and token.
			token = preferences.getString("token", "");
			uid = preferences.getString("uid", "");

			RequestParams params = new RequestParams();

			params.addBodyParameter("uid", uid);
			params.addBodyParameter("token", token);
			params.addBodyParameter("goods_addr_id", addressId);
			// amount is the total string computed by the spinner callback, not recalculated here.
			params.addBodyParameter("amount", priceBuy);
			params.addBodyParameter("goods_pay_type", "1");
			params.addBodyParameter("mod_addr", "");
			params.addBodyParameter("mod_name", "");
			params.addBodyParameter("mod_phone", "");
			params.addBodyParameter("goods_id", id);
			params.addBodyParameter("express_id", express);
			// expressFee is a Double; it passes through Float to match the format of priceBuy.
			params.addBodyParameter("express_fee", (Float.parseFloat(expressFee.toString()) + ""));
			params.addBodyParameter("goods_count", count);
			params.addBodyParameter("goods_price", price + "");
			
			// The reply is handled asynchronously by handler2.
			UtilsPost.doPost(url3, params, handler2);
			break;
		default:
			break;
		}
	}

	RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

		// RadioGroup中的RadioButton改变时响应的操作
		public void onCheckedChanged(RadioGroup arg0, int checkId) {
		}
	};

	// 点击List item的事件
	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// position indexes list directly, the same list the ConsigneeAdapter displays.
			final Info info = list.get(position);

			Log.i("position", "*********" + position);
			addressId = info.getId();
			Log.i("addressid", "*********" + addressId);
		}
	};
	
	/**
	 * Returning to this screen, for example after adding an address, reloads the address list;
	 * clearing first keeps entries from being duplicated. addressId keeps its earlier value.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		list.clear();
		adapter.notifyDataSetChanged();
		getOrderAddr();
	}

	/*
	 * 订单的收货地址
	 */
	private void getOrderAddr() {
		// Posts the stored token and uid and appends each returned address to list; on status "0"
		// it shows the server's info and clears the login like the other handlers.
		HttpUtils http = new HttpUtils();

		SharedPreferences spread = getSharedPreferences("loginname",
				Context.MODE_PRIVATE);
		uid = spread.getString("uid", "");
		token = spread.getString("token", "");

		String getUrl = DBConfig.GET_ORDER_ADDR;
		RequestParams params = new RequestParams();

		params.addBodyParameter("token", token);
		params.addBodyParameter("uid", uid);

		http.send(HttpRequest.HttpMethod.POST, getUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject obj;
						try {
							obj = new JSONObject(responseInfo.result);
							// A missing status key throws JSONException, which is reported as a
							// data error below.
							if (obj.getString("status").equals("1")) {

								JSONObject oobj = new JSONObject(obj
										.getString("data"));
								JSONArray array = new JSONArray(oobj
										.getString("list"));

								for (int i = 0; i < array.length(); i++) {
									Info info = new Info();
									JSONObject objects = array.getJSONObject(i);
									// optString yields an empty string for absent fields, so
									// incomplete addresses still produce a row.
									String name = objects
											.optString("receive_name");
									String mobile = objects.optString("mobile");
									String phone = objects.optString("phone");
									String province = objects
											.optString("province");
									String city = objects.optString("city");
									String region = objects.optString("region");
									String address = objects.optString("addr");
									String zip = objects.optString("zip");
									String id = objects.optString("id");

									info.setConsigneeName(name);
									info.setConsigneemobile(mobile);
									info.setConsigneePhone(phone);
									info.setConsigneeProvince(province);
									info.setConsigneeCity(city);
									info.setConsigneeRegion(region);
									info.setConsigneeAddress(address);
									info.setConsigneeZip(zip);
									info.setId(id);
									list.add(info);
								}
								adapter.notifyDataSetChanged();
							} else if (obj.getString("status").equals("-1")) {

								Toast.makeText(ProductOrderCreateActivity.this,
										obj.getString("info"), Toast.LENGTH_SHORT)
										.show();
							} else if (obj.getString("status").equals("0")) {

								Toast.makeText(ProductOrderCreateActivity.this,
										obj.getString("info"), Toast.LENGTH_SHORT)
										.show();
								
								SharedPreferences sp = ProductOrderCreateActivity.this.getSharedPreferences(
										"loginname", Context.MODE_PRIVATE);
							
								Editor editor = sp.edit();
								editor.putString("uid", "");
								editor.putString("logid", "-1");
								editor.putString("token", "");
								editor.putString("username", "");
								editor.putString("user_header_pic", "");
								editor.putString("user_type", "");
								editor.commit();
		
								Intent intent = new Intent(ProductOrderCreateActivity.this,
										CustomDialog.class);
								
								startActivity(intent);

							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ProductOrderCreateActivity.this,
									"数据异常！", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ProductOrderCreateActivity.this, "网络错误！",
								Toast.LENGTH_LONG).show();
					}
				});

	}

	
	/**
	 * Opens the address-entry screen; when the user comes back, onRestart reloads the addresses.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_modification_address:
			Intent intent = new Intent(
					ProductOrderCreateActivity.this,
					AddConsigneeAddressActivity.class);
			startActivity(intent);
			break;


		}
	}
	
	/**
	 * StatService pause and resume calls are paired so the analytics session for this screen is
	 * timed.
	 */
	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	} 
	
}

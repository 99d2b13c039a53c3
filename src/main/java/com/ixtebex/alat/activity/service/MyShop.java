/*
 * Lists the products of one shop and lets the owner add, edit or delete them. onCreate fills mList
 * from the products string handed in by the Intent. Either pull direction reloads the list from
 * the station-info endpoint through getdata. Tapping a row opens a dialog: its edit choice starts
 * MyShopCommodity with the product's fields, and its delete choice posts to the server and drops
 * the row on success. mList, mAdapter and mInfo are shared by these paths. The uid and token are
 * read from the loginname preferences each time a request is built, and a server status of 0
 * blanks them.
 */
package com.ixtebex.alat.activity.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.adapter.PictureAskAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.info.ServiceInfo;
import com.ixtebex.alat.json.ProductsMessageJson;
import com.ixtebex.alat.json.StationStateJson;
import com.ixtebex.alat.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyShop extends Activity {
	/**
	 * id and name identify the shop and are passed on to MyShopCommodity; products is the raw
	 * product data taken from the Intent.
	 */
	private String id, name,products;
	/**
	 * page only decides whether getdata clears the list first, and both refresh handlers set it to
	 * 1.
	 */
	private int page = 1;
	private PictureAskAdapter mAdapter;
	private List<ServiceInfo> mList;
	private PullToRefreshListView myRefreshListview;
	private ListView mListView;
	/**
	 * Item chosen in the latest dialog; the edit and delete handlers read it when they are tapped,
	 * some time after the dialog was opened.
	 */
	private ServiceInfo mInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_shop);
		myRefreshListview = (PullToRefreshListView) findViewById(R.id.shop_list);
		mListView = myRefreshListview.getRefreshableView();
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		products=intent.getStringExtra("products");
		mList = new ArrayList<ServiceInfo>();
		mAdapter = new PictureAskAdapter(MyShop.this, mList);
		mListView.setAdapter(mAdapter);
		// The items parsed from the Intent are shown straight away; no request is made until the
		// user pulls the list.
		mList=ProductsMessageJson.getProductsMessage(mList, products);
		mAdapter.notifyDataSetChanged();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("xiaoma",(position-1+"===========i"));
				// The click position is lowered by one before indexing mList, so position 1 opens
				// the dialog for the first item.
				showEditDeleteDialog(position-1);
			}
		});

		// Both pull directions post the same uid and token to GET_STATION_INFO with page set to 1,
		// so either one empties and reloads the whole list rather than adding a further page.
		myRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
		myRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				SharedPreferences preferences = getSharedPreferences("loginname",
						Context.MODE_PRIVATE);
				// Missing preferences give an empty uid and token, which are still sent.
				String uid = preferences.getString("uid", "");
				String token = preferences.getString("token", "");
				RequestParams params = new RequestParams();
				params.addBodyParameter("token", token);
				params.addBodyParameter("uid", uid);

				String url3 = DBConfig.GET_STATION_INFO;
				page = 1;
				getdata(params, url3);
			}
			
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				SharedPreferences preferences = getSharedPreferences("loginname",
						Context.MODE_PRIVATE);
				String uid = preferences.getString("uid", "");
				String token = preferences.getString("token", "");
				RequestParams params = new RequestParams();
				params.addBodyParameter("token", token);
				params.addBodyParameter("uid", uid);

				String url3 = DBConfig.GET_STATION_INFO;
				page = 1;
				getdata(params, url3);
			}
			
			
		});

	}

	/**
	 * Handles the back and add buttons; add opens MyShopCommodity in add mode, carrying the shop
	 * id and name.
	 */
	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.shop_back:
			finish();
			break;

		case R.id.shop_add:
			Intent intent = new Intent(this, MyShopCommodity.class);
			intent.putExtra("mark", "add");
			intent.putExtra("id", id);
			intent.putExtra("shopName", name);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 显示修改、删除选项对话框
	private void showEditDeleteDialog(int position) {
		// position must be a valid mList index, and mInfo is overwritten each time the dialog
		// opens.
		mInfo=mList.get(position);
		final SharedPreferences spread = MyShop.this.getSharedPreferences(
				"loginname", Context.MODE_PRIVATE);
		final String uid = spread.getString("uid", "");
		final String token = spread.getString("token", "");
		View layout = LayoutInflater.from(this)
				.inflate(R.layout.select_pop, null);
		TextView update = (TextView) layout.findViewById(R.id.select_photo);
		TextView del = (TextView) layout.findViewById(R.id.take);
		update.setText("修改");
		del.setText("删除");
		// The custom layout is set after show(), and its three views serve as edit, delete and
		// cancel.
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(layout);
		layout.findViewById(R.id.select_photo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyShop.this,
								MyShopCommodity.class);
						// Update mode gets the shop's id and name plus each field of the chosen
						// product, including the five picture entries.
						intent.putExtra("mark", "update");
						intent.putExtra("id", id);
						intent.putExtra("shopName", name);
						intent.putExtra("pro_id", mInfo.getPro_id());
						intent.putExtra("name", mInfo.getPro_name());
						intent.putExtra("intro", mInfo.getPro_intro());
						intent.putExtra("price", mInfo.getPro_price());
						intent.putExtra("pic1", mInfo.getPro_pic1());
						intent.putExtra("pic2", mInfo.getPro_pic2());
						intent.putExtra("pic3", mInfo.getPro_pic3());
						intent.putExtra("pic4", mInfo.getPro_pic4());
						intent.putExtra("pic5", mInfo.getPro_pic5());
						startActivity(intent);
						dialog.dismiss();
					}
				});

		layout.findViewById(R.id.take).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						RequestParams params = new RequestParams();
						params.addBodyParameter("uid", uid);
						params.addBodyParameter("token", token);
						// Only pro_id identifies the item. Once the server has deleted it,
						// the row is taken out of mList before the list is redrawn.
						params.addBodyParameter("id", mInfo.getPro_id());

						HttpUtils http = new HttpUtils();
						http.send(HttpRequest.HttpMethod.POST,
								DBConfig.DELETE_GOOD, params,
								new RequestCallBack<String>() {
									@Override
									public void onSuccess(ResponseInfo<String> info) {

										try {
											JSONObject strResult = new JSONObject(
													info.result);
											// Status 1 removes the item. Status 0 blanks uid and
											// token, sets logid to -1 and starts CustomDialog. Any
											// other status only shows the server's message. After
											// any of these three branches the list is redrawn and
											// the dialog closed.
											if ("1".equals(strResult
													.optString("status"))) {
												mList.remove(mInfo);
												Toast.makeText(MyShop.this,
														strResult.optString("info"),
														Toast.LENGTH_SHORT)
														.show();
											} else if (strResult.getString(
													"status").equals("0")) {
												// 提示用户登录 再重新登陆
												final SharedPreferences sp = getSharedPreferences(
														"loginname",
														MODE_PRIVATE);
												SharedPreferences.Editor editor = sp
														.edit();
												editor.putString("uid", "");
												editor.putString("logid", "-1");
												editor.putString("token", "");
												editor.commit();
												Intent intent = new Intent(
														MyShop.this,
														CustomDialog.class);
												startActivity(intent);
											} else {
												Toast.makeText(MyShop.this,
														strResult.optString("info"),
														Toast.LENGTH_SHORT)
														.show();
											}
											mAdapter.notifyDataSetChanged();
											dialog.cancel();

										} catch (JSONException e) {
											e.printStackTrace();
										}

									}

									@Override
									public void onFailure(HttpException arg0,
											String arg1) {
										// A network failure keeps the item and only closes the
										// dialog.
										Toast.makeText(MyShop.this, "网路错误",
												Toast.LENGTH_SHORT).show();
										mAdapter.notifyDataSetChanged();
										dialog.cancel();
									}
								});
					}

				});

		layout.findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});

	}


	// 初始化页面信息
	public void getdata(RequestParams params, String url) {
		// With page 1 the list is emptied (and the adapter told) before the request is sent, so it
		// stays empty while the reply is pending or if the request fails.
		if (page == 1) {
			mList.clear();
			mAdapter.notifyDataSetChanged();
		}

		// On status 1 the reply is parsed as a station record, and its products are added to mList
		// only when its checked field is "1". Status 0 shows the message and clears the stored
		// login before starting CustomDialog. Status 2 only shows the message.
		final HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							JSONObject data = new JSONObject(info.result);
							Log.i("xiaoma", data.toString());
							// A reply without a status field throws JSONException here, which is
							// caught, so the list stays as cleared and the refresh still
							// completes.
							if (data.getString("status").equals("1")) {
								ServiceInfo serviceInfo = new ServiceInfo();
								// The reply is read into a ServiceInfo, and its products string is
								// parsed by the same routine onCreate uses for the Intent data.
								serviceInfo = StationStateJson.readStation(
										data.toString(), serviceInfo);
								String checked = serviceInfo.getChecked();
								if ("1".equals(checked)) {// 1为审核通过
									mList=ProductsMessageJson.getProductsMessage(mList, serviceInfo.getProducts());
									mAdapter.notifyDataSetChanged();
								}
							} else if (data.getString("status").equals("0")) {
								// uid出错 重新登录
								Toast.makeText(MyShop.this,
										data.getString("info"),
										Toast.LENGTH_SHORT).show();
								// 提示用户登录 再重新登陆
								final SharedPreferences sp = getSharedPreferences(
										"loginname", MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("uid", "");
								editor.putString("logid", "-1");
								editor.putString("token", "");
								editor.commit();
								Intent intent = new Intent(MyShop.this,
										CustomDialog.class);
								startActivity(intent);
							} else if (data.getString("status").equals("2")) {
								Toast.makeText(MyShop.this,
										data.getString("info"),
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Every answer, and a failed request below, ends the pull indicator.
						myRefreshListview
								.onRefreshComplete();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getApplicationContext(), "网络错误",
								Toast.LENGTH_SHORT).show();
						myRefreshListview.onRefreshComplete();
					}
				});
	}


	public void onPause() {
		// Statistics are paused before the superclass call and resumed after it, so the two calls
		// mirror each other.
		StatService.onPause(this);
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

}

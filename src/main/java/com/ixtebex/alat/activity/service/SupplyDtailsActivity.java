/*
 * Shows one supply post. The title comes from the "title" extra, and the author, date and HTML
 * content are fetched by posting the "id" extra to DBConfig.NEEDSUPPLY_DETAIL. onCreate has to run
 * init before setting the title, and has to set id before getData, because getData reads the field
 * when it builds the request. The response status decides whether to fill the views, show the
 * server's "info" message, or clear the stored login data and open CustomDialog.
 */
package com.ixtebex.alat.activity.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.json.NeedSupplyDetailsJson;
import com.ixtebex.alat.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SupplyDtailsActivity extends Activity {
	private TextView title, name, time, content;
	/**
	 * Starts empty and is replaced by the intent extra before getData sends it.
	 */
	private String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supply_dtails);

		// The views must be bound before the title is set two lines below.
		init();
		Intent intent = getIntent();
		id = intent.getStringExtra("id");

		String supTitle = intent.getStringExtra("title");
		title.setText(supTitle);
		getData();
	}

	private void init() {
		title = (TextView) findViewById(R.id.supply_details_title);
		name = (TextView) findViewById(R.id.supply_details_name);
		time = (TextView) findViewById(R.id.supply_details_time);
		content = (TextView) findViewById(R.id.supply_details_content);
	}

	public void btnClick(View view) {
		this.finish();
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String data = (String) msg.obj;
			NeedSupplyDetailsJson.needSupplyJson(data,name,time,content);
			
		}
	};

	/** 求购信息详情数据请求 */
	private void getData() {
		HttpUtils http = new HttpUtils();
		String getUrl = DBConfig.NEEDSUPPLY_DETAIL;
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		http.send(HttpRequest.HttpMethod.POST, getUrl, params,
				new RequestCallBack<String>() {
					// The start and progress callbacks are empty; nothing is shown while the
					// request runs.
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							Log.i("SupplyDtailsActivity", obj.toString());
							// Only status "1" fills the views; other statuses are handled below,
							// and a missing status throws into the catch.
							if (obj.getString("status").equals("1")) {
								JSONObject object = new JSONObject(
										obj.getString("data"));

								String postName = object.optString("author");
								String postContent = object.optString("content");
								String suptime = object
										.optString("create_dt");
								// 只保留日期部分
								if (suptime.length() > 10) {
										suptime = suptime.substring(0, 10);
								}
								name.setText("作者："+postName);
								time.setText("时间："+suptime);
								// The content is rendered as HTML; with a null image getter and
								// tag handler, images appear as placeholders and unknown tags are
								// dropped.
								content.setText(Html.fromHtml(postContent, null,
										null));
							} else if (obj.getString("status").equals("-1")) {
								// Status "-1" shows the server's own message from "info".
								Toast.makeText(SupplyDtailsActivity.this,
										obj.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else if (obj.getString("status").equals("0")) {
								Toast.makeText(SupplyDtailsActivity.this,
										"登录过期！", Toast.LENGTH_SHORT).show();
								// Clears more than ShopDetailsActivity does on an expired login:
								// username, header picture and user type are blanked too.
								SharedPreferences sp = getSharedPreferences("loginname",
										Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("uid", "");
								editor.putString("logid", "-1");
								editor.putString("token", "");
								editor.putString("username","");
								editor.putString("user_header_pic","");
								editor.putString("user_type","");
								editor.commit();
								Intent intent = new Intent(SupplyDtailsActivity.this, CustomDialog.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Any JSON problem, including a malformed body, ends in a long toast
							// after the stack trace.
							Toast.makeText(SupplyDtailsActivity.this,"数据异常！", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(SupplyDtailsActivity.this, "网络错误！",
								Toast.LENGTH_LONG).show();
					}
				});
	}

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

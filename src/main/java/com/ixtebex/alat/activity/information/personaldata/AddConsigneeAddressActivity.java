/*
 * Collects a new delivery address from eight text fields and posts it, with the stored uid and
 * token, to the add-order-address endpoint. btnClick handles the back button and the submit
 * button. On submit, it reads every field, stops at the first empty one with a toast, builds
 * params, and calls commitInfo. commitInfo sends whatever params currently holds, so it must come
 * after the step that builds them. The response's status either closes the screen, shows the
 * server message, or clears the stored login and opens CustomDialog.
 */
package com.ixtebex.alat.activity.information.personaldata;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.ixtebex.alat.view.CustomDialog;

import org.json.JSONObject;

/**
 * Description: 新增收货人地址Activity
 */
public class AddConsigneeAddressActivity extends Activity {
	private EditText consigneeName, consigneeMobile, consigneePhone,
			consigneeAddress, consigneeZip;
	/**
	 * Snapshot of the field texts, refreshed on each submit press.
	 */
	private String name, mobile, phone, address, zip;
	/**
	 * Shared between btnClick, which fills it, and commitInfo, which sends it.
	 */
	private RequestParams params;
	private EditText edit_consignee_province;
	private EditText edit_consignee_city;
	private EditText edit_consignee_region;
	
	private String province ="",city="",region="";
	private String uid = "";
	private String token = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_consignee_address);
		init();
	}

	private void init() {
		consigneeName = (EditText) findViewById(R.id.edit_consignee_name);
		consigneeMobile = (EditText) findViewById(R.id.edit_consignee_mobile);
		consigneePhone = (EditText) findViewById(R.id.edit_consignee_phone);
		consigneeAddress = (EditText) findViewById(R.id.edit_consignee_address);
		edit_consignee_province = (EditText)findViewById(R.id.edit_consignee_province);
		edit_consignee_city = (EditText)findViewById(R.id.edit_consignee_city);
		edit_consignee_region = (EditText)findViewById(R.id.edit_consignee_region);
		consigneeZip = (EditText) findViewById(R.id.edit_consignee_zip);

	}

	public void btnClick(View view) {
		switch (view.getId()) {
		// 返回
		case R.id.add_btn_back:
			finish();
			break;
		case R.id.add_consignee:
			name = consigneeName.getText().toString();
			mobile = consigneeMobile.getText().toString();
			phone = consigneePhone.getText().toString();
			address = consigneeAddress.getText().toString();
			province = edit_consignee_province.getText().toString();
			city = edit_consignee_city.getText().toString();
			region = edit_consignee_region.getText().toString();
			zip = consigneeZip.getText().toString();
			// The checks run in a fixed order: name, mobile, phone, address, province, city,
			// region and zip. The first empty one shows the same toast and returns, so nothing is
			// sent. Whitespace still counts as filled, so a name of " " passes.
			if (name == null || name.equals("")) {
				Toast.makeText(getApplicationContext(), "信息不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (mobile == null || mobile.equals("")) {
				Toast.makeText(getApplicationContext(), "信息不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (phone == null || phone.equals("")) {
				Toast.makeText(getApplicationContext(), "信息不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (address == null || address.equals("")) {
				Toast.makeText(getApplicationContext(), "信息不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (province.equals("")) {
				Toast.makeText(getApplicationContext(), "信息不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (city.equals("")) {
				Toast.makeText(getApplicationContext(), "信息不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (region.equals("")) {
				Toast.makeText(getApplicationContext(), "信息不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (zip == null || zip.equals("")) {
				Toast.makeText(getApplicationContext(), "信息不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// uid and token are read at submit time and default to "" when absent, so a
				// missing login still sends the request.
				SharedPreferences spread = getSharedPreferences("loginname",
						MODE_PRIVATE);
				uid = spread.getString("uid", "");
				token = spread.getString("token", "");
				
				// A fresh params object is built on each valid submit, so values from an earlier
				// attempt never carry over.
				params = new RequestParams();
				params.addBodyParameter("receive_name", name);
				params.addBodyParameter("mobile", mobile);
				params.addBodyParameter("phone", phone);
				params.addBodyParameter("addr", address);
				params.addBodyParameter("province", province);
				params.addBodyParameter("city", city);
				params.addBodyParameter("region", region);
				params.addBodyParameter("zip", zip);
				params.addBodyParameter("uid", uid);
				params.addBodyParameter("token", token);
				commitInfo();
			}
			break;
		}

	}

	/**
	 * 新增收获地址提交信息
	 */
	public void commitInfo() {
		HttpUtils http = new HttpUtils();
		String url = DBConfig.ADD_ORDER_ADDR;
		http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {

			// onLoading and onStart are left empty, so the screen shows no progress between the
			// send and the response.
			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				try {
					JSONObject obj = new JSONObject(res.result);
					// Status "1" toasts and closes the screen, and "-1" shows the server's
					// message. Any other status besides "0" produces no feedback at all.
					if(obj.getString("status").equals("1")){
						Toast.makeText(AddConsigneeAddressActivity.this, "新增配送地址成功", Toast.LENGTH_SHORT).show();
						finish();
					}else if(obj.getString("status").equals("-1")){
						Toast.makeText(AddConsigneeAddressActivity.this, obj.getString("info"), Toast.LENGTH_SHORT).show();
					}else if(obj.getString("status").equals("0")){
						Toast.makeText(AddConsigneeAddressActivity.this, "登录过期！",Toast.LENGTH_SHORT)
						.show();
						// Only uid, logid and token are reset here, and commit writes them
						// synchronously before CustomDialog opens on top of this still-open
						// screen.
						SharedPreferences sp = getSharedPreferences("loginname",
								MODE_PRIVATE);
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("uid", "");
						edit.putString("logid", "-1");
						edit.putString("token", "");
						edit.commit();
						Intent intent2 = new Intent(AddConsigneeAddressActivity.this, CustomDialog.class);
						startActivity(intent2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(AddConsigneeAddressActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
				} 
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure only toasts. The form keeps its values, so pressing submit
				// again resends them.
				Toast.makeText(AddConsigneeAddressActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
				
			}
		});
	}

	public void onPause() {
		// The StatService pause and resume calls are paired so that time on this screen is
		// recorded between them.
		StatService.onPause(this);

		super.onPause();
	}

	public void onResume() {
		super.onResume();

		StatService.onResume(this);
	}
}

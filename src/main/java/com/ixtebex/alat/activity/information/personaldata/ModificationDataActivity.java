/*
 * Edits the signed-in user's basic profile. onCreate fills the boxes and the sex spinner from the
 * intent's extras, showing the phone box but disabling it. Pressing save checks that phone, email
 * and address are non-empty. It then builds params with the name, email, address, selected sex and
 * the uid and token from the login preferences, and commitInfo posts them. The reply's status
 * decides whether the screen closes, shows the server message, or clears the stored login.
 */
package com.ixtebex.alat.activity.information.personaldata;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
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

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 修改用户资料
 * 
 */
public class ModificationDataActivity extends Activity {

	private ImageButton btn_return;

	private Button btn_preserve;

	private EditText edit_user_name;

	private EditText edit_user_number;

	private EditText edit_user_Email;

	private EditText edit_user_site;

	private Spinner edit_user_sex;
	/**
	 * Spinner choices; indexes 0 and 1 match the selection computed in onCreate.
	 */
	ArrayList<String> list;
	/**
	 * Set only by the spinner listener, and sent as the sex parameter.
	 */
	private String sex;
	/**
	 * Built in the save handler just before commitInfo, which posts it.
	 */
	RequestParams params;
	String uid = "", token = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modification_data_activity);
		// list must be filled before init, because init hands it to the spinner's adapter.
		list = new ArrayList<String>();
		list.add("男");
		list.add("女");
		init();
		Bundle bundle = this.getIntent().getExtras();
		// These locals shadow the fields; in particular this sex never reaches the sex field,
		// which only the spinner listener sets.
		String nickname, tel, email, address, sex;
		// The literal string "null" is mapped to an empty box. Each of these extras must be
		// present: a missing key gives null, and the equals call then throws NullPointerException.
		nickname = bundle.getString("nickname");
		if (nickname.equals("null")) {
			nickname = "";
		} else {
			nickname = bundle.getString("nickname");
		}
		tel = bundle.getString("tel");
		email = bundle.getString("email");
		address = bundle.getString("address");
		sex = bundle.getString("sex");
		if (tel.equals("null")) {
			tel = "";
		}
		if (email.equals("null")) {
			email = "";
		}
		if (address.equals("null")) {
			address = "";
		}
		int i = 0;
		// "女" selects index 1; anything else, including null, selects index 0.
		if ("女".equals(sex)) {
			i = 1;
		} else {
			i = 0;
		}
		edit_user_name.setText(nickname);
		edit_user_number.setText(tel);
		// The phone box is shown but cannot be edited, and its text is not sent; it must still be
		// non-empty for a save.
		edit_user_number.setEnabled(false);
		edit_user_Email.setText(email);
		edit_user_sex.setSelection(i, true);
		edit_user_site.setText(address);
	}

	/**
	 * 初始化控件
	 */
	public void init() {
		btn_return = (ImageButton) findViewById(R.id.btn_return);
		btn_preserve = (Button) findViewById(R.id.btn_preserve);
		edit_user_name = (EditText) findViewById(R.id.edit_user_name);
		edit_user_number = (EditText) findViewById(R.id.edit_user_number);
		edit_user_Email = (EditText) findViewById(R.id.edit_user_Email);
		edit_user_site = (EditText) findViewById(R.id.edit_user_site);
		edit_user_sex = (Spinner) findViewById(R.id.spinner_sex);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		edit_user_sex.setAdapter(adapter);
		edit_user_sex
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						 // Maps the position back into list, so the adapter and list must stay in
						 // the same order.
						 sex = list.get(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		
		btn_preserve.setOnClickListener(listener);
		btn_return.setOnClickListener(listener);
	}

	/**
	 * 监听器
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_return:
				ModificationDataActivity.this.finish();
				break;
			case R.id.btn_preserve:
				// The name is not checked and may be sent empty; phone, email and address must be
				// non-empty. The address box is sent under the tname key.
				String u_name = edit_user_name.getText().toString();
				String u_number = edit_user_number.getText().toString();
				String u_Email = edit_user_Email.getText().toString();
				String u_site = edit_user_site.getText().toString();
				if ((u_number == null || u_number.equals(""))
						|| (u_Email == null || u_Email.equals(""))
						|| (u_site == null || u_site.equals(""))) {
					Toast.makeText(getApplicationContext(), "信息不能为空", Toast.LENGTH_SHORT).show();
				} else {
					SharedPreferences spread = getSharedPreferences("loginname", Activity.MODE_PRIVATE);
					// Missing login values default to empty strings and are still sent.
					uid = spread.getString("uid", "");
					token = spread.getString("token", "");
					params = new RequestParams();
					params.addBodyParameter("username", u_name);
					params.addBodyParameter("email", u_Email);
					params.addBodyParameter("tname", u_site);
					params.addBodyParameter("sex", sex);
					params.addBodyParameter("uid", uid);
					params.addBodyParameter("token", token);
					commitInfo();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 提交用户信息
	 */
	public void commitInfo() {
		HttpUtils http = new HttpUtils();
		String url = DBConfig.UPDATE_USER_NFO;
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					Log.i("modifydata", obj.toString());
					// "1" closes the screen, "-1" shows the server's info, and "0" shows info,
					// then clears uid, token and logid and starts CustomDialog. Other statuses do
					// nothing, and unparsable replies reach the catch.
					if (obj.getString("status").equals("1")) {
						Toast.makeText(ModificationDataActivity.this,
								"基本信息修改成功!", Toast.LENGTH_SHORT).show();
						ModificationDataActivity.this.finish();
					} else if (obj.getString("status").equals("-1")) {
						Toast.makeText(ModificationDataActivity.this,
								obj.getString("info"), Toast.LENGTH_SHORT)
								.show();
					} else if (obj.getString("status").equals("0")) {
						Toast.makeText(ModificationDataActivity.this,
								obj.getString("info"), Toast.LENGTH_SHORT)
								.show();
						SharedPreferences sp = getSharedPreferences(
								"loginname", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("uid", "");
						editor.putString("logid", "-1");
						editor.putString("token", "");
						editor.commit();
						Intent intent = new Intent(
								ModificationDataActivity.this,
								CustomDialog.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ModificationDataActivity.this, "数据异常！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failure leaves the screen open with the edits for another try.
				Toast.makeText(ModificationDataActivity.this, "网络错误",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	 /**
	  * Statistics tracking, paired with onResume.
	  */
	 @Override
		public void onPause() {
			StatService.onPause(this); // 作为第一个调用统计代码的函数
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			StatService.onResume(this); // 作为最后一个调用统计代码的函数
		}
}

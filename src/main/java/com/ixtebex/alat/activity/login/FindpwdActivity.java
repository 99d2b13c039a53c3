/*
 * Resets a user's password in two steps. The code button checks the phone number and posts it to
 * DBConfig.GET_V_CODE; a reply with status "1" starts a ClassCut thread. That thread counts the
 * shared seconds field down and asks mhandler to redraw the button each second. The submit button
 * checks the code, phone and passwords on the device, then posts them through UtilsPost.doPost,
 * whose reply goes to handler. On success the phone number goes to LoginActivity and this screen
 * closes.
 */
package com.ixtebex.alat.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
import com.ixtebex.alat.utils.UtilsPost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码页
 */
public class FindpwdActivity extends Activity {
	EditText zcphone;
	EditText zcpassw;
	EditText zcpassw2;
	EditText reg_code;
	Button zcregist;
	String result;
	/**
	 * Nothing in this class assigns userName, so the request always sends it as "".
	 */
	String userName = "";
	String phone = "";
	String passWord = "";
	String regCode = "";

	private Button get_provinceCod;
	/**
	 * Used only by the countdown thread to hop onto the main thread before it signals mhandler.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The countdown thread writes this and mhandler reads it, so the button text shows whatever
	 * value it has when the message is handled.
	 */
	int seconds = 60;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.findpasswd_activity);
		inti();
	}

	// 初始化控件对象
	private void inti() {

		zcphone = (EditText) this.findViewById(R.id.regist_zc_username);
		zcpassw = (EditText) this.findViewById(R.id.regist_zc_password);
		zcpassw2 = (EditText) this.findViewById(R.id.regist_zc_password2);
		reg_code = (EditText) this.findViewById(R.id.reg_code);
		zcregist = (Button) this.findViewById(R.id.btn_zc_regist);
		get_provinceCod = (Button) findViewById(R.id.get_provinceCod);

		// 获取验证码倒计时监听器
		get_provinceCod.setOnClickListener(new TimeOnclisten());
		zcregist.setOnClickListener(listener);

	}

	View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View view) {
			// Written to the fields rather than locals because handler later puts phone into the
			// LoginActivity intent.
			phone = zcphone.getText().toString().trim();
			passWord = zcpassw.getText().toString().trim();
			regCode = reg_code.getText().toString().trim();
			String passWord2 = zcpassw2.getText().toString().trim();

			switch (view.getId()) {
			case R.id.btn_zc_regist:
				// Checks run in order: code, empty phone or password, phone format, password
				// length, then match. The first failure shows a toast and sends nothing.
				if ("".equals(regCode)) {
					Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (passWord == null || "".equals(passWord)
							|| "".equals(phone)) {
						Toast.makeText(getApplicationContext(), "手机号、密码不能为空",
								Toast.LENGTH_SHORT).show();
					} else if (!phone.substring(0, 1).equals("1")
							|| phone.length() < 11) {
						Toast.makeText(getApplicationContext(), "手机号填写错误", Toast.LENGTH_SHORT)
								.show();
					} else {
						// 验证密码
						if (passWord.length() < 6 || passWord.length() > 16) {
							Toast.makeText(getApplicationContext(),
									"密码为6-16位数字、字母组成", Toast.LENGTH_SHORT).show();
						} else if (!passWord.equals(passWord2)) {
							zcpassw.setText(null);
							zcpassw2.setText(null);
							Toast.makeText(getApplicationContext(), "密码不一致", Toast.LENGTH_SHORT)
									.show();
						} else if (passWord.equals(passWord2)) {
							// 请求修改密码接口
							String url = DBConfig.UPDATE_PWD;
							RequestParams params = new RequestParams();
							params.addBodyParameter("phone", phone);
							params.addBodyParameter("userName", userName);
							params.addBodyParameter("passWord", passWord);
							params.addBodyParameter("code", regCode);
							// handler reads what 1 as a reply whose obj is the JSON text, and -1
							// as a network failure.
							UtilsPost.doPost(url, params, handler);
						}
					}
				}
				break;
			}

		}

	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// Status "1" is success, "0" also clears the phone box, and any other status
					// shows the server's info. A parse error or a missing key falls to the catch.
					JSONObject obj = new JSONObject(msg.obj.toString());
					if (obj.getString("status").equals("1")) {
						Intent intent = new Intent(FindpwdActivity.this,
								LoginActivity.class);
						// LoginActivity.intview reads this extra to prefill its username box.
						intent.putExtra("cdzcyhm", phone);
						startActivity(intent);
						Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT)
								.show();
						finish();
					} else if (obj.getString("status").equals("0")) {
						zcphone.setText(null);
						Toast.makeText(getApplicationContext(),
								obj.getString("info"), Toast.LENGTH_SHORT).show();
					} else if (obj.getString("status").equals("-1")) {
						Toast.makeText(getApplicationContext(),
								obj.getString("info"), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(FindpwdActivity.this,
								obj.getString("info"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "数据异常！", Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:
				Toast.makeText(getApplicationContext(), "网络错误！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	/**
	 * 统计页面起始方法onPause()
	 */
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	/**
	 * 统计页面起始方法onResume()
	 */
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * 计时器代码
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 显示秒数的过程
				get_provinceCod.setClickable(false);
				get_provinceCod.setBackgroundResource(R.color.gray);
				get_provinceCod.setText(seconds + "秒后重新发送");
				break;
			case 2:
				// 恢复初始状态监听
				get_provinceCod.setClickable(true);
				get_provinceCod.setBackgroundResource(R.color.green);
				get_provinceCod.setText("获取验证码");
				// Restoring 60 lets the next successful code request count down from the start.
				seconds = 60;

				break;
			}
		}
	};

	// 验证码时间监听器
	private class TimeOnclisten implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// 获取验证码，校验手机号
			phone = zcphone.getText().toString().trim();

			// The same phone rules as the submit button, checked before any request goes out.
			if ("".equals(phone)) {
				Toast.makeText(FindpwdActivity.this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
			} else if (!phone.substring(0, 1).equals("1")
					|| phone.length() < 11) {
				Toast.makeText(getApplicationContext(), "手机号填写错误", Toast.LENGTH_SHORT).show();
			} else {
				// The button is disabled before sending so repeat taps can't start overlapping
				// requests. It is enabled again only on failure or on a status other than "1".
				get_provinceCod.setClickable(false);
				get_provinceCod.setBackgroundResource(R.color.gray);

				// 发送请求获得验证
				// 使用xutils进行网络请求
				HttpUtils http = new HttpUtils();
				String get_provinceCod_url = DBConfig.GET_V_CODE;
				RequestParams params = new RequestParams();
				params.addBodyParameter("usetype", "2");
				params.addBodyParameter("mobile", phone);

				http.send(HttpRequest.HttpMethod.POST, get_provinceCod_url, params,
						new RequestCallBack<String>() {
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {

							}

							// http请求开始的时候会回调这个方法
							@Override
							public void onStart() {

							}

							// 请求成功后的回调方法
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									// 转换响应结果为Json对象
									JSONObject obj = new JSONObject(
											responseInfo.result);
									if (obj.getString("status").equals("1")) {
										Toast.makeText(FindpwdActivity.this,
												obj.getString("info"), Toast.LENGTH_SHORT).show();
										// The button stays disabled until ClassCut sends message 2
										// at the end of the countdown.
										new Thread(new ClassCut()).start();
									} else {
										Toast.makeText(getApplicationContext(),
												obj.getString("info"), Toast.LENGTH_SHORT).show();
										get_provinceCod.setClickable(true);
										get_provinceCod
												.setBackgroundResource(R.color.green);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							// 请求失败的回调函数
							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(FindpwdActivity.this, "网络错误！", Toast.LENGTH_SHORT)
										.show();
								get_provinceCod.setClickable(true);
								get_provinceCod.setBackgroundResource(R.color.green);
							}
						});
			}

		}

	}

	// 60秒倒计时
	class ClassCut implements Runnable {

		@Override
		public void run() {
			// 每秒减一，并刷新按钮文字
			while (seconds > 0) {
				// The decrement comes before each post, so the first redraw shows 59. After 60
				// passes, about 60 seconds later, the loop stops at 0.
				seconds--;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mhandler.obtainMessage(1).sendToTarget();
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// 恢复受初始化状态
			mhandler.obtainMessage(2).sendToTarget();

		}
	}
}

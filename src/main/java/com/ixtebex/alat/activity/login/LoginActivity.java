/*
 * Signs a user in. The login button saves the remember-me choice and username to "prefsname"
 * preferences, then posts the credentials through UtilsPost.doPost. handler takes the reply and,
 * on status "1", writes the session fields to "loginname" preferences. It then closes the screens
 * picked by the "cox" extra, restarts HomeActivity and records the username through DBOperator.
 * The register and forgot-password buttons share the listener and replace this screen with their
 * own. The "cdzcyhm" extra from FindpwdActivity prefills the username box.
 */
package com.ixtebex.alat.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.http.RequestParams;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.HomeActivity;
import com.ixtebex.alat.activity.ask.ExpertDetailsActivity;
import com.ixtebex.alat.activity.forum.ForumClassifyActivity;
import com.ixtebex.alat.activity.forum.PostListActivity;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.database.DBHelper;
import com.ixtebex.alat.database.DBOperator;
import com.ixtebex.alat.utils.UtilsPost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页
 */
public class LoginActivity extends Activity {
	private EditText username;
	private EditText passw;
	private Button login;
	private Button regist;
	private ProgressDialog dialog;
	private DBOperator operator;// 数据库操作对象
	private CheckBox cbLogin;
	/**
	 * mSettings holds the remember flag and the prefill username; loginSp holds the session
	 * written after a successful login.
	 */
	private SharedPreferences mSettings;
	private String passWord;
	public SharedPreferences loginSp;

	public static final String PREFS_NAME = "prefsname";
	public static final String USERID_KEY = "userid";
	public static final String REMEMBER_USERID_KEY = "remember";
	private String userName;
	private String result;
	// 设置环信的注册密码
	public static final String CHATPASS = "CHAT_PASSWORD_PLACEHOLDER";
	private DBHelper helper;
	private SQLiteDatabase db;
	/**
	 * Picks which earlier screens to close after login: "expert", "forum" or absent.
	 */
	private String cox;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login_activity);

		cox = getIntent().getStringExtra("cox");
		init();
		intview();
		helper = new DBHelper(this);
		db = helper.getReadableDatabase();
		operator = new DBOperator(this, db);// 数据库操作对象
	}

	private void init() {
		username = (EditText) findViewById(R.id.edtext_name);
		passw = (EditText) findViewById(R.id.edtext_password);
		login = (Button) findViewById(R.id.btn_login);
		regist = (Button) findViewById(R.id.btn_regist);
		cbLogin = (CheckBox) findViewById(R.id.login_checkBox1);
		mSettings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		loginSp = getSharedPreferences("loginname", Context.MODE_PRIVATE);
		// Both getters have defaults, so on first launch the box starts checked and the username
		// field starts empty.
		cbLogin.setChecked(getRemember());
		username.setText(getUserName());
		// 注册登陆事件
		login.setOnClickListener(listener);
		// 注册注册事件
		regist.setOnClickListener(listener);
		// 注册忘记密码事件
		findViewById(R.id.user_forget_pwd).setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View view) {
			// The request parameters are built for every button but sent only by the login case.
			userName = username.getText().toString();
			passWord = passw.getText().toString();
			String url = DBConfig.LOGIN;
			RequestParams params = new RequestParams();
			params.addBodyParameter("userName", userName);
			params.addBodyParameter("passWord", passWord);
			Log.i("xiaoma", url);
			switch (view.getId()) {

			// 登陆按钮
			case R.id.btn_login:
				// The remember choice is saved before the empty check, so even a rejected attempt
				// updates it; unchecking stores "" as the saved username.
				if (cbLogin.isChecked()) {
					saveRemember(true);
					saveUserName(userName);
				} else {
					saveRemember(false);
					saveUserName("");
				}
				// 如果账号或密码为空，提示账号或密码不能为空
				if ((userName == null) || userName.equals("") || passWord == null
						|| passWord.equals("")) {
					Toast.makeText(getApplicationContext(), "账号或密码不能为空", Toast.LENGTH_SHORT).show();
				} else {

					// A new dialog is made for each attempt; handler dismisses it first for any
					// message it receives.
					dialog = new ProgressDialog(LoginActivity.this);
					dialog.setMessage("请稍后...");
					dialog.show();
					UtilsPost.doPost(url, params, handler);
				}

				break;

			// 注册按钮
			case R.id.btn_regist:
				Intent intent2 = new Intent(LoginActivity.this,
						RegistActivity.class);
				startActivity(intent2);
				// Both navigation cases finish this screen, so Back does not return to it.
				finish();
				break;

			// 找回密码页面
			case R.id.user_forget_pwd:
				Intent intent = new Intent(LoginActivity.this,
						FindpwdActivity.class);
				startActivity(intent);
				finish();
				break;
			}

		}

	};
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			case 1:
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					if (obj.getString("status").equals("1")) {
						// This reuses the status value, so inside this branch the stored "logid"
						// is always "1".
						String logId = obj.getString("status");
						JSONObject data = obj.getJSONObject("data");
						String uid = data.getString("uid");
						String token = data.getString("token");
						String username = data.getString("username");
						String user_header_pic;
						Log.i("xiaoma", data.getString("user_header_pic")
								+ "....");
						// A server path ending in "null" means no avatar and is stored as an empty
						// string.
						if ("/static/home/upload/user_header/null".equals(data
								.getString("user_header_pic"))) {
							user_header_pic = "";
						} else {
							user_header_pic = data.getString("user_header_pic");
						}
						String user_type = data.getString("user_type");
						String phone = data.getString("phone");

						// These two helpers commit on their own; the editor below writes "logid"
						// again with the same value, plus the other session fields.
						saveLogin(userName);
						saveLogID(logId);
						SharedPreferences.Editor editor = loginSp.edit();
						editor.putString("uid", uid);
						editor.putString("token", token);
						editor.putString("username", username);
						editor.putString("user_header_pic", user_header_pic);
						editor.putString("user_type", user_type);
						editor.putString("logid", logId);
						editor.putString("phone", phone);
						editor.commit();

						// "expert" closes the details screen, "forum" closes whichever forum
						// screens are open, and any other value or no extra closes neither.
						if (cox != null) {
							if (cox.equals("expert")) {
								((Activity) ExpertDetailsActivity.instance)
										.finish();
							} else if (cox.equals("forum")) {
								// Either screen may never have been opened (the prompt also comes
								// from the forum tab), so its instance can be null.
								if (PostListActivity.instance != null) {
									((Activity) PostListActivity.instance).finish();
								}
								if (ForumClassifyActivity.instance != null) {
									((Activity) ForumClassifyActivity.instance)
											.finish();
								}
							}
						}
						((Activity) HomeActivity.instance).finish();
						Intent intent = new Intent(LoginActivity.this,
								HomeActivity.class);
						LoginActivity.this.startActivity(intent);

						operator.insert(userName);// 将用户名插入数据库
						Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT)
								.show();
						finish();
					} else {
						// Every status other than "1" shows this same message; the server's info
						// text is not shown.
						Toast.makeText(LoginActivity.this, "账号或密码错误，登录失败！", Toast.LENGTH_SHORT)
								.show();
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

	// 注册环信
	private void registChat(final String userName, final String passWord) {
		// The account is created on a worker thread; a failure's error code is read but leads to
		// no action.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					EMChatManager.getInstance().createAccountOnServer(userName, passWord);
					runOnUiThread(new Runnable() {
						public void run() {
						}
					});
				} catch (final EaseMobException e) {
					e.getErrorCode();
				}
			}
		}).start();

	}

	// 解析成功数据，得到登录状态码；
	private String getLogStatus(String data) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// optString returns "" when the key is absent.
		return jsonObject.optString("result");
	}

	// 解析成功数据，得到登录logid；
	private String getLogId(String data) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.optString("id");
	}

	// 用来登陆环信的函数
	private void loginChat(String userName, String passWord) {
		// On success, groups are loaded on the UI thread; progress and errors trigger nothing.
		EMChatManager.getInstance().login(userName, passWord, new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {
							public void run() {
								// 加载所有群组到内存
								EMGroupManager.getInstance().loadAllGroups();
								Log.i("denglu", "*******成功");
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, final String message) {
						runOnUiThread(new Runnable() {
							public void run() {
							}
						});
					}
				});
	}

	private void intview() {
		// This runs after init, so a username passed from FindpwdActivity replaces the remembered
		// one.
		String jszcyhm = getIntent().getStringExtra("cdzcyhm");
		if (jszcyhm != null) {
			username.setText(jszcyhm);
		}
	}

	// 保存登录用户名
	private void saveUserName(String userid) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(USERID_KEY, userid);
		editor.commit();
	}

	// 保存当前用户名
	private void saveLogin(String userName) {
		SharedPreferences.Editor editor = loginSp.edit();
		editor.putString("userName", userName);
		editor.commit();
	}

	// 保存登录账号的logID
	private void saveLogID(String id) {
		SharedPreferences.Editor editor = loginSp.edit();
		editor.putString("logid", id);
		editor.commit();
	}

	// 保存登录账号的uid和token
	private void saveUidAndToken(String uid, String token) {
		SharedPreferences.Editor editor = loginSp.edit();
		editor.putString("uid", uid);
		editor.putString("token", token);
		editor.commit();
	}

	// 保存登录状态，checkbox
	private void saveRemember(boolean remember) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(REMEMBER_USERID_KEY, remember);
		editor.commit();
	}

	private String getUserName() {
		// The default is null, which leaves the username field empty.
		return mSettings.getString(USERID_KEY, null);
	}

	private boolean getRemember() {
		// The default is true, so the checkbox starts checked until the user changes it.
		return mSettings.getBoolean(REMEMBER_USERID_KEY, true);
	}

	// 统计页面起始方法onPause()
	public void onPause() {
		// This reports the page pause to StatService before the superclass call; onResume reports
		// after.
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
}

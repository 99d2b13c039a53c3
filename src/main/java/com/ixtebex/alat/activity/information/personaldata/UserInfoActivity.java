/*
 * Shows one user's profile fetched from the server. onCreate binds the views, takes the user id
 * from the launching intent and shows a progress dialog, then getUserInfo posts that id. Its
 * callback fills the text fields and the round avatar. The dialog opened in onCreate is closed on
 * both success and failure. A reply status of 0 clears the stored login in the "loginname"
 * preferences and opens CustomDialog, while -1 only shows the server's message.
 */
package com.ixtebex.alat.activity.information.personaldata;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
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
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.view.CustomDialog;
import com.ixtebex.alat.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 用户资料显示界面
 * */


public class UserInfoActivity extends Activity {

	private RoundImageView icon; // 头像
	private Context mCon;
	private ImageButton img;// 返回按钮
	private TextView user_name, user_number, user_Email, user_site, user_sex,user_level,user_active;
	private String url;
	ProgressDialog dialog;
	private String uid = "";
	private String token = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_activity);
		mCon = this;
		init();//  控件初始化
		// Read after init and before getUserInfo, which posts this value; with no "user_id" extra
		// it is null.
		uid=getIntent().getStringExtra("user_id");
		dialog = new ProgressDialog(this);
		// Shown before the request starts; onSuccess and onFailure each cancel it.
		dialog.show();
		getUserInfo(); //控件数据填充
	}

	// 控件id绑定
	public void init() {
		img = (ImageButton) findViewById(R.id.btn_return);
		icon = (RoundImageView) findViewById(R.id.info_icon);
		user_level = (TextView) findViewById(R.id.user_level);
		user_active = (TextView) findViewById(R.id.user_active);
		user_name = (TextView) findViewById(R.id.text_user_name);
		user_number = (TextView) findViewById(R.id.text_user_number);
		user_Email = (TextView) findViewById(R.id.text_user_Email);
		user_site = (TextView) findViewById(R.id.text_user_site);
		user_sex = (TextView) findViewById(R.id.text_user_sex);
		img.setOnClickListener(listener);// 后退按钮
	}

	/*
	 * 加载界面上的用户信息
	 */
	private void getUserInfo() {
		HttpUtils http = new HttpUtils();
		String getUrl = DBConfig.USER_DETAIL;
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("user_id", uid);
		// onLoading and onStart are empty, so only onSuccess and onFailure act on the reply.
		http.send(HttpRequest.HttpMethod.POST, getUrl, params, new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.cancel();
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							// The status string picks the branch: "1" fills the views, "-1" shows
							// info, and "0" also logs out. Any other value leaves the views as
							// they are. getString throws JSONException when a key is missing,
							// which lands in the catch below.
							if (obj.getString("status").equals("1")) {
								// data is read as a string and parsed again into its own object
								// before the profile keys are looked up.
								JSONObject oobj = new JSONObject(
										obj.getString("data"));
								user_name.setText(oobj.getString("username"));
								user_number.setText(oobj.getString("phone"));
								user_Email.setText(oobj.getString("email"));
								user_site
										.setText(oobj.getString("tname"));
								user_sex.setText(oobj.getString("sex"));
								String header_pic_url = oobj
										.getString("user_header_pic");
								// An empty value or the literal text "null" counts as no picture
								// and gives the default drawable. Otherwise the relative path is
								// appended to a fixed host, so a path "/a.jpg" becomes that host
								// followed by "/a.jpg".
								if (!"".equals(header_pic_url)
										&& !"null".equals(header_pic_url)
										&& header_pic_url != null) {
									BitmapUtils bitmapUtils = new BitmapUtils(
											UserInfoActivity.this);
									// Both caches are off, so each visit downloads the avatar
									// again instead of showing a stored copy.
									bitmapUtils
											.configMemoryCacheEnabled(false);
									bitmapUtils.configDiskCacheEnabled(false);
									bitmapUtils
											.display(
													icon,
													"http://test.farmapp.example"
															+ header_pic_url);
								} else {
									icon.setImageResource(R.drawable.user_img);
								}
							}else if(obj.getString("status").equals("-1")){
									Toast.makeText(UserInfoActivity.this,obj.getString("info"), Toast.LENGTH_SHORT).show();		
								}else if(obj.getString("status").equals("0")){
									Toast.makeText(UserInfoActivity.this,obj.getString("info"), Toast.LENGTH_SHORT).show();
									// Status 0 resets each stored login key, ids and names to
									// empty strings and logid to "-1". The edit is committed
									// synchronously before CustomDialog opens.
									SharedPreferences sp = getSharedPreferences("loginname",
											MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("uid", "");
									editor.putString("logid", "-1");
									editor.putString("token", "");
									editor.putString("username", "");
									editor.putString("user_header_pic", "");
									editor.putString("user_type", "");
									editor.commit();
									Intent intent = new Intent(UserInfoActivity.this,
											CustomDialog.class);
									startActivity(intent);
								}

						} catch (JSONException e) {
							// Also reached when status, data or any profile key is absent from the
							// reply.
							e.printStackTrace();
							Toast.makeText(UserInfoActivity.this, "数据异常！",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure only closes the dialog and shows a toast; the views
						// keep their layout defaults.
						dialog.cancel();
						Toast.makeText(UserInfoActivity.this, "网络错误！",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/*
	 * 按键监听 包含 后退按钮
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the return button is given this listener, and it closes the screen.
			switch (v.getId()) {
			case R.id.btn_return://后退按钮
				finish();
				break;
			}
		}
	};

	// 页面暂停时候
	@Override
	public void onPause() {
		// Analytics hears of the pause before the activity pauses, and of the resume after it
		// resumes.
		StatService.onPause(this);
		super.onPause();
	}

	// 页面继续时候
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

}

/*
 * Shows a full-width reply box at the bottom of the screen for one post, taking tid and fid from
 * the intent and phone and uid from the "loginname" preferences. On send it checks the trimmed
 * text, shows a progress dialog and posts the reply form to DBConfig.REP_CON through
 * UtilsPost.doPost, which reports back through handler. handler closes the dialog and reads the
 * JSON status: 1 finishes, -1 shows the server's info, and 0 clears the stored login and opens
 * CustomDialog.
 */
package com.ixtebex.alat.activity.forum;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.RequestParams;
import com.ixtebex.alat.R;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.utils.UtilsPost;
import com.ixtebex.alat.view.CustomDialog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复帖子，弹出框
 * 
 */
public class ReplyPostActivity extends Activity {

	private EditText et;
	private String result, spaceID;
	private String uid = "", tid = "", fid = "", titleID, phone;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_post_dialog);

		// ///////////调整dialog位置和宽度
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// The window width is taken from the default display and gravity is set to bottom.
		// setAttributes has to run after the width change for it to take effect.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setAttributes(lp);

		// 初始化控件
		et = (EditText) findViewById(R.id.post_repy_et);
		// 读取登录信息
		SharedPreferences preferences = getSharedPreferences("loginname",
				Activity.MODE_PRIVATE);
		phone = preferences.getString("phone", "");
		uid = preferences.getString("uid", "");

		tid = getIntent().getStringExtra("tid");
		fid = getIntent().getStringExtra("fid");
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.post_reply_btn:
			// Text made only of spaces is rejected, but the reply that is sent keeps its leading
			// and trailing spaces because it is read again without trim.
			if (!"".equals(et.getText().toString().trim())) {
				dialog = new ProgressDialog(ReplyPostActivity.this);
				dialog.setMessage("发送中...");
				dialog.show();
				String reply = et.getText().toString();
				RequestParams params = new RequestParams();
				params.addBodyParameter("fid", fid);
				params.addBodyParameter("tid", tid);
				// Current time in milliseconds since the epoch, sent as a decimal string; ip and
				// code below are always empty.
				params.addBodyParameter("dateline", (new Date().getTime() + ""));// 时间戳
				params.addBodyParameter("author", phone);
				params.addBodyParameter("uid", uid);
				params.addBodyParameter("message", reply);
				params.addBodyParameter("ip", "");
				params.addBodyParameter("code", "");

				UtilsPost.doPost(DBConfig.REP_CON, params, handler);
			} else {
				Toast.makeText(ReplyPostActivity.this, "回帖内容不能为空",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// dialog is created only in btnClick, so this relies on a send having happened before
			// any message arrives.
			dialog.dismiss();
			// what -1 means the request failed; a body without valid JSON or a status key falls
			// into the catch and shows the same network error.
			switch (msg.what) {
			case 1:
				result = (String) msg.obj;
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					if (obj.getString("status").equals("1")) {
						ReplyPostActivity.this.finish();
						Toast.makeText(ReplyPostActivity.this, "回帖成功",
								Toast.LENGTH_SHORT).show();
					} else if (obj.getString("status").equals("-1")) {
						Toast.makeText(ReplyPostActivity.this,
								obj.getString("info"), Toast.LENGTH_SHORT)
								.show();
					} else if (obj.getString("status").equals("0")) {

						Toast.makeText(ReplyPostActivity.this, "登录过期！",
								Toast.LENGTH_SHORT).show();
						// Status 0 blanks uid and token and sets logid to "-1" with a synchronous
						// commit before opening CustomDialog, matching what the post screen does.
						SharedPreferences sp = getSharedPreferences(
								"loginname", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("uid", "");
						editor.putString("logid", "-1");
						editor.putString("token", "");
						editor.commit();
						Intent intent = new Intent(ReplyPostActivity.this,
								CustomDialog.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "网络错误！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:
				Toast.makeText(getApplicationContext(), "网络错误！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onPause() {
		StatService.onPause(this); // 百度统计用户时长
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this); // 百度统计用户时长
	}
}

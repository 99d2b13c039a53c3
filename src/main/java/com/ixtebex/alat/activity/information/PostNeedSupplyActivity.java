/*
 * Lets a logged-in user post a buy or supply notice. A spinner picks the type id, and the post
 * button sends type, author, login values, title and content through UtilsPost.doPost. handler
 * then reacts to the reply. The stored login is read once in onCreate, and handler dismisses the
 * progress dialog shown on posting as soon as any message arrives.
 */
package com.ixtebex.alat.activity.information;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.RequestParams;
import com.ixtebex.alat.R;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.utils.UtilsPost;
import com.ixtebex.alat.view.CustomDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PostNeedSupplyActivity extends Activity {

	private Spinner spinner;
	private EditText postTitle;
	private EditText postContent;
	private Button postImg;
	private String spaceID;
	private String result;
	ArrayAdapter _Adapter;
	private ProgressDialog dialog;

	private String fid = "41";// 区分求购信息和供应信息的标志 求购信息：fid=41 供应信息：fid=42
	private String username = "";
	private String uid = "";
	private String token = "";
	/**
	 * Display labels for the spinner; list_post_typeId holds the matching type ids at the same
	 * indexes, so both lists must be filled in the same order.
	 */
	private ArrayList<String> list_post_type = new ArrayList<String>();
	private ArrayList<String> list_post_typeId = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_need_supply);
		postTitle = (EditText) findViewById(R.id.post_need_title);
		postContent = (EditText) findViewById(R.id.post_need_content);

		SharedPreferences preferences = getSharedPreferences("loginname",
				Context.MODE_PRIVATE);
		username = preferences.getString("username", "");
		uid = preferences.getString("uid", "");
		token = preferences.getString("token", "");
		spinner = (Spinner) findViewById(R.id.need_supply_type);
		// Must run before the adapter is built, since the adapter shows list_post_type.
		initListPost();
		_Adapter = new ArrayAdapter<String>(this, R.layout.mail_item,
				list_post_type);
		spinner.setAdapter(_Adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps the selected row to its id by index, for example position 1 gives 42.
				fid = list_post_typeId.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void initListPost() {
		list_post_type.add("求购信息");// 41
		list_post_typeId.add("41");
		list_post_type.add("供应信息");// 42
		list_post_typeId.add("42");

	}

	public void btnClick(View view) {
		switch (view.getId()) {
		case R.id.post_need_back:
			// 返回按钮
			finish();
			break;
		case R.id.post_need_btn:
			// A new dialog is made on each click; handler dismisses whichever dialog this field
			// holds last.
			dialog = new ProgressDialog(this);
			dialog.setMessage("发送中...");
			dialog.show();
			// 点击发表按钮
			String title = postTitle.getText().toString();
			String content = postContent.getText().toString();
			String url = DBConfig.POST_NEED_SUPPLY;
			RequestParams params = new RequestParams();
			params.addBodyParameter("type", fid);
			params.addBodyParameter("author", username);
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("token", token);
			params.addBodyParameter("title", title);
			params.addBodyParameter("content", content);
			// The reply arrives at handler; empty title or content are posted as they are.
			UtilsPost.doPost(url, params, handler);
			break;

		}
	}

	/**
	 * Treats what -1 as a network error and what 1 as carrying the response text in obj; any other
	 * code only dismisses the dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			case -1:
				Toast.makeText(getApplicationContext(), "网络错误！",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				result = (String) msg.obj;
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					if (obj.getString("status").equals("1")) {
						// Status 1 closes the form and reports that the post will appear after
						// review.
						finish();
						Toast.makeText(PostNeedSupplyActivity.this,
								"你的信息已成功发表，审核后将显示在供求信息列表.", Toast.LENGTH_SHORT)
								.show();
					} else if (obj.getString("status").equals("-1")) {
						Toast.makeText(PostNeedSupplyActivity.this,
								obj.getString("info"), Toast.LENGTH_SHORT)
								.show();
					} else if (obj.getString("status").equals("0")) {
						Toast.makeText(PostNeedSupplyActivity.this, "登录过期！",
								Toast.LENGTH_SHORT).show();
						// Unlike the question list screen, only uid, logid and token are cleared
						// here.
						SharedPreferences sp = getSharedPreferences(
								"loginname", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("uid", "");
						editor.putString("logid", "-1");
						editor.putString("token", "");
						editor.commit();
						Intent intent = new Intent(
								PostNeedSupplyActivity.this, CustomDialog.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					// A reply that is not the expected JSON is reported the same way as a network
					// failure.
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "网络错误！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	public void onPause() {
		// Page statistics: the pause is reported before super.onPause and the resume after
		// super.onResume.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

}

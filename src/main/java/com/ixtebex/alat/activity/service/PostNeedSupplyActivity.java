/*
 * Posts a need or supply entry. The header text comes from the intent's "title" extra and the
 * poster's name from "userName" in the "loginname" preferences. The post button checks that both
 * fields are filled, then sends title, content and userName through UtilsPost.doPost, which is
 * given handler to report back on.
 */
package com.ixtebex.alat.activity.service;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.RequestParams;
import com.ixtebex.alat.R;
import com.ixtebex.alat.utils.UtilsPost;

public class PostNeedSupplyActivity extends Activity {

	private EditText postNeedTitle;
	private EditText postNeedContent;
	private String username;
	private TextView needTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_need_supply);

		SharedPreferences prefs = getSharedPreferences("loginname",MODE_PRIVATE);
		// null when no user name has been stored, and then sent as is.
		username = prefs.getString("userName", null);

		intView();

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		needTitle.setText(title);
	}

	private void intView() {
		needTitle = (TextView) findViewById(R.id.post_needsupply_title);
		postNeedTitle = (EditText) findViewById(R.id.post_need_title);
		postNeedContent = (EditText) findViewById(R.id.post_need_content);
		

	}

	/**
	 * Handles both the back button and the post button by view id.
	 */
	public void btnClick(View view) {
		switch (view.getId()) {
		case R.id.post_need_back:
			finish();
			break;

		case R.id.post_need_btn:
			String postTitle = postNeedTitle.getText().toString();
			String postContent=postNeedContent.getText().toString();
			// If either field is empty, a toast says the content cannot be empty and nothing is
			// sent.
			if(postTitle == null ||postTitle.equals("")||postContent == null ||postContent.equals("") ){
				Toast.makeText(getApplicationContext(),"内容不能为空",Toast.LENGTH_SHORT).show();
				break;
			}
			String url = "";
			RequestParams params = new RequestParams();
			params.addBodyParameter("title", postTitle);
			params.addBodyParameter("content", postContent);
			params.addBodyParameter("userName", username);
			UtilsPost.doPost(url, params, handler);

			break;
		}
	}

	/**
	 * Passed to doPost as the place to deliver its result.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	@Override
	public void onPause() {
		StatService.onPause(this); // 统计时长
		super.onPause();
	}

	/**
	 * onResume 在activity加载界面后执行
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this); // 统计时长
	}

}

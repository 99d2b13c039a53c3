/*
 * Runs as its own Activity, so each choice ends with finish() to return the user to the screen
 * that started it.
 */
package com.ixtebex.alat.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.login.LoginActivity;

/**
 * 对话框样式的"请先登录"提示。确定打开登录页，并把启动时带来的 "cox" 原样交给它；取消直接关闭。
 */
public class CustomDialog extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog);
		findViewById(R.id.custom_confirm).setOnClickListener(this);
		findViewById(R.id.custom_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_confirm:
			Intent intent = new Intent(this, LoginActivity.class);
			// A missing "cox" is forwarded as null; nothing here checks it.
			intent.putExtra("cox", getIntent().getStringExtra("cox"));
			startActivity(intent);
			// Finishing after starting the login screen means Back from that screen skips this
			// prompt.
			finish();
			break;
		case R.id.custom_cancel:
			finish();
			break;
		default:
			break;
		}
	}
}

/*
 * Shows the details of one service request taken from the launching intent's extras: question
 * text, contact, time and title as text, plus an int state that picks the status background.
 */
package com.ixtebex.alat.activity.ask;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ixtebex.alat.R;

public class ServeDetails extends Activity {

	private TextView mWenti;
	private TextView mLxfs;
	private TextView mTime;
	private TextView mState;
	private TextView title;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serve_details);

		mWenti = (TextView) findViewById(R.id.details_wenti);
		mLxfs = (TextView) findViewById(R.id.details_lxfs);
		mTime = (TextView) findViewById(R.id.details_time);
		mState = (TextView) findViewById(R.id.details_state);
		title = (TextView) findViewById(R.id.details_title);
		Bundle bundle = getIntent().getExtras();
		Log.i("xiaoma", bundle.getString("wenti"));
		String text = bundle.getString("wenti");
		String lxfs = bundle.getString("lxfs");
		String time = bundle.getString("time");
		String stitle = bundle.getString("title");
		int state = bundle.getInt("state");

		mWenti.setText(text);
		mLxfs.setText(lxfs);
		mTime.setText(time);
		title.setText(stitle);
		// Only state 1 selects state_; any other value, including the 0 that getInt returns when
		// the extra is absent, selects state.
		if (state == 1) {
			mState.setBackgroundResource(R.drawable.state_);
		} else {
			mState.setBackgroundResource(R.drawable.state);
		}
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.details_fanhui:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * StatService is told of the pause before the platform pause, and of the resume after the
	 * platform resume.
	 */
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}

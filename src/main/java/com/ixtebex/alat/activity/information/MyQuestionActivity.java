/*
 * Lists the current user's questions and opens a question's details when one is tapped. onCreate
 * derives a type from the "state" extra and builds a GET query with the stored userName and a page
 * size. UtilsGet.doGet delivers the response to handler. The list is created once and shared with
 * the adapter, so parsing into it in place is exactly what the adapter displays.
 */
package com.ixtebex.alat.activity.information;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.mobstat.StatService;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.search.SearchQuestionDetails;
import com.ixtebex.alat.adapter.HomeAdapter;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.json.SearchListJson;
import com.ixtebex.alat.utils.UtilsGet;
import com.ixtebex.alat.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class MyQuestionActivity extends Activity {
	private List<Info> list;
	private HomeAdapter adapter;
	private CustomListView mListView;
	private String url;
	/**
	 * Page size sent as the count query value; index is passed only to the parser and is never
	 * sent to the server.
	 */
	private int count = 10;
	private int index = 0;
	private String username;
	private Intent intent;
	private int type;

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			String data = (String) msg.obj;
			// The adapter is created on the first response around the shared list. Each response
			// is parsed into that list before notifyDataSetChanged, so the refresh sees the new
			// rows.
			if (adapter == null) {
				adapter = new HomeAdapter(MyQuestionActivity.this, list);
				mListView.setAdapter(adapter);
			}
			SearchListJson.searchListRead(data, list, index);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_activity);
		list = new ArrayList<Info>();
		mListView = (CustomListView) findViewById(R.id.my_question_list);
		mListView.setOnItemClickListener(itemClickListener);
		// A state of "1" gives type 0, and any other non-null value gives 2. With no extra, type
		// keeps its default of 0.
		String state = getIntent().getStringExtra("state");
		// If the key is missing, string concatenation appends the text null as the userName value.
		username = getSharedPreferences("loginname", MODE_PRIVATE).getString("userName",
				null);
		if (state!= null) {
			if(state.equals("1"))
			{
				type = 0;
			}
			else
			{
				type = 2;
			}
		}
		url = "http://www.farmapp.example/nong/app/APPquestion!selectQuestionByAcc.action?type="
				+ type
				+ "&userName="
				+ username
				+ "&count="
				+ count;
		UtilsGet.doGet(url, handler);
	}

	public void btnClick(View view) {
		switch (view.getId()) {
		case R.id.info_question_back:
			finish();
			break;
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			intent = new Intent(MyQuestionActivity.this,
					SearchQuestionDetails.class);
			// The clicked position indexes the shared list, and that Info's id is passed to
			// SearchQuestionDetails as the "id" extra.
			Info info = list.get(position);
			String id = info.getId();
			intent.putExtra("id", id);
			startActivity(intent);
		}

	};
	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

}

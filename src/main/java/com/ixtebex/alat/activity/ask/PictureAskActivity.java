/*
 * Shows a list of picture questions that pages with pull-to-refresh and load-more. Each fetch goes
 * through UtilsGet.doGet to handler2, which parses the reply into list with PictureAskListJson and
 * notifies the adapter. Refresh clears the list and the page counters, then fetches the first
 * page. Load-more advances page_no and index and fetches that page. Both run two seconds after the
 * gesture. The ask button clears the list and opens the question form; when that form returns,
 * onActivityResult refetches the first page.
 */
package com.ixtebex.alat.activity.ask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.baidu.mobstat.StatService;
import com.ixtebex.alat.R;
import com.ixtebex.alat.adapter.PictureAskAdapter;
import com.ixtebex.alat.info.PictureItemInfo;
import com.ixtebex.alat.json.PictureAskListJson;
import com.ixtebex.alat.portrait.RefishDialog;
import com.ixtebex.alat.utils.UtilsGet;
import com.ixtebex.alat.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PictureAskActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {

	private XListView list_search;
	private List<PictureItemInfo> list;
	private PictureAskAdapter askAdapter;
	private Button ask_bt;
	private RefishDialog refishDialog;
	private static final int ADDQUESTIONCODE = 1;

	private int listsize;
	private String username;
	private SharedPreferences preferences;
	private android.content.SharedPreferences.Editor editor;

	private Context context = this;
	/**
	 * URL of the first page. Load-more builds its own URL with a page_no query parameter added.
	 */
	private String infosurl = "http://192.168.31.169:8080/agriculturehelper/app/APPreply!getQuestionList.action";
	private Handler mHandler;
	/**
	 * page_no is 0 for the first page and rises by one per load-more. index rises by 4 each time
	 * and is passed to the parser with each reply. Both are reset to 0 on refresh and before
	 * asking.
	 */
	int page_no;
	int index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_ask);
		list = new ArrayList<PictureItemInfo>();
		// The first fetch starts here, before init and before the adapter exists.
		UtilsGet.doGet(infosurl, handler2);
		preferences = getSharedPreferences("loginname", MODE_PRIVATE);
		username = preferences.getString("userName", null);
		init();

		if (askAdapter == null) {
			askAdapter = new PictureAskAdapter(this, list);
			list_search.setAdapter(askAdapter);
		}
	}

	private void init() {
		mHandler = new Handler();
		ask_bt = (Button) findViewById(R.id.bt_picture_ask);
		list_search = (XListView) findViewById(R.id.search_list_picture);
		list_search.setPullLoadEnable(true);
		list_search.setXListViewListener(this);
		ask_bt.setOnClickListener(this);
		list_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Two rows come before the first item, so position 2 maps to list index 0.
				int index = position - 2;
				PictureItemInfo p = list.get(index);
				Intent it = new Intent(PictureAskActivity.this,
						PictureDetilsActivity.class);
				it.putExtra("name", p.getName());
				it.putExtra("time", p.getTime());
				it.putExtra("content", p.getContent());
				it.putExtra("img", p.getImg());
				it.putExtra("img1", p.getImg1());
				it.putExtra("img2", p.getImg2());
				it.putExtra("qt_id", p.getQt_id());
				Log.i("AppLog", p.getImg() + "," + p.getImg1() + ","
						+ p.getImg2());
				startActivity(it);
			}
		});
	}

	public void btnClick(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// The list and its counters are reset before the ask screen opens. The new data comes from
		// the reload of the first page in onActivityResult.
		listsize = list.size();
		list.clear();
		index = 0;
		page_no = 0;
		askAdapter.notifyDataSetChanged();
		Intent it = new Intent(PictureAskActivity.this,
				PictureAskContentActivity.class);
		startActivityForResult(it, ADDQUESTIONCODE);
	}

	/**
	 * Replies with a null obj are ignored. Otherwise obj's string form is parsed into list using
	 * the current index.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {

				PictureAskListJson.getQuestions(msg.obj.toString(), list, index);

				askAdapter.notifyDataSetChanged();
			}
		};
	};

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		list_search.stopRefresh();
		list_search.stopLoadMore();
		list_search.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis())));
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				list.clear();
				index = 0;
				page_no = 0;
				askAdapter.notifyDataSetChanged();
				UtilsGet.doGet(infosurl, handler2);
				onLoad();
			}

		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// For example, after two load-mores from a fresh list, index is 8 and page_no is
				// 2.
				index = index + 4;
				page_no = page_no + 1;
				Log.i("AppLog", "indext-----------------------" + page_no);
				String surl = "http://192.168.31.169:8080/agriculturehelper/app/APPreply!getQuestionList.action?page_no="
						+ page_no;
				Log.i("AppLog", surl);
				UtilsGet.doGet(surl, handler2);
				onLoad();
			}

		}, 2000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case ADDQUESTIONCODE:
			int size = list.size();
			// Refetches the first page whatever the result code is. The list was cleared in
			// onClick, so the reply fills an empty list.
			UtilsGet.doGet(infosurl, handler2);
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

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

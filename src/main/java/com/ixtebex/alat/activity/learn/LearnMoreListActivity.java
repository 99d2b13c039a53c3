/*
 * Lists study items for one category, taken from the type1 extra, with a radio group that picks
 * the kind (type2 is 1, 2 or 3) and pull gestures to refresh or load more. Every reply lands on
 * the single handler, which appends parsed items to the shared list. Whether a reply replaces or
 * extends the list depends only on whether the caller ran clearList first. A click forwards type1,
 * type2, count and the item's position to LearnDetalsActivity, so those fields must match what is
 * on screen.
 */
package com.ixtebex.alat.activity.learn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.baidu.mobstat.StatService;
import com.ixtebex.alat.R;
import com.ixtebex.alat.adapter.LearnClassAdapter;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.json.LearnListJson;
import com.ixtebex.alat.utils.UtilsGet;
import com.ixtebex.alat.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LearnMoreListActivity extends Activity implements XListView.IXListViewListener {
	private String url;
	private String data;
	private int index = 0;
	/**
	 * type2 follows the checked tab; count is how many items the server is asked for, starting at
	 * 10 and growing by 5 per load more.
	 */
	private int type1,type2=1,count=10;
	private LearnClassAdapter adapter;
	private XListView mListView;
	private Handler mHandler;
	private List<Info> list;
	private RadioGroup classgroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_more_activity);

		mListView = (XListView) findViewById(R.id.learn_more_list);
		classgroup = (RadioGroup) findViewById(R.id.learn_more_group);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(listener);
		mHandler = new Handler();
		classgroup.setOnCheckedChangeListener(checked);
		list = new ArrayList<Info>();
		// Needs the launching intent to carry extras; LearnMoreClassActivity always attaches a
		// bundle holding type1.
		type1 = getIntent().getExtras().getInt("type1");
		
		url = "http://www.agri-learn.example/nong/app/APPstudy!selectByType.action?type1=" + type1+ "&type2=" + type2+"&count="+count;
		UtilsGet.doGet(url, handler);
	}
	/**
	 * One handler serves every request and never clears the list. Callers clear it (clearList)
	 * before a fresh load and leave it alone for load more.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			data = (String) msg.obj;
			// The adapter is made on the first reply and keeps pointing at this same list, so
			// later replies only need a notify.
			if (adapter == null) {
				adapter = new LearnClassAdapter(LearnMoreListActivity.this, list);
				mListView.setAdapter(adapter);
			}
			// index is 0 after a clear and the previous count after load more.
			LearnListJson.readLearnList(data, list,index);
			adapter.notifyDataSetChanged();
		};
	};
	/** Empties the list for a fresh load and tells its adapter (once there is one) at once. */
	private void clearList() {
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	RadioGroup.OnCheckedChangeListener checked = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Tab switches keep the current count, so after loading more, a newly chosen tab is
			// asked for the larger number of items at once.
			switch (checkedId) {
			case R.id.learn_more_article:
				type2 = 1;
				index=0;
				url = "http://www.agri-learn.example/nong/app/APPstudy!selectByType.action?type1=" + type1+ "&type2=" + type2+"&count="+count;
				clearList();
				UtilsGet.doGet(url, handler);
				break;
			case R.id.learn_more_ppt:
				index=0;
				type2 = 2;
				url = "http://www.agri-learn.example/nong/app/APPstudy!selectByType.action?type1=" + type1+ "&type2=" + type2+"&count="+count;
				clearList();
				UtilsGet.doGet(url, handler);
				break;
			case R.id.learn_more_video:
				index=0;
				type2 = 3;
				url = "http://www.agri-learn.example/nong/app/APPstudy!selectByType.action?type1=" + type1+ "&type2=" + type2+"&count="+count;
				clearList();
				UtilsGet.doGet(url, handler);
				break;
			default:
				break;
			}
		}
	};
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			Intent intent = new Intent(LearnMoreListActivity.this,LearnDetalsActivity.class);
			Bundle bundle = new Bundle();
			// the list view's two header rows come before the items
			bundle.putInt("position", position-2);
			bundle.putInt("type1", type1);
			bundle.putInt("type2", type2);
			bundle.putInt("count", count);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	};
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				clearList();
				index=0;
				// Reuses the last built address, so a refresh asks again for the current type and
				// count, not for the first ten.
				UtilsGet.doGet(url, handler);
				onLoad();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// For example, from count 10, index becomes 10 and count becomes 15. The request
				// then asks for 15 items, and the list is not cleared first.
				index=count;
				count+=5;
				url = "http://www.agri-learn.example/nong/app/APPstudy!selectByType.action?type1=" + type1+ "&type2=" + type2+"&count="+count;
				UtilsGet.doGet(url, handler);
				// The pull indicators stop as soon as the request is sent, not when the reply
				// arrives.
				onLoad();
			}
		}, 2000);

	}

	/**
	 * Ends both pull animations and shows the current local time as yyyy-MM-dd HH:mm:ss in the
	 * list header.
	 */
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mListView.setRefreshTime(format.format(new Date(System.currentTimeMillis())));
	}
	
	public void btnClick(View v) {
		finish();
	}
	
	/**
	 * Pause and resume are reported to the StatService statistics library around the super calls.
	 */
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

/*
 * Shows one question and its answers on two lists. onCreate reads the question id from the
 * launching intent, builds one query URL and sends the same GET twice. One reply goes to handler2,
 * which parses it as the question into the upper plain list. The other goes to handler1, which
 * parses it as answers into the XListView. Pull-to-refresh and load-more only stop their
 * indicators after two seconds; they request nothing.
 */
package com.ixtebex.alat.activity.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.ixtebex.alat.R;
import com.ixtebex.alat.adapter.PostContentAdapter;
import com.ixtebex.alat.adapter.PostReplyDetailsAdapter;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.json.SearchAnswerJson;
import com.ixtebex.alat.json.SearchQuestionJson;
import com.ixtebex.alat.utils.UtilsGet;
import com.ixtebex.alat.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 功能： API查询，问题详情。
 *
 */
public class SearchQuestionDetails extends Activity implements XListView.IXListViewListener{
	private XListView mListView;
	private Handler mHandler;
	private PostReplyDetailsAdapter adapter;
	private List<Info> list;
	private String id;//从上个页面传来的问题id
	private String url;
	private PostContentAdapter contentAdapter;
	private ListView postContentlv;
	private List<Info> postContentList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_question_details);
		//ListView初始化与加载更多加载
		mListView = (XListView) findViewById(R.id.search_question_details);
		postContentlv = (ListView) findViewById(R.id.info_list);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mHandler = new Handler();
		Intent i=getIntent();
		id=i.getStringExtra("id");
		// If the intent carries no "id" extra, string concatenation puts the word null into the
		// query.
		url="http://www.farmapp.example/nong/app/APPquery!selectQueryOne.action?type=1&queId="+id;
		// Both requests use the same URL, and the replies may arrive in either order. Each handler
		// owns its own list and adapter, so the order does not matter.
		UtilsGet.doGet(url, handler2);
		UtilsGet.doGet(url, handler1);
	}
	/****
	 * 提问handler
	 */
	Handler handler2=new Handler(){
		public void handleMessage(android.os.Message msg) {
			String data=(String) msg.obj;
			
			Log.i("Question", "********这个是提问*********"+data);
			
			// A new list is built for each reply. The adapter is created only while it is still
			// null, so it is bound to the list from the first reply.
			postContentList = new ArrayList<Info>();
			if (contentAdapter == null) {
				contentAdapter = new PostContentAdapter(SearchQuestionDetails.this, postContentList);
				postContentlv.setAdapter(contentAdapter);
			}
			// The parser appends into the list in place, so notifyDataSetChanged must follow it
			// for the rows to appear.
			SearchQuestionJson.readQuestionJson(data, postContentList);
			contentAdapter.notifyDataSetChanged();

		};
	};
	/**
	 * 回答的handler
	 */
	Handler handler1=new Handler(){
	public void handleMessage(android.os.Message msg) {
		String backlist=(String) msg.obj;
		
		Log.i("Answer", "********这个是回答*********"+backlist);
		
		list = new ArrayList<Info>();
		if (adapter == null) {
			adapter = new PostReplyDetailsAdapter(SearchQuestionDetails.this, list);
			mListView.setAdapter(adapter);
		}
		SearchAnswerJson.readAnswerJson(backlist, list);
		adapter.notifyDataSetChanged();

	};
};
/**
 * 刷新
 */
@Override
public void onRefresh() {
	// Only the indicator is reset after 2000 ms; the question and answers are not fetched again.
	mHandler.postDelayed(new Runnable() {
		@Override
		public void run() {		
			onLoad();
		}
	}, 2000);
}
@Override
public void onLoadMore() {
	mHandler.postDelayed(new Runnable() {
		@Override
		public void run() {
			onLoad();
		}
	}, 2000);
}

	/**
	 * 停止刷新与加载，并更新刷新时间
	 */
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The label shows the local time when the indicator stops, for example a stop at half past
		// three in the afternoon prints 15:30:00 after the date.
		mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
	}
	/**
	 * 按钮点击事件
	 * @param v
	 */
	public void btnClick(View v){
		finish();
	}
	@Override
	public void onPause() {
		// Statistics are paused before the superclass call here and resumed after it in onResume.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}

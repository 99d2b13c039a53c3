/*
 * Lists the forum sub-categories of the category given by the "tag" extra and opens the post list
 * of the one tapped. onCreate sends a GET request through UtilsGet.doGet with the handler. The
 * handler then builds a fresh list and adapter, hands the response text and that list to
 * ForumClassifyJson.forumClassify, and only after that attaches the item listener.
 */
package com.ixtebex.alat.activity.forum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.ixtebex.alat.R;
import com.ixtebex.alat.adapter.HomeAdapter;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.json.ForumClassifyJson;
import com.ixtebex.alat.utils.UtilsGet;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ForumClassifyActivity extends Activity {

	ListView cListView;
	HomeAdapter adapter;
	List<Info> list;
	int tag;
	public static Context instance;
	private String fid = "1";

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj is cast to String, so the message must carry the response text. Each message
			// replaces the list and adapter rather than adding to them.
			String data = (String) msg.obj;
			list = new ArrayList<Info>();
			adapter = new HomeAdapter(ForumClassifyActivity.this, list);
			cListView.setAdapter(adapter);
			ForumClassifyJson.forumClassify(data, list);
			cListView.setOnItemClickListener(listener);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_classify_list);
		instance = this;
		cListView = (ListView) findViewById(R.id.forum_child_classify_list);
		Bundle bundle = getIntent().getExtras();
		// getInt gives 0 when "tag" is absent, and that value goes into the cId query parameter.
		tag = bundle.getInt("tag");
		fid = bundle.getString("fid");
		String url = "http://www.forum-host.example/nong/app/APPjforum!selectForums.action?cId=" + tag;;
		UtilsGet.doGet(url, handler);
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent(ForumClassifyActivity.this,
					PostListActivity.class);
			// This list has no header row, so position indexes list directly. The tapped item's id
			// is passed to PostListActivity as its "fid".
			Info info = list.get(position);
			String spaceID = info.getId();
			Bundle bundle = new Bundle();
			bundle.putString("fid", spaceID);
			intent.putExtras(bundle);
			startActivity(intent);

		}
	};

	public void btnClick(View view) {
		switch (view.getId()) {
		case R.id.forum_class_back:
			finish();
			break;
		}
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

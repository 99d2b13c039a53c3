/*
 * Shows a pageable list of study items with a radio group that picks the source type (1, 2 or 3)
 * and pull gestures to refresh or load more. Every request goes through UtilsGet.doGet, and the
 * reply comes back on one of two handlers. handler clears the shared list before parsing, while
 * handler2 parses on top of what is already there. The fields index, pageSize and src_type_id are
 * shared by every path and are read again when an item is clicked, so they must describe the list
 * on screen.
 */
package com.ixtebex.alat.activity.learn;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.baidu.mobstat.StatService;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.service.RecommendWebActivity;
import com.ixtebex.alat.adapter.LearnClassAdapter;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.json.LearnListJson;
import com.ixtebex.alat.utils.UtilsGet;
import com.ixtebex.alat.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LearnHerbFragment extends Fragment implements XListView.IXListViewListener {
	private String url;
	private String data;
	/**
	 * pageSize is how many items are requested, starting at 4 and growing by 4 per load more;
	 * index holds the previous pageSize and is handed to the parser with the list. offset stays 0
	 * in this class, so every request starts from the first item.
	 */
	private int index=0,offset = 0, pageSize = 4;
	private int src_content_type = 4,src_type_id = 1;
	private LearnClassAdapter adapter;
	private XListView mListView;
	private Handler mHandler;
	private ProgressBar bar;
	private List<Info> list;
	private String urll ="http://192.168.31.169:8080/agriculturehelper/"
			+ "app/apStudy!selectList.action?offset=";
	private RadioGroup classgroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.learn_class_fragment, container, false);

		bar = (ProgressBar) view.findViewById(R.id.progess);
		classgroup = (RadioGroup) view.findViewById(R.id.learn_class_group);
		mListView = (XListView) view.findViewById(R.id.learn_class_list);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(listener);
		mHandler = new Handler();
		classgroup.setOnCheckedChangeListener(checked);
		list = new ArrayList<Info>();
		// A new view has a new, empty list: its first response fills it from the start and makes
		// the adapter over it.
		adapter = null;
		index = 0;
		// On first load, offset 0, pageSize 4 and type 1 ask for the first four items of the first
		// tab, and handler receives the reply.
		url = urll + offset + "&pageSize=" + pageSize + "&src_content_type="
				+ src_content_type + "&src_type_id=" + src_type_id;
		UtilsGet.doGet(url, handler);
		return view;
	}
	/**
	 * Hides the list and shows the progress bar until a handler swaps them back, then returns the
	 * request address for the given page size and type at the current offset.
	 */
	private String buildUrl(int pagesize,int srctypeid) {
		bar.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		return urll+offset+"&pageSize=" + pagesize + "&src_content_type="
		+src_content_type+"&src_type_id="+srctypeid;
	}

	/**
	 * Handles first loads, tab switches and refreshes. It clears the list, so the list holds only
	 * this response. The adapter is created on the view's first non-null response and shares the
	 * list; it is notified once the list is filled.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			data = (String) msg.obj;
			list.clear();
			if (adapter == null&data!=null) {
				adapter = new LearnClassAdapter(getActivity(), list);
				mListView.setAdapter(adapter);
			}
			// Every path that uses this handler sets index to 0 first, so here the parser always
			// gets 0.
			LearnListJson.readLearnList(data, list,index);
			adapter.notifyDataSetChanged();
			if (bar!=null) {
				bar.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		};
	};
	RadioGroup.OnCheckedChangeListener checked = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each tab resets index and pageSize, so paging starts again from the first four items
			// of the new type; any other checked id sends no request.
			switch (checkedId) {
			case R.id.learn_class_article:
				index = 0;
				src_type_id = 1;
				pageSize = 4;
				url = buildUrl(pageSize, src_type_id);
				UtilsGet.doGet(url, handler);
				break;
			case R.id.learn_class_ppt:
				index = 0;
				src_type_id = 2;
				pageSize = 4;
				url = buildUrl(pageSize, src_type_id);
				UtilsGet.doGet(url, handler);
				break;
			case R.id.learn_class_video:
				index = 0;
				src_type_id = 3;
				pageSize = 4;
				url = buildUrl(pageSize, src_type_id);
				UtilsGet.doGet(url, handler);
				break;
			default:
				break;
			}

		}
	};
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// the list view's two header rows come before the items
			Info info = list.get(position-2);
			String studyId = info.getStudyId();
			String url2;
			// Videos open the player with the item's own source address. Types 1 and 2 open the
			// web page screen with an address built from the item's study id, and any other type
			// passes an empty address.
			if(src_type_id ==3){
				url2 = info.getSrcUrl();
				intent.setClass(getActivity(), PlayVideoActivity.class);
			}else{
				if (src_type_id==1) {
					url2 = "http://192.168.31.169:8080/agriculturehelper/study!selectOne.action?studyId="+studyId;
				}else if(src_type_id==2){
					url2 = "http://192.168.31.169:8080/agriculturehelper/apStudy!showPptContent.action?srcId="+studyId;
				}else url2 = "";
				intent.setClass(getActivity(), RecommendWebActivity.class);
			}
			intent.putExtra("url", url2);
			startActivity(intent);
		}

	};
	@Override
	public void onRefresh() {
		// Runs 2000 ms later on the main thread. It empties the list and notifies at once, then
		// requests the first four items of the current tab again.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				index = 0;
				pageSize = 4;
				url = urll + offset + "&pageSize=" + pageSize
						+ "&src_content_type=" + src_content_type
						+ "&src_type_id=" + src_type_id;
				UtilsGet.doGet(url, handler);
				// The pull indicators stop as soon as the request is sent, without waiting for the
				// reply.
				onLoad();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// For example, after the first page index becomes 4 and pageSize 8, so eight items
				// are requested from offset 0. handler2 then parses them with index 4 and does not
				// clear the list.
				index = pageSize;
				pageSize += 4;
				url = urll + offset + "&pageSize=" + pageSize
						+ "&src_content_type=" + src_content_type
						+ "&src_type_id=" + src_type_id;
				UtilsGet.doGet(url, handler2);
				onLoad();
			}
		}, 2000);

	}
	 /**
	  * Handles load more replies: unlike handler it keeps the list's items, and it parses,
	  * notifies and swaps the progress bar the same way.
	  */
	 Handler handler2 = new Handler() {
			public void handleMessage(android.os.Message msg) {
				data = (String) msg.obj;
				if (adapter == null&data!=null) {
					adapter = new LearnClassAdapter(getActivity(), list);
					mListView.setAdapter(adapter);
				}
				LearnListJson.readLearnList(data, list,index);
				adapter.notifyDataSetChanged();
				if (bar!=null) {
					bar.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
			};
		};

	/**
	 * Ends both pull animations and stamps the list header with the current local time as
	 * yyyy-MM-dd HH:mm:ss.
	 */
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mListView.setRefreshTime(format.format(new Date(System.currentTimeMillis())));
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

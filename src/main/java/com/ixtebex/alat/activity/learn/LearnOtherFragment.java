/*
 * Shows a pageable list of learning items of content type 5. Each page is fetched as text from a
 * server, parsed into Info objects and shown through a LearnClassAdapter in an XListView.
 * onCreateView asks for the first page. The radio group switches the item type to 1, 2 or 3 and
 * fetches again, pull-to-refresh fetches the same type again, and load-more asks for a bigger
 * page. Every request goes through UtilsGet.doGet, whose reply arrives as msg.obj on handler,
 * which replaces the list, or on handler2, which adds to it.
 */
package com.ixtebex.alat.activity.learn;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class LearnOtherFragment extends Fragment implements XListView.IXListViewListener {
	private LearnClassAdapter adapter;
	private XListView mListView;
	private Handler mHandler;
	private String url;
	/**
	 * Passed to the parser with each reply: 0 for a fresh load, or the previous pageSize after a
	 * load-more.
	 */
	private int index = 0;
	private String data;
	private List<Info> list;
	private ProgressBar bar;
	/**
	 * Never changed here, so every request starts at offset 0 and paging works by growing pageSize
	 * instead.
	 */
	private int offset = 0;
	/**
	 * Starts at 4 and grows by 4 on each load-more; a refresh or a type change sets it back to 4.
	 */
	private int pageSize = 4;
	private int src_content_type = 5;
	/**
	 * Set to 1, 2 or 3 by the radio group and read again on item click to choose the screen to
	 * open.
	 */
	private int src_type_id = 1;
	RadioGroup classgroup;
	private String urll = "http://192.168.31.169:8080/agriculturehelper/app/apStudy!selectList.action?offset=";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.learn_class_fragment, container,
				false);
		bar = (ProgressBar) view.findViewById(R.id.progess);

		classgroup = (RadioGroup) view.findViewById(R.id.learn_class_group);

		mListView = (XListView) view.findViewById(R.id.learn_class_list);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(listener);

		// Used only to delay the refresh and load-more work, which then runs on the thread that
		// created the view.
		mHandler = new Handler();

		classgroup.setOnCheckedChangeListener(checked);

		list = new ArrayList<Info>();
		// A new view has a new, empty list: its first response fills it from the start and makes
		// the adapter over it.
		adapter = null;
		index = 0;

		url = urll + offset + "&pageSize=" + pageSize + "&src_content_type="
				+ src_content_type + "&src_type_id=" + src_type_id;
		UtilsGet.doGet(url, handler);

		return view;
	}

	/**
	 * Handles replies that start the list over: it clears list, makes the adapter once a non-null
	 * reply arrives, parses the reply into list, then hides the progress bar and shows the list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			data = (String) msg.obj;
			list.clear();
			if (adapter == null && data != null) {
				adapter = new LearnClassAdapter(getActivity(), list);
				mListView.setAdapter(adapter);
			}
			LearnListJson.readLearnList(data, list, index);
			adapter.notifyDataSetChanged();
			if (bar != null) {
				bar.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Each tab resets paging to the first 4 items (index 0, pageSize 4) before building the URL,
	 * so a type change never keeps the growth from an earlier load-more.
	 */
	RadioGroup.OnCheckedChangeListener checked = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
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

	/**
	 * Besides building the URL, this hides the list and shows the progress bar until a handler
	 * shows the list again.
	 */
	private String buildUrl(int pagesize, int srctypeid) {
		bar.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		return urll + offset + "&pageSize=" + pagesize + "&src_content_type="
				+ src_content_type + "&src_type_id=" + srctypeid;
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// Row positions run two ahead of list indices, so a tap on position 2 opens
			// list.get(0).
			Info info = list.get(position - 2);
			String studyId = info.getStudyId();
			String url = "";
			// Type 3 plays the item's own source URL in a video screen; types 1 and 2 open a
			// server page keyed by studyId in a web screen.
			if (src_type_id == 3) {
				url = info.getSrcUrl();
				intent.setClass(getActivity(), PlayVideoActivity.class);
			} else {
				if (src_type_id == 1) {
					url = "http://192.168.31.169:8080/agriculturehelper/study!selectOne.action?studyId=" + studyId;
				} else if (src_type_id == 2) {
					url = "http://192.168.31.169:8080/agriculturehelper/"
							+ "apStudy!showPptContent.action?srcId="
							+ studyId;
				}
				intent.setClass(getActivity(), RecommendWebActivity.class);
			}

			intent.putExtra("url", url);
			startActivity(intent);
		}
	};

	@Override
	public void onRefresh() {
		// After a 2000 ms delay, this empties the list at once so stale rows vanish, resets paging
		// and fetches the current type again through handler.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				list.clear();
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
				// Ends the pull indicators and stamps the refresh time right after the request is
				// sent, not when its reply arrives.
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: with pageSize 4, index becomes 4 and pageSize becomes 8, so the next
				// request asks for 8 items from offset 0 and handler2 parses the reply with index
				// 4.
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
	 * Works like handler but without list.clear(), so rows already in list stay and the parse uses
	 * the index set by onLoadMore.
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			data = (String) msg.obj;
			if (adapter == null && data != null) {
				adapter = new LearnClassAdapter(getActivity(), list);
				mListView.setAdapter(adapter);
			}
			LearnListJson.readLearnList(data, list, index);
			adapter.notifyDataSetChanged();
			if (bar != null) {
				bar.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis())));
	}

	@Override
	public void onPause() {
		// The statistics calls are paired: the pause is reported before super.onPause and the
		// resume after super.onResume.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}

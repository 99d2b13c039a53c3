/*
 * Lists lessons of one kind (text, PPT or video) in a pull-to-refresh XListView and pages by
 * growing the requested page size. Each request goes through UtilsGet to one of two handlers.
 * handler clears list before parsing and serves the first load, tab changes and refresh; handler2
 * parses into list without clearing and serves load-more. Both share list with the adapter, which
 * is made on the first non-null reply, and both hide the progress bar and show the list again.
 * Clicking a row opens a video player or a web page, by type.
 */
package com.ixtebex.alat.activity.learn;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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

/*
 * 这是学农课程 的碎片
 */
public class LearnFruitFragment extends Fragment implements XListView.IXListViewListener {
	private XListView mListView;
	private Handler mHandler;
	private RadioGroup classgroup;
	private String data;
	private List<Info> list;// 储存数据
	private LearnClassAdapter adapter;// 适配器
	private ProgressBar bar;// 旋转进度框
	private LinearLayout lin; // 整个布局
	/**
	 * Passed to LearnListJson.readLearnList as the start of the new rows: 0 for a fresh list, the
	 * previous pageSize when loading more.
	 */
	private int index =0 ; // 本次数据在列表中的起始位置
	/**
	 * Never changed here, so every request starts at 0 and paging works only through pageSize.
	 */
	private int offset=0;// 开始加载条数的标识
	private int pageSize = 4;// 每页加载条数
	private int src_content_type = 1;
	private int src_type_id = 1; // 顶部按钮的标识
	private String url;
	/**
	 * Base of every list request; paging and type parameters are appended after offset=.
	 */
	private String urll = "http://192.168.31.169:8080/agriculturehelper/app/apStudy!selectList.action?offset=";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.learn_class_fragment, container,false);
		lin = (LinearLayout) fragment.findViewById(R.id.lin);
		bar = (ProgressBar) fragment.findViewById(R.id.progess);
		mListView = (XListView) fragment.findViewById(R.id.learn_class_list);
		classgroup = (RadioGroup) fragment.findViewById(R.id.learn_class_group);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(listener);
		mHandler = new Handler();
		// 顶部 三个按钮 事件监听
		classgroup.setOnCheckedChangeListener(checked);
		list = new ArrayList<Info>();
		// A new view has a new, empty list: its first response fills it from the start and makes
		// the adapter over it.
		adapter = null;
		index = 0;
		// 默认加载
		url = urll + offset + "&pageSize=" + pageSize + "&src_content_type="
				+ src_content_type + "&src_type_id=" + src_type_id;
		Log.i("xiaoma", url);
		UtilsGet.doGet(url, handler);
		return fragment;
	}
	
	// 显示进度条并隐藏列表，返回请求地址
	private String buildUrl(int pageSize2, int src_type_id2) {
		// Hides the list and shows the bar; whichever handler receives the reply reverses this.
		bar.setVisibility(View.VISIBLE);
		lin.setEnabled(false);
		mListView.setVisibility(View.GONE);
		return urll + offset + "&pageSize=" + pageSize2 + "&src_content_type="
				+ src_content_type + "&src_type_id=" + src_type_id2;
	}

	/*
	 * 顶部按钮的点击事件
	 */
	RadioGroup.OnCheckedChangeListener checked = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup arg0, int checkId) {
			// Each tab resets index to 0 and pageSize to 4 before requesting, so switching tabs
			// starts again from the first page. The reply goes to handler, which clears the old
			// rows.
			switch (checkId) {
			case R.id.learn_class_article://课文
				index=0;
				src_type_id = 1;
				pageSize = 4;
				url = buildUrl(pageSize,src_type_id);
				UtilsGet.doGet(url, handler);
				break;
			case R.id.learn_class_ppt: //ppt
				index=0;
				src_type_id = 2;
				pageSize = 4;
				url = buildUrl(pageSize,src_type_id);
				UtilsGet.doGet(url, handler);
				break;
			case R.id.learn_class_video://视频
				index=0;
				src_type_id = 3;
				pageSize = 4;
				url = buildUrl(pageSize,src_type_id);
				Log.i("xiaoma", url);
				UtilsGet.doGet(url, handler);
				break;
			default:
				break;
			}

		}
	};
	/*
	 * 子条目的点击事件
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// Rows are shifted by 2 against list: clicked position 2 maps to list.get(0).
			Info info = list.get(position - 2);
			String studyId = info.getStudyId();
			String url = "";
			// Videos open PlayVideoActivity with the row's own source URL. Texts and PPTs open
			// RecommendWebActivity with a page URL built from studyId.
			if(src_type_id==3){
				url = info.getSrcUrl();
				intent.setClass(getActivity(), PlayVideoActivity.class);
			}else{
				if(src_type_id==1){
					url = "http://192.168.31.169:8080/agriculturehelper/study!selectOne.action?studyId=" + studyId;
				}else if(src_type_id==2){
					url="http://192.168.31.169:8080/agriculturehelper/apStudy!showPptContent.action?srcId=" + studyId;
				}
				intent.setClass(getActivity(),RecommendWebActivity.class);
			}
			intent.putExtra("url", url);
			startActivity(intent);
		}

	};

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			data = (String) msg.obj;
			// Clearing first makes this handler replace the rows; the adapter is only created when
			// data is non-null.
			list.clear();
			// The adapter is made on the view's first non-null response and shares list, so later
			// loads only need notifyDataSetChanged once list is filled.
			if (adapter == null && data != null) {
				adapter = new LearnClassAdapter(getActivity(), list);
				mListView.setAdapter(adapter);
			}
			// Every path that requests through this handler sets index to 0 first.
			LearnListJson.readLearnList(data, list,index);
			adapter.notifyDataSetChanged();  //通知更新数据
			if(bar!=null){
				bar.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onRefresh() {
		// After 2 s the rows are cleared at once, paging goes back to index 0 and pageSize 4, and
		// the first page is requested. onLoad stops the spinner right after sending, not when the
		// reply arrives.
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
				onLoad();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After the first page, index becomes 4 and pageSize 8. The request is still
				// offset 0 with pageSize 8, and index 4 marks where the new rows begin.
				index = pageSize;
				pageSize+=4;
				url = urll + offset + "&pageSize=" + pageSize
						+ "&src_content_type=" + src_content_type
						+ "&src_type_id=" + src_type_id;
				UtilsGet.doGet(url, handler2);
				Log.i("xiaoma", url);
				onLoad();
			}
		}, 2000);
	}

	Handler handler2 = new Handler() {

		public void handleMessage(Message msg) {
			data = (String) msg.obj;
			// list is not cleared here, so readLearnList works on the rows already shown, starting
			// from index.
			if (adapter == null && data != null) {
				adapter = new LearnClassAdapter(getActivity(), list);
				mListView.setAdapter(adapter);
			}
			LearnListJson.readLearnList(data, list,index);
			adapter.notifyDataSetChanged();
			if(bar!=null){
				bar.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		};
	};

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// Ends both the refresh and load-more animations and stamps the header with the current
		// local time.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
	}

	// 页面暂停时候
	@Override
	public void onPause() {
		// Analytics hears of the pause before the fragment pauses, and of the resume after it
		// resumes.
		StatService.onPause(this);
		super.onPause();
	}

	// 页面继续时候
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}

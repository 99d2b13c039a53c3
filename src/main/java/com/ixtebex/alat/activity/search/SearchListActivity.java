/*
 * Lists search results for the "text" keyword within the "type" category, fetched ten per page
 * from the search endpoint. onCreate sets up a pull-to-refresh list backed by list and the adapter
 * and loads page 1. Pulling down reloads page 1, and pulling up asks for the next page only while
 * page stays within the count derived from the reply's total. getdata posts the query and appends
 * the parsed rows to list on success. On every outcome it updates the status text, the progress
 * bar and the refresh spinner. Tapping a row opens that result's detail page in a web activity.
 */
package com.ixtebex.alat.activity.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.service.RecommendWebActivity;
import com.ixtebex.alat.adapter.LearnClassAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.utils.UtilsPost;
import com.ixtebex.alat.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchListActivity extends Activity implements XListView.IXListViewListener{

	private XListView mListView;
	private String text = "", type = "";
	private List<Info> list;
	private LearnClassAdapter adapter;
	private int count = 4;
	private Handler mHandler;
	private String url;
	private Intent intent;
	private TextView init_text;
	private RequestParams params;
	private ProgressBar init_progree;
	private int index = 0;
	private int pageSize = 4;
	private int offset = 0;
	/**
	 * total holds the reply's allnum, the number of matches across all pages, and pageCount is
	 * worked out from it on each pull-up.
	 */
	private int total, pageCount;
	private PullToRefreshListView myRefreshListview;
	private ListView mlistview;
	/**
	 * The page most recently requested, starting at 1. getdata sends it, and a page-1 request
	 * clears the list first.
	 */
	public  int page = 1;
	/**
	 * Rows per page; the pull-up page count divides total by the same 10.
	 */
	private String limit = "10";
	
	private String uid = "", token = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);
		
		Bundle bundle = getIntent().getExtras();
		type = bundle.getString("type");
		text = bundle.getString("text");
		
		init_text = (TextView)findViewById(R.id.init_text);
		init_progree = (ProgressBar)findViewById(R.id.init_progree);
		list = new ArrayList<Info>();
		myRefreshListview = (PullToRefreshListView)findViewById(R.id.search_pullListview);
		mlistview = myRefreshListview.getRefreshableView();
		mlistview.setOnItemClickListener(itemClickListener);
		adapter = new LearnClassAdapter(this, list);
		mlistview.setAdapter(adapter);
		// BOTH enables both gestures: pulling down to reload and pulling up to load more.
		myRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
		getdata();
		myRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getdata();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				// Rounds total up to whole pages of ten. A total of 25 gives 25/10 + 1 = 3 pages,
				// and a total of 30 gives exactly 3.
				int i = total%10;
				if(i==0){
					pageCount = total/10;
				}else{
					pageCount = total/10 + 1;
				}
				if (page<=pageCount) {
					getdata();
				}else{
					// Past the last page, the increment is undone and the spinner is ended through
					// the handler, with no request sent.
					page--;
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * Message 1 only ends the pull-to-refresh spinner.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				myRefreshListview.onRefreshComplete();
			}
		}
	};
	
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mListView.setRefreshTime(df.format(new Date(System.currentTimeMillis())));
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				list.clear();
				pageSize = 4;
				offset = 0;
				url = "http://192.168.31.169:8080/agriculturehelper/app/apEncy!selectList.action?"+"offset="+""+"&pageSize="+pageSize+"&type_id="+type;
				UtilsPost.doPost(url, params, handler);
				
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				offset +=count ;
				url = "http://192.168.31.169:8080/agriculturehelper/app/apEncy!selectList.action?"+"offset="+offset+"&pageSize="+pageSize+"&type_id="+type;
				UtilsPost.doPost(url, params, handler);
				
				onLoad();
			}
		}, 2000);
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long rowId) {
			// The refreshable list counts its header row as position 0, so each row's position is
			// one past its index in list.
			Info info = list.get(position-1);
			String id = info.getId();
			Intent it = new Intent(SearchListActivity.this, RecommendWebActivity.class);
			String url = "http://test.farmapp.example/appsearchDetail/"+id;
			it.putExtra("url", url);
			startActivity(it);
		}
	};
	
	public void btnClick(View v){
		finish();
	}
	
	/**
	 * Loads the current page. The keyword, category, page size and page number go as POST body
	 * fields. The callback appends to list, so pages build up until a page-1 load clears them.
	 */
	private void getdata() {
		//最新数据
		if(page==1){
			list.clear();
			adapter.notifyDataSetChanged();
		}
		HttpUtils http = new HttpUtils();
		String requestUrl = DBConfig.SEARCH_FOR;
		RequestParams params = new RequestParams();
		params.addBodyParameter("keyword", text);
		params.addBodyParameter("article_type_id", type);
		params.addBodyParameter("limit", ""+limit);
		params.addBodyParameter("page", ""+page);
		http.send(HttpRequest.HttpMethod.POST, requestUrl, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					// Only status "1" carries data.list and data.allnum. Any other status shows
					// the hint asking for a shorter keyword and adds no rows.
					if(obj.getString("status").equals("1")){
						JSONObject oobj = new JSONObject(obj.getString("data"));
						JSONArray lists = new JSONArray(oobj.getString("list"));
						total = oobj.getInt("allnum");
						for (int i = 0; i < lists.length(); i++) {
							Info info = new Info();
							JSONObject object = lists.getJSONObject(i);
							//标题
							String title = object.optString("title");
							
							String time = object.optString("create_dt");
							String studyId = object.optString("id");
							String srcUrl = "";
							
							info.setPostTitle(title);
							info.setPostTime(time);
							info.setId(studyId);
							info.setSrcUrl(srcUrl);
							// Rows are appended, so page 2 lands after page 1's rows in the same
							// list.
							list.add(info);
							
						}
						init_progree.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
						myRefreshListview.onRefreshComplete();
						
						// An empty list after a successful reply means there are no matches at
						// all, so a notice is shown instead of a blank list.
						if (list.size()==0) {
							init_text.setVisibility(View.VISIBLE);
							init_text.setText("暂无相关资料！");
						}else{
							init_text.setVisibility(View.GONE);
						}
					}else{
						init_text.setVisibility(View.VISIBLE);
						init_text.setText("请简化搜索词再次搜索，比如您要搜\\\"苹果腐烂病\\\",请搜\\\"苹果\\\"或\\\"腐烂病\\\"。");
						adapter.notifyDataSetChanged();
						myRefreshListview.onRefreshComplete();
						init_progree.setVisibility(View.GONE);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// An unparseable reply clears every row shown, even when it answered a later
					// page.
					list.clear();
					init_text.setVisibility(View.VISIBLE);
					init_text.setText("数据异常，请联系客服！");
					init_progree.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					myRefreshListview.onRefreshComplete();
				}
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(SearchListActivity.this, "网络错误！", Toast.LENGTH_LONG).show();
				// A failed next page keeps the rows shown and steps the page back, so the next
				// pull-up asks for it again.
				if(page==1){
					list.clear();
				}else{
					page--;
				}
				init_text.setVisibility(View.VISIBLE);
				init_text.setText("网络错误，请检查网络！");
				init_progree.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				myRefreshListview.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Pause and resume are reported to the statistics service.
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

/*
 * Shows a paged list of need and supply posts for one type. The type_id, the title and the isUser
 * flag come from the intent. getdata POSTs the page size, the page number, the type, and the uid
 * and token from the "loginname" preferences. It sends them to the user's own list or to the
 * general list, depending on isUser. A successful reply appends its rows to list and records the
 * total count. Pulling down reloads from page 1. Pulling up asks for the next page only while it
 * stays within the page count derived from that total; past the last page it just ends the
 * refresh. The shared page counter is stepped back whenever a request fails, so the same page is
 * asked for again next time. Tapping a row opens LearnWebHtmlActivity with the post's id.
 */
package com.ixtebex.alat.activity.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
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
import com.ixtebex.alat.activity.learn.LearnWebHtmlActivity;
import com.ixtebex.alat.adapter.NeedSupplyAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.database.DBHelper;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.utils.UtilsGet;
import com.ixtebex.alat.view.CustomDialog;
import com.ixtebex.alat.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreNeedActivity extends Activity implements XListView.IXListViewListener {
	private NeedSupplyAdapter adapter;
	private List<Info> list;
	private Intent intent;
	private SQLiteDatabase db;
	private DBHelper helper;
	private int index=0;//用来记录每次请求到的信息条数
	private int count=5;
	private String uri;//拼接uri 用来存放分页查询地址
	private String url;
	private String uid = "";
	private String token = "";
	/**
	 * Holds the "allnum" value from the last successful reply. Before any reply it is 0, which
	 * makes the page count 0.
	 */
	private int total;
	private int pageCount;
	private ProgressBar init_progree;//初始化时进度条控件
	private TextView init_text;//用来提示网络未连接的状态
	private TextView name;//展示问答名字
	private String needname;
	private XListView mListView;
	private Handler mHandler;
	private String skeyWord;//关键字
	/**
	 * The "41" default is always replaced in onCreate, and a missing extra leaves it null.
	 */
	private String type_id="41";
	private ListView mlistview;
	private PullToRefreshListView myRefreshListview;
	/**
	 * A 1-based page number, shared by the pull handlers and the getdata callbacks, which both
	 * move it.
	 */
	public int page = 1;
	/**
	 * The page size sent to the server. onPullUpToRefresh divides by the literal 10, so the two
	 * must change together.
	 */
	private String limit = "10";
	Boolean isUser = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.needandsupply);
		name = (TextView) findViewById(R.id.need_name);
		
		Intent intent = getIntent();
		type_id = intent.getStringExtra("type_id");
		needname = intent.getStringExtra("name");
		isUser = intent.getBooleanExtra("isUser", false);
		name.setText(needname);
		
		myRefreshListview = (PullToRefreshListView) findViewById(R.id.needandsupply_pullListview);
		mlistview = myRefreshListview.getRefreshableView();
		init_text = (TextView) findViewById(R.id.init_text);
		init_progree = (ProgressBar) findViewById(R.id.init_progree);
		list = new ArrayList<Info>();
		adapter = new NeedSupplyAdapter(this, list);
		mlistview.setAdapter(adapter);
		
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(MoreNeedActivity.this, LearnWebHtmlActivity.class);
				// The offset of one skips the header row that the pull-to-refresh list puts before
				// the data. Without it, the wrong post, or none, would be opened.
				Info info = list.get(position-1);
				i.putExtra("id", info.getId());
				startActivity(i);
			}
		});
		// BOTH enables pull-down to reload and pull-up to load the next page.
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
				page = page+1;
				// Rounds the page count up, for example total 23 gives 23 % 10 = 3, so pageCount
				// is 3. A total of 20 gives exactly 2.
				int i = total % 10;
				if(i == 0){
					pageCount = total /10;
				}else{
					pageCount = total /10 +1 ;
				}
				if(page<=pageCount){
					getdata();
				}else{
					// Past the last page, message 1 ends the refresh so the footer stops spinning.
					// The page number is restored so that the next pull-up tests the same page
					// again.
					Message m = new Message();
					m.what = 1;
					handler.sendMessage(m);
					page = page -1;
				}
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1://如果到顶，就停止刷新
				myRefreshListview.onRefreshComplete();
				break;
			case 2://上拉加载
				myRefreshListview.getLoadingLayoutProxy().setRefreshingLabel("正在加载数据...");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_need_return:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 自定义对话框方法
	 */
	private void showMessageDialog() {
		Intent intent = new Intent(this, CustomDialog.class);
		startActivity(intent);
	}
	
	/**
	 * 停止刷新与加载，并更新刷新时间
	 */
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
	}
	
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {				
				list.clear();
				index=0;
				UtilsGet.doGet(uri, handler);		
				onLoad();
			}
		}, 2000);
	}
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				index=count;
				count=count+1;
				uri=url+"&count="+count;
				UtilsGet.doGet(uri, handler);
				onLoad();
			}
		}, 2000);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	


	private void getdata() {
		// On page 1 the old rows are cleared and the view is redrawn before the request, so a
		// reload never mixes old and new rows. Later pages append.
		if (page == 1) {
			list.clear();
			adapter.notifyDataSetChanged();
		}
		HttpUtils http = new HttpUtils();
		String getUrl = "";
		if (isUser) {
			getUrl = DBConfig.USER_NEEDANDSUPPLY;
		}else{
			getUrl = DBConfig.NEEDSUPPLY_LIST;
		}
		SharedPreferences preferences = this.getSharedPreferences("loginname", Context.MODE_PRIVATE);
		// The token and uid are read again for every request, so a login cleared by a status 0
		// reply takes effect on the next call.
		String token = preferences.getString("token", "");
		String uid = preferences.getString("uid", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("limit", limit);
		params.addBodyParameter("page", page+"");
		params.addBodyParameter("type_id", type_id);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token", token);
		
		http.send(HttpRequest.HttpMethod.POST, getUrl, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					// Status "1" carries data, "-1" carries a server message in "info", and "0"
					// means the login expired. "-1" and "0" also end the refresh and step a failed
					// next page back, so the next pull-up asks for it again. Any other status
					// leaves the list and the refresh indicator as they are.
					if (obj.getString("status").equals("1")) {
						
						// getString turns a nested object into its JSON text, so this parse works
						// whether "data" is sent as an object or as a string.
						JSONObject oobj =new JSONObject(obj.getString("data"));
						JSONArray jsonarray = new JSONArray(oobj.getString("list"));
						// The total drives pageCount in onPullUpToRefresh.
						total = oobj.getInt("allnum");
						for (int i = 0; i < jsonarray.length(); i++) {
							init_text.setVisibility(View.GONE);
							Info info = new Info();
							JSONObject object = jsonarray.getJSONObject(i);
							// optString gives "" for a missing field instead of throwing, so one
							// incomplete row does not fail the whole page.
							String id = object.optString("id");
							String title = object.optString("title");
							String time = object.optString("create_dt");
							
							info.setId(id);
							info.setNeedTitle(title);
							info.setNeedTime(time);
							list.add(info);
						}
						init_progree.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
						myRefreshListview.onRefreshComplete();
						// Since later pages append, the empty message appears only when the
						// accumulated list is empty, for example when page 1 returns no rows.
						if (list.size() == 0) {
							init_text.setVisibility(View.VISIBLE);
							init_text.setText("暂无人提出问题！");
						}else{
							init_text.setVisibility(View.GONE);
						}
					}else if(obj.getString("status").equals("-1")){
						Toast.makeText(MoreNeedActivity.this, obj.getString("info"),
								Toast.LENGTH_SHORT).show();
						init_progree.setVisibility(View.GONE);
						myRefreshListview.onRefreshComplete();
						if (page > 1) {
							page = page - 1;
						}
					}else if (obj.getString("status").equals("0")) {
						Toast.makeText(MoreNeedActivity.this, "登陆过期！", Toast.LENGTH_SHORT).show();
						init_progree.setVisibility(View.GONE);
						myRefreshListview.onRefreshComplete();
						if (page > 1) {
							page = page - 1;
						}
						// Clears the stored login and sets logid to "-1", so later requests from
						// this screen send an empty uid and token.
						SharedPreferences sp = MoreNeedActivity.this.getSharedPreferences("loginname", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("uid", "");
						editor.putString("logid", "-1");
						editor.putString("token", "");
						editor.putString("username", "");
						editor.putString("user_header_pic", "");
						editor.putString("user_type", "");
						editor.commit();
						Intent intent = new Intent(MoreNeedActivity.this,
								CustomDialog.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					// Parse errors and network failures, both handled here, hide the progress bar
					// and complete the refresh, so the list does not stay spinning, and step a
					// failed next page back.
					e.printStackTrace();
					init_text.setVisibility(View.VISIBLE);
					init_text.setText("数据异常，请联系客服！");
					init_progree.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					myRefreshListview.onRefreshComplete();
					if (page > 1) {
						page = page - 1;
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure shows both a toast and the inline error text, and then ends
				// the refresh like the other failure paths.
				Toast.makeText(MoreNeedActivity.this, "网络错误！", Toast.LENGTH_LONG).show();
				init_text.setVisibility(View.VISIBLE);
				init_text.setText("网络错误，请检查网络！");
				init_progree.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				myRefreshListview.onRefreshComplete();
				if (page > 1) {
					page = page - 1;
				}
			}
		});
	}

	
	
	
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {//listview　项点击事件
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			intent =new Intent(MoreNeedActivity.this, LearnWebHtmlActivity.class);
			Info info2 =list.get(position-1);
			intent.putExtra("id", info2.getId());
			startActivity(intent);
		}
	};
	@Override
	public void onPause() {
		// Statistics are paused before the superclass call and resumed after it in onResume.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}

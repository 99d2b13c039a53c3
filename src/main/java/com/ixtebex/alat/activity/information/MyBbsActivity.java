/*
 * Shows the signed-in user's forum posts in a pull-to-refresh list, fetched from the forum list
 * endpoint ten per page. onCreate wires the list, adapter and refresh listener, then loads page 1.
 * Pulling down resets to page 1 and reloads. Pulling up moves to the next page only while it stays
 * within the page count derived from the server's total. getdata posts the page number with
 * credentials from shared preferences, and its callback appends parsed posts to the list shared
 * with the adapter, then ends the refresh animation; tapping a row opens that post's details.
 */
package com.ixtebex.alat.activity.information;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.ixtebex.alat.activity.forum.PostDetailsActivity;
import com.ixtebex.alat.adapter.PostListAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.utils.UtilsGet;
import com.ixtebex.alat.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBbsActivity extends Activity implements XListView.IXListViewListener{
	private XListView mListView;
	private Handler mHandler;
	private int count = 10;
	private List<Info> list;
	private PostListAdapter adapter;
	private int index = 0;
	private String username;
	private String uid = "";
	private String token = "";
	private Intent intent;
	/**
	 * Post count taken from the server's allnum on each successful load; stays 0 until the first
	 * one, which makes pull-up refuse every page.
	 */
	private int total;
	private ProgressBar init_progree;
	private TextView init_text;
	/**
	 * One-based page number sent to the server; page 1 makes getdata replace the list instead of
	 * appending to it.
	 */
	public int page = 1;
	/**
	 * Page size sent to the server; the page-count arithmetic in onPullUpToRefresh hard-codes 10,
	 * so both must change together.
	 */
	private String limit ="10";
	private String fid = "1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mybbs_activity);
		myRefreshListview =(PullToRefreshListView)this.findViewById(R.id.hotcon_pullListview);
		mlistview=myRefreshListview.getRefreshableView();
		init_text =(TextView) this.findViewById(R.id.init_text);
		init_progree = (ProgressBar) this.findViewById(R.id.init_progree);
		list = new ArrayList<Info>();
		adapter = new PostListAdapter(MyBbsActivity.this, list);
		mlistview.setAdapter(adapter);
		myRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
		// Loads page 1 right away so the list fills without a pull.
		getdata();
		myRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting to 1 makes getdata clear the list, so the reload replaces old rows
				// rather than duplicating them.
				page = 1;
				getdata();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page++;
				// Pages hold 10 posts; stop loading past the last one
				int result = total % 10;
				// Example: total 23 leaves remainder 3, so pageCount is 3 and page 4 is refused;
				// total 20 gives exactly 2; total 0 gives 0.
				if (result == 0) {
					pageCount = total / 10;
				} else {
					pageCount = (total / 10) + 1;
				}

				if (page <= pageCount) {
					getdata();
				} else {
					// Undoes the increment so a later pull-up asks for the same next page again;
					// message 1 makes the handler stop the pull-up spinner.
					page--;
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}

			}
		});
		mlistview.setOnItemClickListener(listener);
	}
	private PullToRefreshListView myRefreshListview;
	private ListView mlistview;
	/**
	 * Main-thread handler: what 1 ends the refresh animation, what 2 changes the refreshing label,
	 * anything else is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myRefreshListview.onRefreshComplete();
				break;
			case 2:
				myRefreshListview.getLoadingLayoutProxy().setRefreshingLabel("正在加载数据...");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private  String url; 
	private int pageCount;
	/**
	 * Takes a View so it can serve as a click handler; it only finishes the activity.
	 */
	public void btnClick(View view) {
		finish();
	}
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				list.clear();
				index = 0;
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
				index = count;
				count += 5;
				url="http://www.forum-host.example/nong/app/APPjforum!selectTopicByAcc.action?"
						+ "userName="+username+"&count="+count+"";
				UtilsGet.doGet(url, handler);
				onLoad();
			}
		}, 2000);
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(new Date(System
				.currentTimeMillis())));
	}
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view,
								int position, long arg3) {
			intent = new Intent(MyBbsActivity.this,PostDetailsActivity.class);
			// Positions reported by the pull-to-refresh list are one higher than list indexes, so
			// the first post arrives as position 1.
			Info info = list.get(position-1);
			String tid = info.getId();
			intent.putExtra("postTitle", info.getPostTitle());
			intent.putExtra("tid", tid);
			startActivity(intent);

		}
	};
	private void getdata() {
		
		// Only page 1 clears; later pages append to what is already shown.
		if(page == 1){
			list.clear();
		}
		
		// Credentials saved under "loginname"; missing values are sent as empty strings, and the
		// saved phone goes as the author parameter.
		SharedPreferences preferences = getSharedPreferences("loginname", MODE_PRIVATE);
		String token = preferences.getString("token", "");
		String uid = preferences.getString("uid", "");
		String phone = preferences.getString("phone", "");
		HttpUtils http = new HttpUtils();
		String getUrl = DBConfig.FORUN_LIST;
		RequestParams params = new RequestParams();
		params.addBodyParameter("limit", ""+limit);
		params.addBodyParameter("page", ""+page);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token", token);
		params.addBodyParameter("author", phone);
		http.send(HttpRequest.HttpMethod.POST, getUrl, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				init_progree.setVisibility(View.GONE);
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					// Status "1" means data holds a JSON string with the post array under list and
					// the overall count under allnum.
					if(obj.getString("status").equals("1")){
						JSONObject oobj = new JSONObject(obj.getString("data"));
						JSONArray lists = new JSONArray(oobj.getString("list"));
						total = oobj.getInt("allnum");
						for(int i = 0;i < lists.length() ;i++){
							Info info = new Info();
							JSONObject object = lists.getJSONObject(i);
							info.setPostTitle(object.optString("subject"));
							info.setPostText(object.optString("message"));
							info.setUserName(object.optString("author"));
							info.setPostTime(object.optString("dateline"));
							// The reply count is shown with a label prefix rather than as a bare
							// number.
							info.setPostReply("回复："+object.optString("replycredit"));
							info.setId(object.optString("tid"));
							list.add(info);
						}
						adapter.notifyDataSetChanged();
						myRefreshListview.onRefreshComplete();
						// A successful but empty first page shows the no-posts message in place of
						// the list.
						if (list.size() == 0){
							init_text.setVisibility(View.VISIBLE);
							init_text.setText("您还没有发帖！");
						}else{
							init_text.setVisibility(View.GONE);
						}
					}else{
						// Any other status shows the same no-posts message but keeps rows already
						// loaded from earlier pages.
						init_text.setVisibility(View.VISIBLE);
						init_text.setText("您还没有发帖！");
						adapter.notifyDataSetChanged();
						myRefreshListview.onRefreshComplete();
						init_progree.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response drops every loaded post, including earlier pages, and
					// shows an error text instead.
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
			public void onFailure(HttpException error, String msg) {
				// Network failure also clears all rows and stops the refresh so the user can pull
				// again.
				Toast.makeText(MyBbsActivity.this, "网络错误！", Toast.LENGTH_LONG).show();
				list.clear();
				init_text.setVisibility(View.VISIBLE);
				init_text.setText("网络错误，请检查网络！");
				init_progree.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				myRefreshListview.onRefreshComplete();
			}
		});
	}
	
	 /**
	  * Pauses StatService page tracking before the activity leaves the foreground; onResume
	  * restarts it after the superclass call.
	  */
	 public void onPause() {
        StatService.onPause(this);
        super.onPause();
    }
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}

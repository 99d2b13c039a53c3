/*
 * Shows one forum section's posts in a pull-to-refresh list, ten per page, for the fid passed in
 * the extras. getdata posts limit, page and fid to DBConfig.HOTCON_LISTS, appends each returned
 * post to list as an Info and refreshes the adapter. On page 1 it first clears list, so pulling
 * down or resuming reloads from the top. Pulling up moves to the next page only while it stays
 * within the page count worked out from the server's allnum. Tapping a row opens
 * PostDetailsActivity; the send button opens PostInvitationActivity with this fid, or CustomDialog
 * when no uid is stored.
 */
package com.ixtebex.alat.activity.forum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.ixtebex.alat.adapter.PostListAdapter;
import com.ixtebex.alat.config.DBConfig;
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

/**
 * @Description:论坛详情列表
 */
public class PostListActivity extends Activity implements XListView.IXListViewListener {
	private XListView mListView;
	private List<Info> list;
	private Intent intent;
	private Handler mHandler;
	/**
	 * count and index are used by onRefresh and onLoadMore, not by getdata; onLoadMore moves index
	 * to the old count and grows count by five.
	 */
	private int count = 10, index = 0;
	private PostListAdapter adapter;
	private String spaceID, uid = "", token = "", data, url;
	public static Context instance;
	private ListView mlistview;
	private PullToRefreshListView myRefreshListview;
	/**
	 * what 1 only ends the pull animation, which is how a pull-up with no more pages is closed;
	 * what 2 changes the refreshing label.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myRefreshListview.onRefreshComplete();
				break;
			case 2:
				myRefreshListview.getLoadingLayoutProxy().setRefreshingLabel(
						"正在加载数据...");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	private TextView init_text;
	private ProgressBar init_progree;
	private int total;
	/**
	 * The default "1" is replaced in onCreate by the caller's extra.
	 */
	private String fid = "1";
	/**
	 * Page size sent to the server; the pull-up page count divides by the same 10, so both must
	 * change together.
	 */
	private String limit = "10";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_list);
		instance = this;
		fid = getIntent().getExtras().getString("fid");
		SharedPreferences preferences = getSharedPreferences("loginname",
				Activity.MODE_PRIVATE);
		uid = preferences.getString("uid", "");
		token = preferences.getString("token", "");
		myRefreshListview = (PullToRefreshListView) findViewById(R.id.hotcon_pullListview);
		mlistview = myRefreshListview.getRefreshableView();
		init_text = (TextView) findViewById(R.id.init_text);
		init_progree = (ProgressBar) findViewById(R.id.init_progree);
		list = new ArrayList<Info>();
		adapter = new PostListAdapter(this, list);
		mlistview.setAdapter(adapter);
		// BOTH turns on pull-down, which reloads the first page, and pull-up, which fetches the
		// next one.
		myRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
		myRefreshListview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page = 1;// 页码还为1
						getdata();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 加载下一页
						page++;
						// pageCount is total divided by 10, rounded up. For example, with total
						// 23: 23 % 10 = 3, so pageCount = 2 + 1 = 3. A pull-up after page 3 makes
						// page 4, which is more than 3, so page steps back to 3 and only the
						// animation is ended through handler.
						int result = total % 10;
						if (result == 0) {
							pageCount = total / 10;
						} else {
							pageCount = total / 10 + 1;
						}
						if (page <= pageCount) {
							getdata();
						} else {
							page--;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}

					}
				});
		mlistview.setOnItemClickListener(listener);

	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis())));
	}

	@Override
	public void onRefresh() {
		// The work runs 2000 ms later on mHandler. It empties list and resets index before
		// fetching url.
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
				// For example, with count 10: index becomes 10, count becomes 15, and url asks for
				// fId=spaceID with count 15.
				index = count;
				count += 5;
				url = "http://forum.example/nong/app/APPjforum!selectTopics.action?fId="
						+ spaceID + "&count=" + count;
				UtilsGet.doGet(url, handler);
				onLoad();
			}
		}, 2000);
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.post_list_back:
			finish();
			break;
		case R.id.post_list_send:
			// An empty uid means no login is stored, so the login prompt is shown instead of the
			// post screen.
			if (!"".equals(uid)) {
				intent = new Intent(PostListActivity.this,
						PostInvitationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("spaceID", spaceID);
				bundle.putString("fid", fid);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				showMessageDialog();
			}
			break;
		default:
			break;
		}
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long arg3) {
			intent = new Intent(PostListActivity.this,
					PostDetailsActivity.class);
			// The row position is one higher than the index in list, so position 1 maps to
			// list.get(0).
			Info info = list.get(position - 1);
			String tid = info.getId();
			intent.putExtra("tid", tid);
			intent.putExtra("postTitle", info.getPostTitle());
			startActivity(intent);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showMessageDialog() {
		Intent intent = new Intent(PostListActivity.this, CustomDialog.class);
		intent.putExtra("cox", "forum");
		startActivity(intent);

	}

	private void getdata() {
		// On page 1 the old rows are dropped and the empty list is drawn before the request, so a
		// reload replaces rows instead of appending; later pages append.
		if (page == 1) {
			list.clear();
			adapter.notifyDataSetChanged();
		}
		HttpUtils http = new HttpUtils();
		String getUrl = DBConfig.HOTCON_LISTS;
		RequestParams params = new RequestParams();
		params.addBodyParameter("limit", "" + limit);// 每页显示数据个数
		params.addBodyParameter("page", "" + page); // 页码
		params.addBodyParameter("fid", fid);// ID

		http.send(HttpRequest.HttpMethod.POST, getUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 隐藏等待有标志
						init_progree.setVisibility(View.GONE);
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							if (obj.getString("status").equals("1")) {
								JSONObject dataObj = new JSONObject(obj
										.getString("data"));
								JSONArray lists = new JSONArray(dataObj
										.getString("list"));
								// allnum is the server's total post count; each response
								// overwrites it, and pull-up uses it to compute pageCount.
								total = dataObj.getInt("allnum");
								for (int i = 0; i < lists.length(); ++i) {
									Info info = new Info();
									JSONObject object = lists
											.getJSONObject(i);
									info.setPostTitle(object
											.optString("subject"));
									info.setPostHeader(object
											.optString("user_header_pic"));
									info.setPostText(object
											.optString("message"));
									info.setUserName(object
											.optString("author"));
									info.setPostTime("  "
											+ object.optString("dateline"));
									info.setPostReply("  "
											+ object.optString("replycredit"));
									// tid is the value a row click passes to PostDetailsActivity.
									info.setId(object.optString("tid"));
									list.add(info);
								}
								adapter.notifyDataSetChanged();
								myRefreshListview.onRefreshComplete();
								// The empty text appears only when no rows exist after appending,
								// so an empty later page keeps the earlier rows visible.
								if (list.size() == 0) {
									init_text.setVisibility(View.VISIBLE);
									init_text.setText("暂无热门话题！");
								} else {
									init_text.setVisibility(View.GONE);
								}
							} else {// 返回错误信息
								// A status other than 1 shows the empty text but leaves list
								// unchanged, so rows from earlier pages stay.
								init_text.setVisibility(View.VISIBLE);
								init_text.setText("暂无热门话题！");
								adapter.notifyDataSetChanged();
								myRefreshListview.onRefreshComplete();
								init_progree.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Malformed JSON drops every row, including those from earlier pages.
							list.clear();
							init_text.setVisibility(View.VISIBLE);
							init_text.setText("数据异常，请联系客服！");
							init_progree.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
							myRefreshListview.onRefreshComplete();
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(PostListActivity.this, "网络错误！",
								Toast.LENGTH_LONG).show();
						// A failed next page keeps the pages shown and steps the page back, so the
						// next pull-up asks for it again.
						if (page == 1) {
							list.clear();
						} else {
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
	 * page counts from 1; pageCount is set only by a pull-up.
	 */
	public int page = 1; // 当前页
	private int pageCount;// 共页数

	@Override
	public void onPause() {
		StatService.onPause(this); // 百度统计用户时长
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this); // 百度统计用户时长
		// Every resume reloads page 1, including the first one after onCreate and the return from
		// posting. This is where the first load happens, so a new post shows up on return.
		list.clear();
		page = 1;
		getdata();
	}
}

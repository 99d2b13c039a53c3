/*
 * Shows the replies of the forum thread named by the "tid" extra in a pull-to-refresh list, ten
 * per page, and lets a logged-in user reply. onResume resets page to 1 and calls getdata, so the
 * list reloads on first show and on every return, including after posting a reply. Pull-down
 * reloads, and pull-up appends the next page while page stays within the count derived from the
 * server's allnum. getdata also records the thread's fid from the returned rows, and the reply
 * button forwards it together with tid.
 */
package com.ixtebex.alat.activity.forum;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.ixtebex.alat.adapter.PostReplyDetailsAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailsActivity extends Activity {

	private ListView mlistview;
	private PullToRefreshListView myRefreshListview;
	private PostReplyDetailsAdapter adapter;
	private List<Info> list;

	private TextView init_text, post_title;
	private ProgressBar init_progree;
	private String uid = "";
	private String token = "";
	private String tid = "";
	private String fid = "";
	private String title = "";
	/**
	 * total is the server's allnum from the last successful response. page is the page last
	 * requested and is stepped back when a next page is unavailable or fails.
	 */
	private int pageCount, total;
	public int page = 1;
	private String limit = "10";

	/**
	 * Queued messages run on the main thread after the sending listener returns. what 1 ends the
	 * refresh animation, and what 2 sets the refreshing label.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case 1:
				myRefreshListview.onRefreshComplete();
				break;

			case 2:
				myRefreshListview.getLoadingLayoutProxy().setRefreshingLabel(
						"正在加载数据...");
				break;

			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_details_activity);
		SharedPreferences preferences = getSharedPreferences("loginname",
				MODE_PRIVATE);
		uid = preferences.getString("uid", "");
		tid = getIntent().getStringExtra("tid");
		title = getIntent().getStringExtra("postTitle");
		myRefreshListview = (PullToRefreshListView) findViewById(R.id.condetail_pullListview);
		mlistview = myRefreshListview.getRefreshableView();
		init_text = (TextView) findViewById(R.id.init_text);
		post_title = (TextView) findViewById(R.id.post_title);
		post_title.setText(title);
		init_progree = (ProgressBar) findViewById(R.id.init_progree);
		list = new ArrayList<Info>();
		adapter = new PostReplyDetailsAdapter(this, list);
		mlistview.setAdapter(adapter);

		// No load is started here, because onResume, which always follows onCreate, requests the
		// first page.
		myRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
		myRefreshListview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page = 1;
						getdata();
					}

					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page += 1;
						// The count rounds up at ten per page. With total 20, the remainder is 0,
						// so pageCount is 2. Pulling up on page 2 makes page 3, which is more than
						// 2, so page goes back to 2 and only the animation is ended.
						int result = total % 10;

						if (result == 0) {
							pageCount = total / 10;
						} else {
							pageCount = total / 10 + 1;
						}
						if (page <= pageCount) {
							getdata();
						} else {
							page -= 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				});

	}

	public void btnClick(View view) {

		switch (view.getId()) {

		case R.id.post_details_back:
			finish();
			break;

		case R.id.post_details_reply:
		case R.id.post_details_reply_img:
			// uid is read again here, so a login made from the dialog since onCreate counts. An
			// empty uid opens the login dialog.
			uid = getSharedPreferences("loginname", MODE_PRIVATE).getString("uid", "");
			if (!("").equals(uid)) {
				Intent intent = new Intent(PostDetailsActivity.this,
						ReplyPostActivity.class);
				intent.putExtra("tid", tid);
				// fid is empty until a response with rows has arrived, since it is set only in the
				// parse loop.
				intent.putExtra("fid", fid);
				startActivity(intent);
			} else {
				showMessageDialog();
			}
			break;

		}
	}

	private void showMessageDialog() {

		Intent intent = new Intent(PostDetailsActivity.this, CustomDialog.class);
		startActivity(intent);
	}

	private void getdata() {

		// Emptying the list before the request makes a reload blank the list at once, while later
		// pages append.
		if (page == 1) {
			list.clear();
			adapter.notifyDataSetChanged();
		}
		HttpUtils http = new HttpUtils();
		String getUrl = DBConfig.HOTCON_DETAIL;
		RequestParams params = new RequestParams();
		params.addBodyParameter("tid", tid);
		params.addBodyParameter("limit", "" + limit);
		params.addBodyParameter("page", "" + page);
		http.send(HttpRequest.HttpMethod.POST, getUrl, params,
				new RequestCallBack<String>() {

					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {

						try {

							JSONObject obj = new JSONObject(
									responseInfo.result);
							if (obj.getString("status").equals("1")) {

								JSONObject oobj = new JSONObject(
										obj.getString("data"));

								JSONArray lists = new JSONArray(oobj
										.getString("list"));

								total = oobj.getInt("allnum");

								for (int i = 0; i < lists.length(); i++) {
									Info info = new Info();
									JSONObject object = lists
											.getJSONObject(i);
									// fid and user_header_pic use getString, so a row missing
									// either one throws, and the whole response goes to the catch.
									// The other fields fall back to empty text.
									fid = object.getString("fid");
									info.setPostTitle(object.optString("subject"));
									info.setPostText(object.optString("message"));
									info.setUserName(object.optString("author"));
									info.setPostTime(object.optString("dateline"));
									info.setPostReply("回复："
											+ object.optString("replycredit"));
									info.setId(object.optString("tid"));
									info.setUserImg(object
											.getString("user_header_pic"));
									list.add(info);

								}
								init_progree.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();

								// The empty message shows only when no rows are loaded at all,
								// since the check runs after appending.
								if (list.size() == 0) {
									init_text.setVisibility(View.VISIBLE);
									init_text.setText("暂无热门话题！");

								} else {
									init_text.setVisibility(View.GONE);
								}
								myRefreshListview.onRefreshComplete();
							} else {
								// Any status other than "1" shows the empty text, but rows already
								// listed stay and page is not stepped back.
								init_text.setVisibility(View.VISIBLE);
								init_text.setText("暂无热门话题！");
								adapter.notifyDataSetChanged();
								myRefreshListview.onRefreshComplete();
								init_progree.setVisibility(View.GONE);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// Here the whole list is emptied, including pages loaded before, and
							// page keeps its value.
							list.clear();
							init_text.setVisibility(View.VISIBLE);
							init_text.setText("数据异常，请联系客服！");
							init_progree.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
							myRefreshListview.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(PostDetailsActivity.this, "网络错误！", Toast.LENGTH_LONG)
								.show();
						// A failed next page keeps the replies shown and steps the page back, so
						// the next pull-up asks for it again.
						if (page == 1) {
							list.clear();
						} else {
							page -= 1;
						}
						init_text.setVisibility(View.VISIBLE);
						init_text.setText("网络错误，请检查网络！");
						init_progree.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
						myRefreshListview.onRefreshComplete();
					}
				});

	}

	@Override
	protected void onRestart() {
		super.onRestart();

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
		// Resetting page first makes getdata clear the list and fetch the first page, so returning
		// to this screen never appends onto stale rows.
		page = 1;
		getdata();
	}
}

/*
 * Shows the user's home-service records in a pull-to-refresh list, ten per page, and opens a
 * details screen for the record tapped. getdata posts limit, page and the stored uid and token,
 * then appends the parsed rows to list, which ServerAdapter displays. Pull-down resets page to 1
 * and reloads. Pull-up asks for the next page only while page stays within the page count derived
 * from the server's allnum. Failed requests step page back, and an expired login clears the stored
 * session and opens the login dialog.
 */
package com.ixtebex.alat.activity.ask;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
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
import com.ixtebex.alat.adapter.ServerAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.info.Info2;
import com.ixtebex.alat.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServeShangMen extends Activity {

	private Intent intent;
	private ListView listView;
	private PullToRefreshListView myRefreshListview;
	private ServerAdapter adapter;
	private List<Info2> list;
	private Info2 info2;
	private String uid = "", username;
	private ProgressBar init_progree;
	private TextView init_text;
	private String token = "";
	/**
	 * total holds the server's allnum from the last successful response, and pageCount is worked
	 * out from it on each pull-up. page is the page last requested. It is stepped back whenever a
	 * next page cannot be fetched, so it stays on a page that was loaded.
	 */
	private int pageCount, total;
	public int page = 1;
	private String limit = "10";
	String url;

	/**
	 * Messages sent here are queued, so they run on the main thread only after the current
	 * listener returns. what 1 ends the pull-to-refresh animation. what 2 sets the label shown
	 * while refreshing.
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
		setContentView(R.layout.serve_shang);
		myRefreshListview = (PullToRefreshListView) findViewById(R.id.server_pullListview);
		listView = myRefreshListview.getRefreshableView();
		init_text = (TextView) findViewById(R.id.init_text);
		init_progree = (ProgressBar) findViewById(R.id.init_progree);
		list = new ArrayList<Info2>();
		adapter = new ServerAdapter(ServeShangMen.this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);

		// BOTH enables pull-down to reload from page 1 and pull-up to fetch the next page. The
		// first page is requested at once by getdata.
		myRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
		getdata();
		myRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getdata();
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page += 1;
				// Page count rounds up at ten rows per page, matching limit. With total 25, the
				// remainder is 5, so pageCount is 3. Pulling up on page 3 makes page 4, which is
				// more than 3, so no request is sent.
				int result = total % 10;

				if (result == 0) {
					pageCount = total / 10;
				} else {
					pageCount = total / 10 + 1;
				}
				if (page <= pageCount) {
					getdata();
				} else {
					// With no further page, the refresh is ended through the handler and page
					// returns to the last existing page.
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
					page -= 1;
				}
			}
		});
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			Bundle bundle = new Bundle();
			Log.i("position", "**********" + position);

			// the pull-to-refresh header takes the first list position
			info2 = list.get(position - 1);
			Log.i("问题", info2.getProblem());
			bundle.putString("title", info2.getTitle());
			bundle.putString("wenti", info2.getProblem());
			bundle.putString("lxfs", info2.getLxfs());
			bundle.putString("time", info2.getTime());
			bundle.putInt("state", info2.getState());
			intent = new Intent(ServeShangMen.this, ServeDetails.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Back closes the screen. The ask button starts Publish for a result, so onActivityResult
	 * reloads the list when that screen returns.
	 */
	public void btnClick(View view) {
		switch (view.getId()) {
		case R.id.serve_fanhui:
			finish();
			break;

		case R.id.serve_tiwen:
			intent = new Intent(ServeShangMen.this, Publish.class);
			startActivityForResult(intent, 0);
			break;

		}
	}

	@Override
	protected void onStart() {
		Log.i("xiaoma", "onStart");
		super.onStart();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This reloads from the first page whatever the result code is, so the list is replaced.
		page = 1;
		getdata();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests page number page and fills list from the response. Page 1 replaces what is shown;
	 * later pages append to it. The outcome is chosen by the response's status field.
	 */
	private void getdata() {

		// The list is emptied before the request is sent, so a reload blanks the list at once, and
		// only later pages keep earlier rows.
		if (page == 1) {
			list.clear();
			adapter.notifyDataSetChanged();
		}

		// These locals hide the uid and token fields. The values are read fresh on each call, so a
		// login made in the meantime is used by the next request.
		SharedPreferences preferences = getSharedPreferences("loginname", MODE_PRIVATE);
		String token = preferences.getString("token", "");
		String uid = preferences.getString("uid", "");

		HttpUtils http = new HttpUtils();
		String requestUrl = DBConfig.SHANGMEN_LIST;
		RequestParams params = new RequestParams();
		params.addBodyParameter("limit", limit);
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token", token);

		http.send(HttpRequest.HttpMethod.POST, requestUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					public void onStart() {
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						init_progree.setVisibility(View.GONE);

						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);

							// On status "1", total is replaced by allnum and each row is appended
							// to the end of list. The opt getters give empty text or 0 for missing
							// row fields instead of throwing.
							if (obj.getString("status").equals("1")) {
								JSONObject oobj = new JSONObject(obj
										.getString("data"));
								JSONArray jsonarray = new JSONArray(oobj
										.getString("list"));

								total = oobj.getInt("allnum");

								for (int i = 0; i < jsonarray.length(); i++) {
									Info2 info = new Info2();
									JSONObject object = jsonarray
											.getJSONObject(i);
									String contact = object.optString("phone");
									String name = object.optString("name");
									String content = object.optString("intro");
									String time = object.optString("create_dt");
									String title = object.optString("title");
									int status = object.optInt("status");
									info.setProblem(content);
									// Name and phone are joined with a hyphen: "A" and "139" give
									// "A-139", and two missing fields give just "-".
									info.setLxfs(name + "-" + contact);
									info.setTime(time);
									info.setState(status);
									info.setTitle(title);

									list.add(info);
								}
								adapter.notifyDataSetChanged();
								myRefreshListview.onRefreshComplete();
								// This check runs after appending, so the empty message appears
								// only when no rows have been loaded at all.
								if (list.size() == 0) {
									init_text.setVisibility(View.VISIBLE);
									init_text.setText("您还没有上门服务记录！");

								} else {
									init_text.setVisibility(View.GONE);
								}
							} else if (obj.getString("status").equals("-1")) {
								Toast.makeText(ServeShangMen.this,
										obj.getString("info"), Toast.LENGTH_SHORT).show();
								// a failed next page is asked for again on the next pull-up
								if (page > 1) {
									page -= 1;
								}
								myRefreshListview.onRefreshComplete();
							} else if (obj.getString("status").equals("0")) {
								// login expired: clear the stored session and ask to log in again
								Toast.makeText(ServeShangMen.this, "登陆过期！",
										Toast.LENGTH_SHORT).show();
								if (page > 1) {
									page -= 1;
								}
								myRefreshListview.onRefreshComplete();
								// The session fields are blanked and logid set to "-1". commit
								// writes them synchronously before the dialog starts, so any
								// screen reading the preferences afterwards sees no login.
								SharedPreferences sp = getSharedPreferences(
										"loginname", MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("uid", "");
								editor.putString("logid", "-1");
								editor.putString("token", "");
								editor.putString("username", "");
								editor.putString("user_header_pic", "");
								editor.putString("user_type", "");
								editor.commit();
								Intent intent = new Intent(
										ServeShangMen.this,
										CustomDialog.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							init_text.setVisibility(View.VISIBLE);
							init_text.setText("数据异常，请联系客服！");
							init_progree.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
							myRefreshListview.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ServeShangMen.this, "网络错误！", Toast.LENGTH_LONG).show();
						// The same step-back as the "-1" branch applies. The error text is shown
						// even while earlier pages remain in the list.
						if (page > 1) {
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
	public void onPause() {
		// Pause and resume are reported to StatService so its statistics cover the time this
		// screen is in front.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}

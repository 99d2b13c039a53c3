/*
 * Shows a searchable, paged list of questions from a server and opens a detail screen when one is
 * tapped. getdata posts the search text and the current page number, then parses the JSON reply
 * into Question objects that are added to mlist, which the adapter shows. page and total are
 * shared between getdata and the pull handlers. Pulling down, searching or starting the screen
 * sets page to 1, which clears the list. Pulling up moves page forward only while it stays within
 * the page count derived from total.
 */
package com.ixtebex.alat.activity.ask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.ixtebex.alat.adapter.QuestionAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.eneity.Question;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertQuestionsActivity extends Activity implements View.OnClickListener{

	/**
	 * Its text is sent as the "question" search term on every request, including later pages.
	 */
	private EditText keyWork;
	private ListView mlistview;
	private String uid = "", token = "";
	private ArrayList<Question> mlist;
	private PullToRefreshListView myRefreshListview;
	/**
	 * The 1-based page asked for next. It is rolled back by one when a later page fails or lies
	 * past the end, so the same page is requested again.
	 */
	public int page = 1;
	// 每页10个数据
	private String limit = "10";
	private ProgressBar init_progree;
	private TextView init_text;
	private QuestionAdapter mAdapter;
	private String skeyWord;
	/**
	 * Taken from "allnum" on each successful reply. It is 0 until the first reply, so a pull-up
	 * before then gives pageCount 0 and loads nothing.
	 */
	private int total;
	private int pageCount ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_layout);
		findViewById(R.id.bt_picture_ask).setOnClickListener(this);
		findViewById(R.id.serch_btn).setOnClickListener(this);
		keyWork = (EditText) findViewById(R.id.keyWork);
		myRefreshListview = (PullToRefreshListView) findViewById(R.id.questtion_pullListview);
		mlistview = myRefreshListview.getRefreshableView();
		init_text = (TextView) findViewById(R.id.init_text);
		init_progree = (ProgressBar) findViewById(R.id.init_progree);
		mlist = new ArrayList<Question>();
		mAdapter = new QuestionAdapter(ExpertQuestionsActivity.this, mlistview, mlist);
		mlistview.setAdapter(mAdapter);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(ExpertQuestionsActivity.this, QuestionDetailActivity.class);
				// Positions are shifted by one, so row position 1 maps to mlist index 0. The list
				// is treated as having one row ahead of the data.
				intent.putExtra("question_id",mlist.get(i-1).getId());
				startActivity(intent);
			}
		});
		// BOTH turns on pull-down (reload) and pull-up (next page).
		myRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
		// page starts at 1, so this first call clears the list and loads the first page.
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
				// Rounds total up to whole pages of 10. For example, total 25 gives a remainder of
				// 5 and pageCount 3, while total 20 gives pageCount 2.
				int result = total%10;
				if (result==0){
					pageCount = total/10;
				}else {

					pageCount = total/10+1;
				}
				if (page <= pageCount){
					getdata();
				}else {
					// Past the last page: message 1 makes the handler end the refresh indicator,
					// and page is set back so the next pull-up tries the same page.
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
					page--;
				}
			}
		});
	}

	/**
	 * Closes the screen only for the back button; any other view id does nothing.
	 */
	public void btnClick(View v) {
		if (v.getId() == R.id.btn_search_back) {
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.bt_picture_ask:
				Intent i = new Intent(this, AskActivity.class);
				startActivity(i);
				break;
			case R.id.serch_btn:
			// Resets to page 1 so getdata clears the old results before loading matches for the
			// new keyword.
			page = 1;
			init_progree.setVisibility(View.VISIBLE);
			init_text.setVisibility(View.GONE);
			getdata();
				break;
		}
	}
	/**
	 * Sends one POST for the current page and handles the reply asynchronously. On page 1 it
	 * empties the list first; later pages are appended. Every outcome ends the pull-to-refresh
	 * indicator and hides the progress bar.
	 */
	private void getdata() {
		if (page == 1) {
			mlist.clear();
			mAdapter.notifyDataSetChanged();
		}

		// 调用接口

		HttpUtils http = new HttpUtils();
		String requestUrl = DBConfig.QUESTION_LIST;
		RequestParams params = new RequestParams();
		// 专家uid
		params.addBodyParameter("expert_id", "0");
		// 每页多少条
		params.addBodyParameter("limit", limit);
		params.addBodyParameter("page", page + "");
		// 提问的问题
		params.addBodyParameter("question",keyWork.getText().toString());
		http.send(HttpRequest.HttpMethod.POST, requestUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Expected reply: "status" is "1", and "data" holds an object with
							// "list" (the question array) and "allnum" (the total count). Both are
							// parsed again from their string form.
							JSONObject obj = new JSONObject(responseInfo.result);
							if (obj.getString("status").equals("1")) {
								JSONObject oobj = new JSONObject(obj.getString("data"));
								JSONArray orders = new JSONArray(oobj.getString("list"));
								total = oobj.getInt("allnum");
								for (int i = 0; i < orders.length(); i++) {
									init_text.setVisibility(View.GONE);
									JSONObject quobj = orders.getJSONObject(i);
									Question qu = new Question();
									// getString throws if any field is missing, which jumps to the
									// catch block. Questions already added from earlier array
									// entries stay in the list.
									qu.setId(quobj.getString("id"));
									qu.setQuestion(quobj.getString("question"));
									qu.setForm_user_id(quobj.getString("form_user_id"));
									qu.setExpert_id(quobj.getString("expert_id"));
									qu.setAnswer_count(quobj.getString("answer_count"));
									qu.setSheng(quobj.getString("sheng"));
									qu.setShi(quobj.getString("shi"));
									qu.setQu(quobj.getString("qu"));
									qu.setAddr(quobj.getString("addr"));
									qu.setLat(quobj.getString("lat"));
									qu.setLon(quobj.getString("lon"));
									qu.setInsert_dt(quobj.getString("insert_dt"));
									qu.setPic1(quobj.getString("pic1"));
									qu.setPic2(quobj.getString("pic2"));
									qu.setPic3(quobj.getString("pic3"));
									qu.setPic4(quobj.getString("pic4"));
									qu.setPic5(quobj.getString("pic5"));
									qu.setPic6(quobj.getString("pic6"));
									mlist.add(qu);
								}
								init_progree.setVisibility(
										View.GONE);
								mAdapter.notifyDataSetChanged();
								myRefreshListview.onRefreshComplete();
								//没有数据时显示，暂无人提出问题
								if (mlist.size() == 0) {
									init_text.setVisibility(View.VISIBLE);
									init_text.setText("暂无人提出问题！");
								} else {
									init_text.setVisibility(View.GONE);
								}
							} else {
								// Any status other than "1" shows the no-data text but leaves the
								// items already in the list; a failed next page is asked for again.
								if (page > 1) {
									page--;
								}
								init_text.setVisibility(
										View.VISIBLE);
								init_text.setText("暂无数据！");
								mAdapter.notifyDataSetChanged();
								myRefreshListview.onRefreshComplete();
								init_progree.setVisibility(
										View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							init_text.setVisibility(
									View.VISIBLE);
							init_text.setText("数据异常，请联系客服！");
							init_progree.setVisibility(
									View.GONE);
							mAdapter.notifyDataSetChanged();
							myRefreshListview.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Steps page back so the next pull-up asks for the page that failed.
						Toast.makeText(ExpertQuestionsActivity.this, "网络错误！", Toast.LENGTH_LONG).show();
						if (page > 1) {
							page--;
						}
						init_text.setVisibility(
								View.VISIBLE);
						init_text.setText("网络错误，请检查网络！");
						init_progree.setVisibility(
								View.GONE);
						mAdapter.notifyDataSetChanged();
						myRefreshListview.onRefreshComplete();
					}

				});

	}

	/**
	 * Runs on the thread that created it. Message 1 ends the refresh indicator, and message 2
	 * changes the refreshing label.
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

	@Override
	public void onPause() {
		// Reports the pause and resume of this screen to the statistics service.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}

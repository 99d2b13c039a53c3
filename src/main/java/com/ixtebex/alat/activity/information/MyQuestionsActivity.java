/*
 * Shows a paged, searchable list of questions from one of three endpoints chosen by a radio group,
 * and marks the radio labels when the news endpoint reports items. getNews loads news items into
 * newslisf and, after any successful response, calls getdata, which posts the page number, search
 * text and login values to Url and replaces or appends that page's rows in mlist. A successful
 * getdata keeps a ClassCut thread running. Every 20 seconds that thread asks listhandler on the
 * main thread to run getNews again, so news and the current page reload together. The flag
 * isNeedCountTime is shared by the request callbacks, onStop and that thread, and it decides
 * whether polling continues.
 */
package com.ixtebex.alat.activity.information;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.ask.AskActivity;
import com.ixtebex.alat.activity.ask.QuestionDetailActivity;
import com.ixtebex.alat.adapter.QuestionAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.eneity.Question;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.view.CustomDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQuestionsActivity extends Activity implements View.OnClickListener {
	private ListView mlistview;
	private EditText keyWork;
	private QuestionAdapter mAdapter;
	private ArrayList<Question> mlist;
	private TextView init_text;
	private ProgressBar init_progree;
	private PullToRefreshListView myRefreshListview;
	private Thread th;
	/**
	 * News items from getNews; a clicked question whose id matches one of them carries that item's
	 * id and type to the detail screen.
	 */
	private ArrayList<Info> newslisf;
	private String uid = "";
	private String token = "";
	private RadioButton myquestion;
	private RadioButton my_answer;
	private RadioButton ask_to_me;
	/**
	 * Question count from the server's allnum in the last successful page load; pull-up paging
	 * derives pageCount from it.
	 */
	private int total;
	private int pageCount;

	/**
	 * 1-based page number sent with each request; pull-down, search and tab changes reset it to 1,
	 * and it is moved back after a pull-up past the last page.
	 */
	public int page = 1;
	/**
	 * Page size, kept as text because it is sent as a body parameter; it is parsed wherever page
	 * arithmetic needs it.
	 */
	private String limit = "10";
	private String skeyWord;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myquestions_layout);
		findViewById(R.id.bt_picture_ask).setOnClickListener(this);
		findViewById(R.id.serch_btn).setOnClickListener(this);
		keyWork = (EditText) findViewById(R.id.keyWork);
		questions_group = (RadioGroup) findViewById(R.id.questions_group);
		myquestion = (RadioButton) findViewById(R.id.myquestion);
		my_answer = (RadioButton)findViewById(R.id.my_answer);
		ask_to_me = (RadioButton)findViewById(R.id.ask_to_me);
		
		questions_group.setOnCheckedChangeListener(checked);
		myRefreshListview = (PullToRefreshListView) findViewById(R.id.questtion_pullListview);
		mlistview = myRefreshListview.getRefreshableView();
		init_text = (TextView) findViewById(R.id.init_text);
		init_progree = (ProgressBar) findViewById(R.id.init_progree);
		newslisf = new ArrayList<Info>();
		mlist = new ArrayList<Question>();
		mAdapter = new QuestionAdapter(MyQuestionsActivity.this, mlistview,
				mlist);
		mlistview.setAdapter(mAdapter);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyQuestionsActivity.this,
						QuestionDetailActivity.class);
				// If several news items share the id, the last match sets the extras; with no
				// match only question_id is sent.
				for (int i = 0; i < newslisf.size(); i++) {
					String newsid = newslisf.get(i).getId();
					// List positions are one ahead of mlist indexes here, so the row at position 1
					// is mlist element 0.
					if (newsid.equals(mlist.get(position-1).getId())) {
						intent.putExtra("news_id", newsid);
						intent.putExtra("news_type", newslisf.get(i).getType());
					}

				}
				intent.putExtra("question_id", mlist.get(position-1).getId());
				startActivity(intent);
			}
		});

		myRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
		// Created here in state NEW; the first successful getdata sees it as not alive and starts
		// a new ClassCut thread in its place.
		th = new Thread(new ClassCut());
		// Loading starts with news; its success handler then calls getdata for page 1 with the
		// default Url.
		getNews();
		myRefreshListview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page = 1;
						getdata();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page++;
						// pageCount is total divided by limit, rounded up: total 25 with limit 10
						// gives 25 % 10 = 5, so 25 / 10 + 1 = 3 pages; a pull-up to page 4 is
						// refused and page returns to 3.
						int result = total % Integer.parseInt(limit);
						if (result == 0) {
							pageCount = total / Integer.parseInt(limit);
						} else {
							pageCount = total / Integer.parseInt(limit) + 1;
						}
						if (page <= pageCount) {
							getdata();
						} else {
							// Past the last page no request is made, so the spinner is ended
							// through handler message 1, which runs after this listener returns.
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							page--;
						}
					}
				});
	}
	public void btnClick(View v){
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_picture_ask:
			// 向专家提问
			Intent i = new Intent(this, AskActivity.class);
			startActivity(i);
			break;
		// Searching restarts at page 1; getdata reads the search text from keyWork, so tab changes
		// and polls also keep the filter.
		case R.id.serch_btn:
			page = 1;
			init_progree.setVisibility(View.VISIBLE);
			init_text.setVisibility(View.GONE);
			getdata();
			break;
		default:
			break;
		}
	}

	/**
	 * Requests page number page from Url for the current tab and search text and fills mlist from
	 * the reply; each outcome hides the progress bar and ends the pull-to-refresh spinner. Its
	 * onStart clears isNeedCountTime and only a status-1 reply parsed without error sets it again,
	 * so a failed, other-status or unparsable reply ends the polling after the current sleep.
	 */
	private void getdata() {

		// The page replaces its own rows (page 1: the whole list) when it is loaded again (after a
		// news fetch) and is appended when it is new. The adapter is told at once.
		mlist.subList(Math.min(mlist.size(), (page - 1) * Integer.parseInt(limit)),
				mlist.size()).clear();
		mAdapter.notifyDataSetChanged();
		SharedPreferences preferences = getSharedPreferences("loginname",
				Context.MODE_PRIVATE);
		// Login values are reread on every call, so a logout written by getNews is picked up by
		// the next request.
		token = preferences.getString("token", "");
		uid = preferences.getString("uid", "");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("expert_id", "0");
		params.addBodyParameter("limit", limit);
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("question", keyWork.getText().toString());
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token", token);

		http.send(HttpRequest.HttpMethod.POST, Url, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							if (obj.getString("status").equals("1")) {
								JSONObject oobj = new JSONObject(obj
										.getString("data"));
								JSONArray questions = new JSONArray(oobj
										.getString("list"));
								// total is stored before any row is parsed, so pull-up paging uses
								// the server count even when the list comes back empty.
								total = oobj.getInt("allnum");
								// A missing key in any item throws JSONException; rows added
								// before it stay in mlist and are shown by the catch block's
								// notify.
								for (int j = 0; j < questions.length(); j++) {
									init_text.setVisibility(View.GONE);
									JSONObject quobj = questions
											.getJSONObject(j);
									Question qu = new Question();
									qu.setId(quobj.getString("id"));
									qu.setQuestion(quobj.getString("question"));
									qu.setForm_user_id(quobj
											.getString("form_user_id"));
									qu.setExpert_id(quobj.getString("expert_id"));
									qu.setAnswer_count(quobj
											.getString("answer_count"));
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
									qu.setIsRead(quobj.getString("isRead"));
									mlist.add(qu);
								}
								init_progree.setVisibility(View.GONE);
								mAdapter.notifyDataSetChanged();
								myRefreshListview.onRefreshComplete();
								// mlist holds every loaded page, so the empty message appears only
								// when nothing is loaded at all, for example when page 1 returned
								// no items.
								if (mlist.size() == 0) {
									init_text.setVisibility(View.VISIBLE);
									init_text.setText("暂无人提出问题！");
								} else {
									init_text.setVisibility(View.GONE);
								}
								// The polling loop runs only while isNeedCountTime is true.
								// onStart clears it, and a success sets it again: for the running
								// thread, or for a new one started here.
								isNeedCountTime = true;
								if (th != null) {
									// A thread sleeping its 20 seconds is alive, so no second loop
									// is started; it sees the flag set to true when it wakes.
									if (th.isAlive()
											|| th.getState() == Thread.State.TIMED_WAITING) {
										return;
									} else {
										th = new Thread(new ClassCut());
										th.start();
									}
								} else {
									th = new Thread(new ClassCut());
									th.start();
								}
							} else {
								// Any status other than 1 leaves isNeedCountTime false, so the
								// poll loop ends after its current sleep.
								init_text.setVisibility(View.VISIBLE);
								init_text.setText("暂无数据！");
								mAdapter.notifyDataSetChanged();
								myRefreshListview.onRefreshComplete();
								init_progree.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							init_text.setVisibility(View.VISIBLE);
							init_text.setText("数据异常，请联系客服！");
							init_progree.setVisibility(View.GONE);
							mAdapter.notifyDataSetChanged();
							myRefreshListview.onRefreshComplete();
						}
					}

					@Override
					public void onStart() {
						// Stops any running poll loop after its current sleep, unless this request
						// succeeds.
						isNeedCountTime = false;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MyQuestionsActivity.this, "网络错误！",
								Toast.LENGTH_LONG).show();
						init_text.setVisibility(View.VISIBLE);
						init_text.setText("网络错误，请检查网络！");
						init_progree.setVisibility(View.GONE);
						mAdapter.notifyDataSetChanged();
						myRefreshListview.onRefreshComplete();
					}
				});
	}

	/**
	 * Fetches news items for the logged-in user and counts them by type to mark the three radio
	 * labels; on status 0 it clears the stored login and opens CustomDialog. On a network failure
	 * it shows a toast and does not call getdata, so isNeedCountTime keeps its value and a running
	 * poll loop tries again after its sleep.
	 */
	private void getNews() {
		HttpUtils http = new HttpUtils();
		String getUrl = DBConfig.NEWS_LIST;
		SharedPreferences preferences = getSharedPreferences("loginname",
				Context.MODE_PRIVATE);
		String token = preferences.getString("token", "");
		uid = preferences.getString("uid", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token", token);
		http.send(HttpRequest.HttpMethod.POST, getUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							if (obj.getString("status").equals("1")) {
								JSONObject messageobj = new JSONObject(
										obj.getString("data"));
								JSONArray news = messageobj
										.getJSONArray("list");
								// An empty list restores all three plain labels; otherwise only
								// types with a count above zero are changed.
								if (news.length() > 0) {
									int question = 0;
									int answer = 0;
									int to_me = 0;

									for (int i = 0; i < news.length(); i++) {
										Info info = new Info();
										JSONObject n = news.getJSONObject(i);
										info.setId(n.getString("id"));
										info.setType(n.getString("type"));
										if ("question".equals(n
												.getString("type"))) {
											question++;
										} else if ("answer".equals(n
												.getString("type"))) {
											answer++;
										} else if ("to_me".equals(n
												.getString("type"))) {
											to_me++;
										}
										// Every parsed item is added, including types other than
										// the three counted ones.
										newslisf.add(info);
									}
									if (question > 0) {
										myquestion.setText("我的提问(N)");
									}
									if (answer > 0) {
										my_answer.setText("我的回答(N)");
									}
									if (to_me > 0) {
										ask_to_me.setText("向我提问(N)");
									}

								} else {
									myquestion.setText("我的提问");
									my_answer.setText("我的回答");
									ask_to_me.setText("向我提问");
								}
							}else if(obj.getString("status").equals("-1")){
							}else if(obj.getString("status").equals("0")){
								Toast.makeText(MyQuestionsActivity.this,obj.getString("info"),Toast.LENGTH_SHORT).show();
								// Status 0 clears the stored login fields, so later requests send
								// an empty uid and token.
								SharedPreferences sp = getSharedPreferences("loginname",
										Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("uid", "");
								editor.putString("logid", "-1");
								editor.putString("token", "");
								editor.putString("username", "");
								editor.putString("user_header_pic", "");
								editor.putString("user_type", "");
								editor.commit();
								Intent intent = new Intent(
										MyQuestionsActivity.this, CustomDialog.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(MyQuestionsActivity.this, "数据异常！",
									Toast.LENGTH_LONG).show();
						}
						// Runs after every successful response, including unparsable ones, so each
						// poll also reloads the current page (its rows are replaced, not added twice).
						getdata();
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MyQuestionsActivity.this, "网络错误！",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Coming back to the screen refreshes news and, through it, the current page.
		getNews();
	}
	@Override
	public void onStop() {
		super.onStop();
		// Ends the poll loop after its current sleep; a request still in flight sets the flag
		// again if it succeeds.
		isNeedCountTime = false;
	}
	/**
	 * Each tab switches the endpoint and reloads from page 1; because page is 1, getdata clears
	 * the whole list first.
	 */
	RadioGroup.OnCheckedChangeListener checked = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkId) {
			
			switch (checkId) {
			case R.id.myquestion:
				Url = DBConfig.MYQUESTIONS;
				init_progree.setVisibility(View.VISIBLE);
				page = 1;
				getdata();
				break;
			case R.id.my_answer:
				init_progree.setVisibility(View.VISIBLE);
				Url = DBConfig.I_REP_MYQUESTIONS;
				page = 1;
				getdata();
				break;
			case R.id.ask_to_me:
				init_progree.setVisibility(View.VISIBLE);
				Url = DBConfig.ASK_TO_ME_QUESTIONS;
				page = 1;
				getdata();
				break;

			default:
				break;
			}
		}
	};
	RadioGroup questions_group;

	/**
	 * Endpoint used by getdata, set by the radio listener; it starts as DBConfig.MYQUESTIONS.
	 */
	String Url = DBConfig.MYQUESTIONS;
	/**
	 * Main-thread handler for refresh-spinner messages: 1 ends the refresh, 2 sets the refreshing
	 * label.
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
	/**
	 * Read by ClassCut before each pass; written by getdata's callbacks and onStop.
	 */
	boolean isNeedCountTime = false;

	/**
	 * Created with the activity on the main thread, so getNews and its UI updates run there even
	 * though ClassCut posts from its own thread.
	 */
	private Handler listhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				getNews();
				break;
			}
		}
	};

	class ClassCut implements Runnable {
		public void run() {

			// Each pass first queues a getNews call and then sleeps, so the first poll comes right
			// after the thread starts and repeats the load that just finished.
			while (isNeedCountTime) {
				listhandler.post(new Runnable() {
					public void run() {
						listhandler.obtainMessage(1).sendToTarget();
					}
				});
				try {
					new Thread();
					// 1000 * 20 ms gives 20 seconds between polls.
					Thread.sleep(1000 * 20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

/*
 * Shows a searchable, paged list of questions from the server, with pull-down to reload and
 * pull-up to fetch the next page. All loading goes through getdata, which posts the current page,
 * a page size of 10 and the keyword box text, then appends the returned items to mlist, which the
 * adapter displays. The page field is the shared cursor: reloads and searches reset it to 1, which
 * makes getdata empty the list first, pull-up raises it, and failed next-page loads lower it
 * again. Tapping a row opens QuestionDetailActivity with that question's id, and the ask button
 * opens AskActivity.
 */
package com.ixtebex.alat.activity.ask;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.ixtebex.alat.adapter.QuestionAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.eneity.Question;
import com.ixtebex.alat.view.CustomDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsActivity extends Activity implements View.OnClickListener {

	private EditText keyWork;
	private String skeyWord;
	private QuestionAdapter mAdapter;
	private ListView mlistview;
	private ArrayList<Question> mlist;
	private PullToRefreshListView myRefreshListview;
	private TextView init_text;
	private ProgressBar init_progree;
	private String uid="";//用户id
	private String token="";//标识
	
	/**
	 * Item count from the last successful reply's allnum; pull-up derives the page count from it,
	 * and it is 0 before any reply.
	 */
	private int total;
	private int pageCount;
	public int page =1;//当前页
	
	
	/**
	 * Sent as the page size; onPullUpToRefresh divides by the literal 10, so the two values must
	 * change together.
	 */
	private String limit="10";//每页显示条数


	/**
	 * what 1 ends the refresh animation, sent when pull-up finds no page left; what 2 only changes
	 * the refreshing label.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 下拉刷新完成
				myRefreshListview.onRefreshComplete();
				break;
			case 2:// 正在下加载更多
				myRefreshListview.getLoadingLayoutProxy().setRefreshingLabel(
						"正在加载数据...");
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_layout);

		findViewById(R.id.bt_picture_ask).setOnClickListener(this);
		findViewById(R.id.serch_btn).setOnClickListener(this);
		keyWork = (EditText) findViewById(R.id.keyWork);
		myRefreshListview = (PullToRefreshListView) findViewById(R.id.questtion_pullListview);

		mlistview = myRefreshListview.getRefreshableView();
		/*
		 * 上下文 中间显示 初始文字 进度条
		 */
		init_text = (TextView) findViewById(R.id.init_text);
		init_progree = (ProgressBar) findViewById(R.id.init_progree);
		mlist = new ArrayList<Question>();
		mAdapter = new QuestionAdapter(this, mlistview, mlist);
		mlistview.setAdapter(mAdapter);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(QuestionsActivity.this,
						QuestionDetailActivity.class);
				// The clicked position is reduced by one before indexing mlist, so each row's
				// position is taken as one past its index in mlist.
				i.putExtra("question_id", mlist.get(position-1).getId());
				startActivity(i);
			}

		});

		// BOTH enables pull-down and pull-up, which feed the two listener callbacks below.
		myRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);

		// The first page loads here, before the refresh listener is set; page starts at 1, so the
		// list is cleared first.
		getdata();
		myRefreshListview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page=1;
						getdata();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// page is raised before the check, so it holds the wanted page. pageCount
						// is total divided by 10, rounded up: total 25 leaves remainder 5 and
						// gives pageCount 3, so pages 1 to 3 load and a pull-up to page 4 goes to
						// the else branch.
						page++;
							int result=total%10;
							if (result==0) {
								pageCount=total/10;
							}else{
								pageCount=total/10+1;
							}
							if(page<=pageCount){
								getdata();
							}
							else {
								// With no page left, the handler ends the refresh and page is put
								// back, so repeated pull-ups stay on the last page.
								Message message = new Message();
									message.what=1;
									handler.sendMessage(message);
									page--;
							} 
						
					}
				});

	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_picture_ask:
			Intent i = new Intent(QuestionsActivity.this, AskActivity.class);
			// AskActivity gets expert_id 0, the same value getdata sends when listing questions.
			i.putExtra("expert_id","0");
			startActivity(i);
			break;

		case R.id.serch_btn:
			// A search restarts at page 1 with the progress bar shown; getdata reads the keyword
			// straight from the box.
			page=1;
			init_progree.setVisibility(View.VISIBLE);
			init_text.setVisibility(View.GONE);
			getdata();
			break;
		default:
			break;
		}
	}

	private void getdata() {
		// Clearing here empties the list on screen before the reply arrives; later pages keep the
		// existing items and append to them.
		if(page==1){
			mlist.clear();
			mAdapter.notifyDataSetChanged();
		}
		HttpUtils http = new HttpUtils();
    	String url = DBConfig.QUESTION_LIST;
    	
    	RequestParams para = new RequestParams();
    	para.addBodyParameter("expert_id", "0");
    	para.addBodyParameter("limit", limit);//每页条数
    	para.addBodyParameter("page", page+"");//页码
    	para.addBodyParameter("question", keyWork.getText().toString());
    	http.send(HttpRequest.HttpMethod.POST, url, para, new RequestCallBack<String>() {
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					// Status 1 carries data with a list array and an allnum count, -1 shows the
					// server's info, and 0 is treated as an expired login.
					if(obj.getString("status").equals("1")){
						
						JSONObject dataObj = new JSONObject(obj.getString("data"));
						JSONArray orders = new JSONArray(dataObj.getString("list"));
						
						total=dataObj.getInt("allnum");//当前总条数
						Log.i("xiaoma", dataObj.toString());
						
						// Every field is read with getString, so one item lacking a key sends the
						// reply to the catch below, and items added before it stay in mlist.
						for (int i=0; i < orders.length(); i++) {
							init_text.setVisibility(View.GONE);
							JSONObject item = orders.getJSONObject(i);
							// 遍历jsonArray
							Question qu=new Question();
							qu.setId(item.getString("id"));
							qu.setQuestion(item.getString("question"));
							qu.setForm_user_id(item.getString("form_user_id"));
							qu.setExpert_id(item.getString("expert_id"));
							qu.setAnswer_count(item.getString("answer_count"));
							qu.setSheng(item.getString("sheng"));
							qu.setShi(item.getString("shi"));
							qu.setQu(item.getString("qu"));
							qu.setAddr(item.getString("addr"));
							qu.setLat(item.getString("lat"));
							qu.setLon(item.getString("lon"));
							qu.setInsert_dt(item.getString("insert_dt"));
							qu.setPic1(item.getString("pic1"));
							qu.setPic2(item.getString("pic2"));
							qu.setPic3(item.getString("pic3"));
							qu.setPic4(item.getString("pic4"));
							qu.setPic5(item.getString("pic5"));
							qu.setPic6(item.getString("pic6"));
							mlist.add(qu);
						}
						
						init_progree.setVisibility(View.GONE);
						mAdapter.notifyDataSetChanged();
						myRefreshListview.onRefreshComplete();
						// The no-questions text appears only when mlist is still empty after the
						// reply; once earlier pages hold items, it stays hidden.
						if (mlist.size() == 0) {
							init_text.setVisibility(View.VISIBLE);
							init_text.setText("暂无人提出问题！");
						} else {
							init_text.setVisibility(View.GONE);
						}
					}else if(obj.getString("status").equals("-1")){
						
						Toast.makeText(QuestionsActivity.this, obj.getString("info"), Toast.LENGTH_SHORT).show();
						// A failed next page is asked for again on the next pull-up.
						if (page > 1) {
							page--;
						}
						init_progree.setVisibility(View.GONE);
						myRefreshListview.onRefreshComplete();
						
					}else if(obj.getString("status").equals("0")){
						
						Toast.makeText(QuestionsActivity.this, "登录过期！", Toast.LENGTH_SHORT).show();
						// This uses the same page rollback as for -1. The saved uid, token,
						// username, user_header_pic and user_type are then blanked, logid is set
						// to -1 and CustomDialog is opened.
						if (page > 1) {
							page--;
						}
						init_progree.setVisibility(View.GONE);
						myRefreshListview.onRefreshComplete();
						SharedPreferences sp=getSharedPreferences("loginname", MODE_PRIVATE);
						 SharedPreferences.Editor editor=sp.edit();
						 editor.putString("uid", "");
						 editor.putString("logid", "-1");
						 editor.putString("token", "");
						 editor.putString("username", "");
						 editor.putString("user_header_pic", "");
						 editor.putString("user_type", "");
						 editor.commit();
						Intent intent = new Intent(QuestionsActivity.this,CustomDialog.class);
						startActivity(intent);
						
					}
				} catch (JSONException e) {
					// A reply that is not the expected JSON shape shows the data error text where
					// the list would be.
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
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(QuestionsActivity.this, "网络错误！", Toast.LENGTH_LONG).show();
				// A failed next-page attempt is rolled back so the same page is requested again;
				// page 1 stays at 1.
				if (page > 1) {
					page--;
				}
				init_text.setVisibility(View.VISIBLE);
				init_text.setText("网络错误，请检查网络！");
				init_progree.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				myRefreshListview.onRefreshComplete();
			}
		});
	}
}

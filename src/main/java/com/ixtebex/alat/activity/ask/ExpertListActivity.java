/*
 * Lists experts of one type in a pull-to-refresh list, ten per page, and opens
 * ExpertDetailsActivity for a tapped row. onCreate takes the title, expert_type and isgold from
 * the launching intent, attaches the adapter to the shared list and loads page 1 through getdata.
 * Pulling down resets page to 1, which getdata treats as a reload that clears the list. Pulling up
 * advances page and appends the next page until the page count derived from the server's total is
 * reached. The page field is shared by the refresh listener and the network callbacks, which roll
 * it back when a later page fails.
 */
package com.ixtebex.alat.activity.ask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.ixtebex.alat.adapter.ExpertDetailsAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.info.ZhuanJiaInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertListActivity extends Activity {
	private TextView name;
	private ListView expertlist;
	private ListView mlistview;
	private List<ZhuanJiaInfo> list;
	private String skeyWord;
	private ProgressBar init_progree;
	private String url = "http://192.168.31.169:8080/agriculturehelper/app/apExpertAction!getExpertList.action?";
	/**
	 * total holds allnum from the latest successful reply; pageCount is recomputed from it on
	 * every pull-up.
	 */
	private int offset=0,pageSize=1000,total,pageCount;
	private ExpertDetailsAdapter adapter;
	private String uid = "";
	private String token = "";
	public int page = 1;
	/**
	 * Page size sent to the server; the pull-up arithmetic divides by a literal 10, so the two
	 * must agree.
	 */
	private String limit = "10";
	String expert_type = "";
	String isgold = "-1";
	private TextView init_text;
	private PullToRefreshListView myRefreshListview;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expert_list);
		name = (TextView) findViewById(R.id.expert_list_name);
		String needname = getIntent().getStringExtra("name");
		name.setText(needname);
		expert_type = getIntent().getStringExtra("expert_type");
		isgold = getIntent().getStringExtra("isgold");
		myRefreshListview = (PullToRefreshListView) findViewById(R.id.experts_pullListview);
		mlistview = myRefreshListview.getRefreshableView();
		init_text=(TextView) findViewById(R.id.init_text);
		init_progree=(ProgressBar) findViewById(R.id.init_progree);
		
		list = new ArrayList<ZhuanJiaInfo>();

		
		adapter = new ExpertDetailsAdapter(this, list);
		mlistview.setAdapter(adapter);
		mlistview.setOnItemClickListener(itemClickListener);
		//下拉刷新
		myRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
		// Called only after the adapter is attached, because getdata clears the list and notifies
		// the adapter.
		getdata();
		
		myRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getdata();				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// page is advanced first and undone if it passes the last page. Example: total 23
				// gives 23 % 10 = 3, so pageCount = 23 / 10 + 1 = 3; a pull-up to page 4 sends no
				// request and returns page to 3. With total 0, pageCount is 0 and pull-up never
				// fetches.
				page++;
				int result = total % 10;
				if (result == 0) {
					pageCount = total / 10;
				} else {
					pageCount = total / 10 + 1;
				}
				if(page<=pageCount){
					getdata();
				}else{
					// No request is sent, so message 1 is what stops the pull-up spinner.
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
					page--;
				}
			}
		});
	}
	//通过handler来进行sentMessage的处理
	Handler handler = new Handler(){
		// Message 1 ends the refresh animation; message 2 changes the refreshing label.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				myRefreshListview.onRefreshComplete();
				
				break;
			case 2:
				//修改正在加载的数据
				myRefreshListview.getLoadingLayoutProxy().setRefreshingLabel("正在加载数据...");
				
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	//子项的单击事件
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(ExpertListActivity.this,ExpertDetailsActivity.class);
			
			// Row positions run one ahead of list indices, so position 1 maps to list.get(0).
			ZhuanJiaInfo info = list.get(position-1);
			String expert_id = info.getAcc_id();
			String expert_name =info.getTrueName();
			// 头像的url
			
			String imgUrl = info.getPicName();
			intent.putExtra("url", imgUrl);
			// A second "expertID" put below replaces this value, so the detail screen receives the
			// id from getId, not getAcc_id.
			intent.putExtra("expertID", expert_id);
			intent.putExtra("expertName", expert_name);
			
			
			//通过intent传送过去expert的id号
			intent.putExtra("expertID", info.getId());
			startActivity(intent);
		}
	};
	
	/**
	 * Every button routed here closes the screen.
	 */
	public void btnClick(View v) {
		finish();
	}
	private void getdata(){
		// Page 1 means a fresh load, so earlier rows are dropped before the request; later pages
		// append.
		if (page == 1) {
			list.clear();
			adapter.notifyDataSetChanged();
		}
		HttpUtils http=new HttpUtils();
		String getUrl=DBConfig.EXPERTS_LIST;
		RequestParams params=new RequestParams();
		params.addBodyParameter("expert_type",expert_type);
		params.addBodyParameter("isgold",isgold);
		params.addBodyParameter("limit",limit);
		params.addBodyParameter("page",page+"");
		Log.i("devlog", getUrl+"......"+expert_type+"........."+isgold);
		http.send(HttpRequest.HttpMethod.POST, getUrl, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj=new JSONObject(responseInfo.result);
					if(obj.getString("status").equals("1")){
						JSONObject oobj=new JSONObject(obj.getString("data"));
						JSONArray orders=new JSONArray(oobj.getString("list"));	
						Log.i("devlog", orders.toString());
						// allnum is the total across all pages, not the size of this page.
						total=oobj.getInt("allnum");
						// The empty-state text is hidden only when this page has at least one row.
						// getString throws on a missing field, which ends the loop in the catch
						// with the rows read so far already in the list.
						for(int i=0;i<orders.length();i++){
							init_text.setVisibility(View.GONE);
							JSONObject infoobj=orders.getJSONObject(i);
							ZhuanJiaInfo info=new ZhuanJiaInfo();
							info.setId(infoobj.getString("id"));
							info.setType_name(infoobj.getString("type_name"));						
							info.setUser_header_pic(infoobj.getString("user_header_pic"));;
							info.setUsername(infoobj.getString("username"));
							info.setAgree_count(infoobj.getString("agree_count"));
							info.setAnswer_num(infoobj.getString("answer_num"));
							list.add(info);
						}
						init_progree.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
						myRefreshListview.onRefreshComplete();
					}else{
						// a failed next page is asked for again on the next pull-up
						if (page > 1) {
							page--;
						}
						// A non-"1" status shows the no-data text even when earlier pages are
						// still listed.
						init_text.setVisibility(View.VISIBLE);
						init_text.setText("暂无数据！");
						adapter.notifyDataSetChanged();
						myRefreshListview.onRefreshComplete();
						init_progree.setVisibility(View.GONE);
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
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ExpertListActivity.this, "网络错误！", Toast.LENGTH_LONG).show();
				// As with a non-"1" status, a failed later page returns page to its previous
				// value, while page 1 stays 1.
				if (page > 1) {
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
	@Override
	public void onPause() {
		// Paired statistics calls, in the same order as on the detail screen.
		StatService.onPause(this); 
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this); 
	}
}

/*
 * Shows the signed-in user's orders as a paged, pull-to-refresh list and opens a details screen
 * when an order is tapped. getdata posts the stored uid and token with the current page to the
 * orders endpoint. It parses the reply into Info rows added to the list that the activity and its
 * adapter share, then updates the empty or error text. Pull-down resets page to 1 before loading,
 * and pull-up advances page, loading only while it stays within the page count derived from the
 * server's total. A failed or refused pull-up steps page back so the next pull asks for the same
 * page again.
 */
package com.ixtebex.alat.activity.information;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.ixtebex.alat.R;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends Activity implements OnClickListener{
	private ListView mlistview;
	private Button btmore;
	private int count=10;
	private int index=0;
	private String url;
	private String uid="";
	private String token="";
	private String username;
	private OrderListAdapter adapter;
	private List<Info> list;
	
	private PullToRefreshListView myRefreshListview;
	/**
	 * Page number, counted from 1. It is raised before a pull-up request and lowered again when
	 * that request fails or there is no further page, so afterwards it again names the last page
	 * loaded.
	 */
	public int page=1;
	/**
	 * Sent as the page size. The page-count arithmetic in onPullUpToRefresh divides by 10
	 * directly, so the two must change together.
	 */
	private String limit = "10";
	/**
	 * Item count the server reports as allnum on the last reply with status "1". It stays 0 until
	 * then, so a pull-up before any such reply gives a page count of 0 and is refused.
	 */
	private int total;
	private int pageCount;
	
	/**
	 * init_text carries the empty-list and error messages, and init_progree is the first-load
	 * spinner, hidden once any reply or failure arrives.
	 */
	private TextView init_text;
	private ProgressBar init_progree;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_activity);
		findViewById(R.id.info_order_back).setOnClickListener(this);
		myRefreshListview = (PullToRefreshListView)findViewById(R.id.order_pullListview);
		mlistview=myRefreshListview.getRefreshableView();
		init_text = (TextView)findViewById(R.id.init_text);
		init_progree = (ProgressBar)findViewById(R.id.init_progree);
	
		// The adapter gets this same list object, so getdata's clear and add calls change what the
		// adapter shows once notifyDataSetChanged runs.
		list=new ArrayList<Info>();
		adapter=new OrderListAdapter(this, list);
		mlistview.setAdapter(adapter);
		mlistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(MyOrderActivity.this, MyOrderDetailsActivity.class);
				// The tapped position is one more than the row's index in list (position 1 is list
				// item 0), hence the subtraction.
				i.putExtra("id", list.get(position - 1).getId());
				startActivity(i);
				
			}
		});
		// BOTH turns on the pull-down and pull-up gestures that the listener below handles.
		myRefreshListview.setMode(Mode.BOTH);
		 // The first request goes out before the refresh listener is set, with page still at its
		 // initial 1.
		 getdata();
		 // 设置下拉刷新的Listener；
	       myRefreshListview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
	           // 下拉刷新的Listener；
	           @Override
	           public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	              // Pull-down always restarts at page 1, so getdata clears the shown rows before
	              // the new request.
	              page = 1;				
	              getdata();
	           }

	           // 上拉加载的Listener；
	           @Override
	           public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {                
	              page++;
	              // Ceiling division of total by the page size: total 25 gives 25 % 10 = 5, so
	              // pageCount = 2 + 1 = 3, while total 30 gives exactly 3.
	              int result = total%10;
				if(result == 0){
					pageCount = total / 10;
				}else{
					pageCount = total / 10 + 1;
				}
				// Past the last page no request is made. Message 1 ends the refresh indicator
				// through the handler and page is put back: with pageCount 3 and page 3 shown,
				// page becomes 4, is refused, and returns to 3.
				if(page<=pageCount){				
					 getdata();
				}else{
					 Message message = new Message();
					 message.what = 1;
					 handler.sendMessage(message);
					 page--;
				}
				
	           }

	       });
	       
	       
		
	}

	/**
	 * 单击事件方法
	 * 
	 * 单击返回按钮关闭当前页面
	 * 
	 * @param v 被单击的控件
	 */

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.info_order_back:
			
			finish();
			break;
		}
	}
	/**
	 * One row per Info in the list passed to the constructor. getCount treats a null list as
	 * empty.
	 */
	public class OrderListAdapter extends BaseAdapter{
		Context context;
		List<Info> list;
		LayoutInflater inflater;
		public OrderListAdapter(Context context,List<Info> list){
			this.context=context;
			this.list=list;
			inflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A view is inflated and its children cached in an OrderHolder tag only when no
			// recycled view is passed in. Otherwise the cached holder is reused, so the
			// findViewById lookups run once per row view.
			OrderHolder holder=null;
			if (view == null) {
				holder = new OrderHolder();
				view = inflater.inflate(R.layout.order_list_parent_item, null);
				holder.orderCode = (TextView) view.findViewById(R.id.order_item_code);
				holder.orderStatus = (TextView) view.findViewById(R.id.order_item_status);
				holder.orderTime = (TextView) view.findViewById(R.id.order_item_time);
				holder.orderPrice = (TextView) view.findViewById(R.id.order_item_price);
				holder.orderIntegral = (TextView) view.findViewById(R.id.order_item_integral);
				holder.oderChildList = (ListView) view.findViewById(R.id.order_item_list);
				holder.orderDetails = (Button) view.findViewById(R.id.order_item_details);
				view.setTag(holder);
			} else {
				holder = (OrderHolder) view.getTag();
			}

			final Info info = list.get(position);
			holder.orderCode.setText(info.getOderCode());
			holder.orderStatus.setText(info.getOderStatus());
			holder.orderTime.setText(info.getOderTime());
			holder.orderPrice.setText(info.getOderPrice());
			holder.orderDetails.setTag(position);
			holder.orderDetails.setTextColor(Color.BLUE);
			// A new listener is set on every bind, so a recycled row opens the order now bound to
			// it, not the one it first showed.
			holder.orderDetails.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(MyOrderActivity.this, MyOrderDetailsActivity.class);
					i.putExtra("id", info.getId());
					startActivity(i);
					
				}
			});
			

			
			return view;
		}
		
		/**
		 * 订单列表项的控件缓存
		 * 
		 */
		class OrderHolder{
			TextView orderCode = null;
			TextView orderStatus = null;
			TextView orderTime = null;
			TextView orderPrice = null;
			TextView orderIntegral = null;
			ListView oderChildList = null;
			Button orderDetails = null;
		}
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_order_back:
			
			finish();
			break;
		}
		
	}
	 private void getdata() {
		 
		 // Page 1 means a fresh load, so earlier rows are dropped (and the adapter told at once).
		 // Later pages append to what is already shown.
		 if(page==1){
			 list.clear();
			 adapter.notifyDataSetChanged();
		 }			
 		SharedPreferences sp = getSharedPreferences("loginname",
 				Activity.MODE_PRIVATE);
 		// These locals hide the fields of the same name. They are read from preferences on every
 		// call, so a changed login is used on the next request.
 		String token = sp.getString("token", "");
 		String uid = sp.getString("uid", "");
 		HttpUtils http=new HttpUtils();
 		String requestUrl = DBConfig.MY_ORDERS;		
 		RequestParams params = new RequestParams();
 		params.addBodyParameter("expert_id", "0");
 		params.addBodyParameter("limit", limit);
 		params.addBodyParameter("page",page+"");
 		params.addBodyParameter("uid", uid);
 		params.addBodyParameter("token", token);
 		http.send(HttpMethod.POST, requestUrl, params,new RequestCallBack<String>() {
 			@Override
 			public void onStart(){ 
 			}
 			@Override
 			public void onLoading(long total, long current, boolean isUploading) {

 			}
 			
 			@Override
 			public void onSuccess(ResponseInfo<String> responseInfo) {
 				// The first-load spinner goes away on any reply, whatever its status.
 				init_progree.setVisibility(View.GONE);
 				try {
 					JSONObject obj = new JSONObject(responseInfo.result);
 					// status picks the branch: "1" carries data, "-1" carries a server message in
 					// info, and "0" means an expired login. Other values match none of the
 					// branches.
 					if (obj.getString("status").equals("1")) {

 						// getString returns a nested object as its JSON text, so this parse works
 						// whether data arrives as an object or as an encoded string. The list
 						// field is read the same way.
 						JSONObject oobj = new JSONObject(obj.getString("data"));
 						
 						JSONArray array = new JSONArray(oobj.getString("list"));
 						total = oobj.getInt("allnum");
 						for (int i = 0; i < array.length(); i++) {
 							init_text.setVisibility(View.GONE);
 							JSONObject jo = array.getJSONObject(i);
 							Info info = new Info();
 							JSONObject object = array
 									.getJSONObject(i);
 							
 							// optString gives "" for a missing field, so an incomplete entry is
 							// still added, showing only its label prefixes.
 							String id = object.optString("id");
 							String no = object.optString("no");
 							String time = object.optString("create_dt");
 							String status = object.optString("status");
 							String amount = object.optString("amount");
 							info.setId(id);
 							info.setOderCode("订单号" + no);
 							info.setOderTime("时间：" + time);
 							info.setOderPrice("合计" + amount);
 							// Each known status code maps to a fixed label. Any other value,
 							// including a missing status, gets the fallback label.
 							if("10".equals(status)){
 								info.setOderStatus("待付款");
 							}else if("20".equals(status)){
 								info.setOderStatus("待发货、已经付款（未处理）");
 							}else if("21".equals(status)){
 								info.setOderStatus("正在处理");
 							}else if("30".equals(status)){
 								info.setOderStatus("待收货(已发货)");
 							}else if("31".equals(status)){
 								info.setOderStatus("已收货（废除）");
 							}else if("40".equals(status)){
 								info.setOderStatus("待评价、已收货（完成订单）");
 							}else if("41".equals(status)){
 								info.setOderStatus("完成订单（废除）");
 							}else if("50".equals(status)){
 								info.setOderStatus("退款中");
 							}else if("51".equals(status)){
 								info.setOderStatus("退款成功");
 							}else if("60".equals(status)){
 								info.setOderStatus("无效订单");
 							}else{
 								info.setOderStatus("状态异常");
 							}
 							list.add(info);
 						}
 						
 						adapter.notifyDataSetChanged();
 						myRefreshListview.onRefreshComplete();
 						// After a page-1 load this is empty only if the server returned no rows,
 						// because later pages add to rows already shown.
 						if(list.size() == 0){
 							
 							init_text.setVisibility(View.VISIBLE);
 							init_text.setText("您还没有订单！");
 						}else{
 							init_text.setVisibility(View.GONE);
 						}
 					}else if(obj.getString("status").equals("-1")){
 						Toast.makeText(MyOrderActivity.this, obj.getString("info"), Toast.LENGTH_SHORT).show();  
 						myRefreshListview.onRefreshComplete();
 						// A refused next page is undone so the next pull-up requests it again.
 						// Page 1 is never lowered.
 						if(page > 1){
 							page--;
 						}
 					}else if(obj.getString("status").equals("0")){
 						Toast.makeText(MyOrderActivity.this, "登录过期！", Toast.LENGTH_SHORT).show();  
 						myRefreshListview.onRefreshComplete();
 						if(page > 1){
 							page--;
 						}
 						// For an expired login, the stored user fields are blanked (logid becomes
 						// "-1") and committed, then CustomDialog is started. This activity is not
 						// finished and stays underneath.
 						SharedPreferences sp = MyOrderActivity.this
 								.getSharedPreferences("loginname",
 										Activity.MODE_PRIVATE);
 						Editor editor = sp.edit();
 						editor.putString("uid", "");
 						editor.putString("logid", "-1");
 						editor.putString("token", "");
 						editor.putString("username", "");
 						editor.putString("user_header_pic", "");
 						editor.putString("user_type", "");
 						editor.commit();
 						Intent intent = new Intent(MyOrderActivity.this,
 								CustomDialog.class);
 						startActivity(intent);
 					}
 					
 				} catch (JSONException e) {
 					// A non-JSON body or a missing status, data, list or allnum key lands here.
 					// Rows parsed before the error stay in list and are shown.
 					e.printStackTrace();
 					init_text.setVisibility(View.VISIBLE);
 					init_text.setText("数据异常，请联系客服！");
 					init_progree.setVisibility(View.GONE);
 					adapter.notifyDataSetChanged();
 					myRefreshListview.onRefreshComplete();
 				}
 				
 			}

 			// On a network error any rows already loaded stay in the list. Only the message and
 			// the refresh state change, and a next page that did not load is asked for again by
 			// the next pull-up.
 			@Override
 			public void onFailure(HttpException error, String msg) {
 				Toast.makeText(MyOrderActivity.this, "网络错误！", Toast.LENGTH_LONG).show();
 				init_text.setVisibility(View.VISIBLE);
 				init_text.setText("网络错误，请检查网络！");
 				init_progree.setVisibility(View.GONE);
 				adapter.notifyDataSetChanged();
 				myRefreshListview.onRefreshComplete();
 				if(page > 1){
 					page--;
 				}
 			}
 		});
 	}
	 /**
	  * Created with the activity on the main thread, so its messages run there after the current
	  * callback returns. Only what 1 is sent in this class; what 2 would change the refreshing
	  * label.
	  */
	 Handler handler = new Handler(){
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
	public void onPause(){
		// Paired with StatService.onResume below so the statistics library can time each visit to
		// this screen.
		StatService.onPause(this);
		super.onPause();
	}
	
	public void onResume(){
		super.onResume();
		StatService.onResume(this);
	}
}

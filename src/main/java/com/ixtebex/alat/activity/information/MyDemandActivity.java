/*
 * Shows two short lists of demand and supply posts, either the logged-in user's own or everyone's,
 * chosen by the "status" extra read in onCreate. onCreate binds empty lists to adapters. Each
 * onResume empties them and starts a chain of two POST requests: the demand request runs first,
 * and only its success starts the supply request. Requests for the user's own posts send uid and
 * token from the "loginname" preferences. A server status of "0" wipes those stored login values
 * and opens CustomDialog.
 */
package com.ixtebex.alat.activity.information;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.learn.LearnWebHtmlActivity;
import com.ixtebex.alat.activity.service.MoreNeedActivity;
import com.ixtebex.alat.adapter.NeedSupplyAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.view.CustomDialog;
import com.ixtebex.alat.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的供需
 * 
 */
public class MyDemandActivity extends Activity {
	/**
	 * Backing lists for the two adapters. The response callbacks append to them and onResume
	 * empties them, so the same list instances stay bound to their adapters for the activity's
	 * life.
	 */
	private List<Info> list_need, list_supply;
	private NeedSupplyAdapter needAdapter,supplyAdapter;
	private CustomListView myneed,mysupply;
	private int index=0;
	/**
	 * status holds the "status" extra read once in onCreate; "2" switches the screen to all posts,
	 * any other value (including null) to the user's own posts.
	 */
	private String username,status;
	/**
	 * intent is shared by the item listeners and btnClick and is overwritten on every click.
	 */
	private Intent intent,intent2;
	private String url_need,url_supply;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super .onCreate( savedInstanceState);
		setContentView(R.layout.mydemand_activity);
		// init must run before setAdapter below because it is what looks up myneed and mysupply.
		init();
		intent2=getIntent();
		status=intent2.getStringExtra("status");
		// Lists and adapters are built here rather than in onResume: onResume always runs after
		// onCreate and calls clear and notifyDataSetChanged on them, so they must already exist.
		list_supply = new ArrayList<Info>();
		supplyAdapter = new NeedSupplyAdapter(this, list_supply);
		mysupply.setAdapter(supplyAdapter);
		list_need=new ArrayList<Info>();
		needAdapter=new NeedSupplyAdapter(this, list_need);
		myneed.setAdapter(needAdapter);
		
	}
	/**
	 * Looks up both list views and attaches their item listeners. The post_send button opens
	 * PostNeedSupplyActivity; when the user comes back, onResume runs again and reloads both
	 * lists, so a new post can appear without extra code here.
	 */
	private void init(){
		myneed=(CustomListView)findViewById(R.id.my_list_need);
		mysupply=(CustomListView)findViewById(R.id.my_list_supply);
		myneed.setOnItemClickListener(itemClickListener);
		mysupply.setOnItemClickListener(itemClickListener2);
		findViewById(R.id.post_send).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyDemandActivity.this, PostNeedSupplyActivity.class);
				startActivity(intent);
				
			}
		});

	}
	//监听事件
		 AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position is used directly as the index into list_need, the list backing
					// needAdapter. The item's id and title are passed to LearnWebHtmlActivity as
					// "id" and "title".
					intent=new Intent(MyDemandActivity.this, LearnWebHtmlActivity.class);
					Info info=list_need.get(position);
					String id_demand=info.getId();
					String Title=info.getNeedTitle();
					intent.putExtra("id", id_demand);
					intent.putExtra("title", Title);
					startActivity(intent);		
				}
			};
			 AdapterView.OnItemClickListener itemClickListener2 = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Same as the demand listener but reads list_supply. Supply titles are
						// also stored through setNeedTitle, because every parse loop below fills
						// both lists the same way.
						intent=new Intent(MyDemandActivity.this, LearnWebHtmlActivity.class);
						Info info=list_supply.get(position);
						String id_supply=info.getId();
						String Title=info.getNeedTitle();
						intent.putExtra("id", id_supply);
						intent.putExtra("title", Title);
						startActivity(intent);		
					}
				};
	/**
	 * Routes clicks by view id: the back button finishes, and the two "more" buttons open
	 * MoreNeedActivity for the full list of one type.
	 */
	public void btnClick(View view) {
		switch (view.getId()) {
		case R.id.info_demand_back:
			finish();
			break;
			
		// Both branches send type_id "42" and the same name; only isUser differs. It is false when
		// status is "2" (all posts) and true otherwise. The same pairing is used in the demand
		// case with "41".
		case R.id.my_supply_more://供应信息
			intent=new Intent(this, MoreNeedActivity.class);
			if("2".equals(status)){
				intent.putExtra("type_id", "42");
				intent.putExtra("name", "供应信息");
				intent.putExtra("isUser", false);
			}else{
				intent.putExtra("type_id", "42");
				intent.putExtra("name", "供应信息");
				intent.putExtra("isUser", true);
			}
		
			startActivity(intent);
			break;
		case R.id.my_need_more://需求信息		
			intent=new Intent(this, MoreNeedActivity.class);
			if("2".equals(status)){
				intent.putExtra("type_id", "41");
				intent.putExtra("name", "需求信息");
				intent.putExtra("isUser", false);
			}else{
				intent.putExtra("type_id", "41");
				intent.putExtra("name", "需求信息");
				intent.putExtra("isUser", true);
			}
			
			startActivity(intent);
			break;
		}
	}
	
	//我的需求
	private  void getNeed(){
		// With no stored login, token and uid default to "", and the request is still sent with
		// those empty values.
		SharedPreferences preferences=getSharedPreferences("loginname", MODE_PRIVATE);
		String token=preferences.getString("token", "");
		String uid=preferences.getString("uid", "");
		
		HttpUtils http=new HttpUtils();
		String getUrl=DBConfig.USER_NEEDANDSUPPLY;
		RequestParams params = new RequestParams();
		// Only the first page of six items is fetched; the "more" buttons lead to MoreNeedActivity
		// for the rest.
		params.addBodyParameter("limit", "6");	
		params.addBodyParameter("page", "1");
		// type_id "41" is the value btnClick pairs with the demand label, and "42" the one paired
		// with supply.
		params.addBodyParameter("type_id", "41");
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token", token);
		http.send(HttpRequest.HttpMethod.POST, getUrl, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Expected shape is {"status", "data": {"list": [...]}}. data and list are
					// read as strings and parsed again. getString throws JSONException when a key
					// is missing, which lands in the catch below.
					JSONObject obj=new JSONObject(responseInfo.result);
					if(obj.getString("status").equals("1")){
						JSONObject oobj=new JSONObject(obj.getString("data"));
						JSONArray jsonarray=new JSONArray(oobj.getString("list"));
						for (int i = 0; i < jsonarray.length(); i++) {
							Info info=new Info();
							JSONObject object=jsonarray.getJSONObject(i);
							// optString returns "" for a missing field instead of throwing, so one
							// incomplete item does not abort the whole list.
							String id=object.optString("id");
							String title=object.optString("title");
							String time=object.optString("create_dt");
							info.setId(id);
							info.setNeedTitle(title);
							info.setNeedTime(time);
							list_need.add(info);
						}
						needAdapter.notifyDataSetChanged();
						// The supply request starts only after the demand list parsed with status
						// "1". Any other status, a JSON error or a network failure leaves the
						// supply list empty.
						getSupply();
					}else if (obj.getString("status").equals("-1")) {
						Toast.makeText(MyDemandActivity.this, obj.getString("info") , Toast.LENGTH_SHORT).show();
					}else if (obj.getString("status").equals("0")) {
							Toast.makeText(MyDemandActivity.this, "登录过期！" , Toast.LENGTH_SHORT).show();
							SharedPreferences sp=getSharedPreferences("loginname", MODE_PRIVATE);  
							SharedPreferences.Editor editor=sp.edit();  
							editor.putString("uid", "");
							editor.putString("logid", "-1");  
							editor.putString("token", ""); 
							editor.putString("username", ""); 
							editor.putString("user_header_pic", "");
							editor.putString("user_type", "");
						    editor.commit();
							Intent intent=new Intent(MyDemandActivity.this, CustomDialog.class);
						    startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyDemandActivity.this, "数据异常！" , Toast.LENGTH_LONG).show();
				}
				
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MyDemandActivity.this, "网络错误！" , Toast.LENGTH_LONG).show();
				
			}
		});
		
	}
	//我的供应
	private  void getSupply(){
		SharedPreferences preferences=getSharedPreferences("loginname", MODE_PRIVATE);
		String token=preferences.getString("token", "");
		String uid=preferences.getString("uid", "");
		
		HttpUtils http=new HttpUtils();
		String getUrl=DBConfig.USER_NEEDANDSUPPLY;
		RequestParams params = new RequestParams();
		params.addBodyParameter("limit", "6");	
		params.addBodyParameter("page", "1");
		params.addBodyParameter("type_id", "42");
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token", token);
		http.send(HttpRequest.HttpMethod.POST, getUrl, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj=new JSONObject(responseInfo.result);
					if(obj.getString("status").equals("1")){
						JSONObject oobj=new JSONObject(obj.getString("data"));
						JSONArray jsonarray=new JSONArray(oobj.getString("list"));
						for (int i = 0; i < jsonarray.length(); i++) {
							Info info=new Info();
							JSONObject object=jsonarray.getJSONObject(i);
							String id=object.optString("id");
							String title=object.optString("title");
							String time=object.optString("create_dt");
							info.setId(id);
							info.setNeedTitle(title);
							info.setNeedTime(time);
							list_supply.add(info);
						}
						supplyAdapter.notifyDataSetChanged();
					}else if (obj.getString("status").equals("-1")) {
						Toast.makeText(MyDemandActivity.this, obj.getString("info") , Toast.LENGTH_SHORT).show();
					}else if (obj.getString("status").equals("0")) {
							Toast.makeText(MyDemandActivity.this, "登录过期！" , Toast.LENGTH_SHORT).show();
							SharedPreferences sp=getSharedPreferences("loginname", MODE_PRIVATE);  
							SharedPreferences.Editor editor=sp.edit();  
							editor.putString("uid", "");
							editor.putString("logid", "-1");  
							editor.putString("token", ""); 
							editor.putString("username", ""); 
							editor.putString("user_header_pic", "");
							editor.putString("user_type", "");
						    editor.commit();
							Intent intent=new Intent(MyDemandActivity.this, CustomDialog.class);
						    startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyDemandActivity.this, "数据异常！" , Toast.LENGTH_LONG).show();
				}
				
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MyDemandActivity.this, "网络错误！" , Toast.LENGTH_LONG).show();
				
			}
		});
		
	}
	//全部需求
	private  void getNeed2(){
		HttpUtils http=new HttpUtils();
		String getUrl=DBConfig.NEEDSUPPLY_LIST;
		RequestParams params = new RequestParams();
		params.addBodyParameter("limit", "6");	
		params.addBodyParameter("page", "1");
		params.addBodyParameter("type_id", "41");
		
		http.send(HttpRequest.HttpMethod.POST, getUrl, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj=new JSONObject(responseInfo.result);
					if(obj.getString("status").equals("1")){
						JSONObject oobj=new JSONObject(obj.getString("data"));
						JSONArray jsonarray=new JSONArray(oobj.getString("list"));
						for (int i = 0; i < jsonarray.length(); i++) {
							Info info=new Info();
							JSONObject object=jsonarray.getJSONObject(i);
							String id=object.optString("id");
							String title=object.optString("title");
							String time=object.optString("create_dt");
							info.setId(id);
							info.setNeedTitle(title);
							info.setNeedTime(time);
							list_need.add(info);
						}
						needAdapter.notifyDataSetChanged();
						// Chains the all-posts supply request, mirroring getNeed and getSupply.
						getSupply2();
					}else if (obj.getString("status").equals("-1")) {
						
					}else if (obj.getString("status").equals("0")) {
																										
							Toast.makeText(MyDemandActivity.this, "登录过期！" , Toast.LENGTH_SHORT).show();
							SharedPreferences sp=getSharedPreferences("loginname", MODE_PRIVATE);  
							SharedPreferences.Editor editor=sp.edit();  
							editor.putString("uid", "");
							editor.putString("logid", "-1");  
							editor.putString("token", ""); 
							editor.putString("username", ""); 
							editor.putString("user_header_pic", "");
							editor.putString("user_type", "");
						    editor.commit();
							Intent intent=new Intent(MyDemandActivity.this, CustomDialog.class);
						    startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyDemandActivity.this, "数据异常！" , Toast.LENGTH_LONG).show();
				}
				
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MyDemandActivity.this, "网络错误！" , Toast.LENGTH_LONG).show();
				
			}
		});
		
	}
	//全部供应
	private  void getSupply2(){
		
		HttpUtils http=new HttpUtils();
		String getUrl=DBConfig.NEEDSUPPLY_LIST;
		RequestParams params = new RequestParams();
		params.addBodyParameter("limit", "6");	
		params.addBodyParameter("page", "1");
		params.addBodyParameter("type_id", "42");

		http.send(HttpRequest.HttpMethod.POST, getUrl, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj=new JSONObject(responseInfo.result);
					if(obj.getString("status").equals("1")){
						JSONObject oobj=new JSONObject(obj.getString("data"));
						JSONArray jsonarray=new JSONArray(oobj.getString("list"));
						for (int i = 0; i < jsonarray.length(); i++) {
							Info info=new Info();
							JSONObject object=jsonarray.getJSONObject(i);
							String id=object.optString("id");
							String title=object.optString("title");
							String time=object.optString("create_dt");
							info.setId(id);
							info.setNeedTitle(title);
							info.setNeedTime(time);
							list_supply.add(info);
						}
						supplyAdapter.notifyDataSetChanged();
					}else if (obj.getString("status").equals("-1")) {
						
					}else if (obj.getString("status").equals("0")) {
							Toast.makeText(MyDemandActivity.this, "登录过期！" , Toast.LENGTH_SHORT).show();
							SharedPreferences sp=getSharedPreferences("loginname", MODE_PRIVATE);  
							SharedPreferences.Editor editor=sp.edit();   
							editor.putString("uid", "");
							editor.putString("logid", "-1");   
							editor.putString("token", "");  
							editor.putString("username", "");
							editor.putString("user_header_pic", "");
							editor.putString("user_type", "");
					       	editor.commit();
							Intent intent=new Intent(MyDemandActivity.this, CustomDialog.class);
						    startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyDemandActivity.this, "数据异常！" , Toast.LENGTH_LONG).show();
				}
				
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MyDemandActivity.this, "网络错误！" , Toast.LENGTH_LONG).show();
			
			}
		});
		
	}

	//百度统计
	public void onPause() {
	StatService.onPause(this);

	super.onPause();
	}
	/**
	 * The parse loops only append, so clearing here is what keeps items from being duplicated each
	 * time the activity returns to the foreground and the requests run again.
	 */
	public void onResume() {
	super.onResume();
	
	StatService.onResume(this);
	// The lists are cleared before the request is sent, so they stay empty until the responses
	// arrive. The adapters are told at once, so the list views show the clear.
	list_need.clear();
	list_supply.clear();
	needAdapter.notifyDataSetChanged();
	supplyAdapter.notifyDataSetChanged();
	// Status "2" retitles the screen and loads everyone's posts; any other status loads the
	// logged-in user's posts.
	if("2".equals(status)){
		TextView titleTextView=(TextView)findViewById(R.id.info_demand_title);
		titleTextView.setText("供求信息");
		getNeed2();
	}else
	{
		getNeed();
	}
}
	
}

/*
 * Lists the sub-categories of one product category and opens the product list for a tapped row.
 * onCreate reads "text" and "parent_id" from the intent, shows the title, then shows a progress
 * dialog and posts parent_id to the category list endpoint through UtilsPost. handler closes the
 * dialog and checks msg.what. For what 1 it parses the reply: status "1" fills the shared list and
 * refreshes the adapter, "-1" shows the server's info, and "0" clears the stored login and opens
 * CustomDialog. Taps pass the row's id on as type_id.
 */
package com.ixtebex.alat.activity.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.RequestParams;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.product.ProductListActivity;
import com.ixtebex.alat.adapter.HomeAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.json.ProductClassifyListJson;
import com.ixtebex.alat.utils.UtilsPost;
import com.ixtebex.alat.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductClassListActivity extends Activity{
	
	private ListView productlist;
	/**
	 * The same list object is held by the adapter and filled in place by the JSON reader, so the
	 * adapter only needs notifyDataSetChanged.
	 */
	private List<Info> list;
	private String id;
	private TextView tv;
	private String title;
	private HomeAdapter adapter;
	private ProgressDialog dialog;
	private Intent intent;
	private String parent_id="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_product_list);
		
		productlist=(ListView)findViewById(R.id.list_more_product);
		tv=(TextView)findViewById(R.id.product_list_title);
		list=new ArrayList<Info>();
		adapter=new HomeAdapter(this, list);
		productlist.setAdapter(adapter);
		
		
		// The starting intent must carry extras; "text" and "parent_id" come from them.
		Bundle bundle = this.getIntent().getExtras();
		title=bundle.getString("text");
		parent_id=bundle.getString("parent_id");
		tv.setText(title+"类");
		productlist.setOnItemClickListener(itemClickListener);
		
		dialog=new ProgressDialog(this);
		dialog.setMessage("加载中...");
		// The dialog is shown before the request and closed by handler when any message arrives.
		dialog.show();
		
		String url=DBConfig.PRODUCT_CLASS_LIST;
		RequestParams params=new RequestParams();
		params.addBodyParameter("parent_id", parent_id);
		UtilsPost.doPost(url, params, handler);
	}
	
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// Dismissed first, so the dialog closes for every message, including a what value that
			// matches no case.
			dialog.dismiss();
			switch (msg.what) {
			// what -1 is treated as a network failure; what 1 carries the reply text in msg.obj.
			case -1:
				Toast.makeText(getApplicationContext(), "网络错误！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				try {
					JSONObject obj=new JSONObject( msg.obj.toString());
					if(obj.getString("status").equals("1")){
						Log.i("xiaoma", obj.toString());
						ProductClassifyListJson.readProductList(id, obj.getString("data"), list);
						adapter.notifyDataSetChanged();
					}else if(obj.getString("status").equals("-1")){
						Toast.makeText(ProductClassListActivity.this, obj.getString("info"), Toast.LENGTH_SHORT).show();
					}else if(obj.getString("status").equals("0")){
						// Status "0" is treated as an expired login: uid and token are cleared,
						// logid is set to "-1" and CustomDialog is started.
						Toast.makeText(ProductClassListActivity.this,"登录过期！",Toast.LENGTH_SHORT).show();

						SharedPreferences sp=getSharedPreferences("loginname",Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("uid", "");
						editor.putString("logid", "-1");
						editor.putString("token", "");
						editor.commit();

						Intent intent = new Intent(ProductClassListActivity.this, CustomDialog.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "网络错误！", Toast.LENGTH_SHORT).show();
				}
				break;

			}
		}
	};
	
	/**
	 * Closes the screen whatever view was clicked.
	 */
	public void btnClick(View view){
		finish();
	}
	
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {

			intent=new Intent(ProductClassListActivity.this,ProductListActivity.class);
			Bundle bundle=new Bundle();
			// The row position is used directly as an index into list, the same list that backs
			// the adapter.
			Info info=list.get(position);
			String id=info.getId();
			bundle.putString("type_id", id);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	@Override
	public void onPause() {
		StatService.onPause(this); // 统计时长
		super.onPause();
	}
	/**
	 * onResume 在activity加载界面后执行
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this); // 统计时长
	}
}

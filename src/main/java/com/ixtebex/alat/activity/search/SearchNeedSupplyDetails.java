/*
 * Shows one supply or demand post chosen by the "id" extra. onCreate binds the views in init
 * before sending the GET, because the handler passes those views to the JSON helper. The helper
 * fills the title, name and time, and returns the post's HTML body. setData then shows that body
 * with its links enabled.
 */
package com.ixtebex.alat.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.ixtebex.alat.R;
import com.ixtebex.alat.json.SearchNeedSupplyJson;
import com.ixtebex.alat.utils.UtilsGet;

public class SearchNeedSupplyDetails extends Activity{

	private TextView title, name, time, content;
	private String ht;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supply_dtails);

		Intent intent = getIntent();
		String id = intent.getStringExtra("id");
		init();
		// type=3 selects this kind of post on the shared query endpoint, just as type=2 selects
		// encyclopedia entries.
		String url = "http://www.farmapp.example/nong/app/APPquery!selectQueryOne.action?"+"type=3&queId="+id;
		UtilsGet.doGet(url, handler);
	}
	
	private void init(){
		title = (TextView)findViewById(R.id.supply_details_title);
		name = (TextView)findViewById(R.id.supply_details_name);
		time = (TextView)findViewById(R.id.supply_details_time);
		content = (TextView)findViewById(R.id.supply_details_content);
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// The reply text arrives as msg.obj, and the helper's return value is the HTML body.
			String str = (String) msg.obj;
			ht = SearchNeedSupplyJson.searchNeedSupplyJson(str, title, name, time);
			setData(ht);
		}
	};
	
	//数据
	private void setData(String sText){
		content.setText("标题："+Html.fromHtml(sText, null, null));
		//添加下面的代码 移动事件 超链接才能起作用
		content.setClickable(true);
		content.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public void btnClick(View v){
		finish();
	}
}

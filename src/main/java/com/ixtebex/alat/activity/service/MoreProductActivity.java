/*
 * Shows a list of product categories fetched from the server and opens ProductClassListActivity
 * for the category the user taps. onCreate wires up the list and starts a GET whose reply reaches
 * the handler as a String in msg.obj. The handler builds the adapter over list_product and parses
 * the reply into that list. The click listener reads the tapped row from the same list.
 */
package com.ixtebex.alat.activity.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ixtebex.alat.R;
import com.ixtebex.alat.adapter.HomeAdapter;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.json.ProductClassifyJson;
import com.ixtebex.alat.utils.UtilsGet;

import java.util.ArrayList;
import java.util.List;

public class MoreProductActivity extends Activity {
	private ListView productlist;
	private Intent intent;
	private List<Info> list_product;
	private HomeAdapter productAdapter;
	private TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_product_list);
		productlist = (ListView) findViewById(R.id.list_more_product);
		tv = (TextView) findViewById(R.id.product_list_title);
		tv.setText("更多分类");
		productlist.setOnItemClickListener(itemClickListener);
		String url_product = "http://www.shop-service.example/nong/app/APPproduct!selectCatalogs.action";
		UtilsGet.doGet(url_product, handler);
	}

	public void btnClick(View v) {
		finish();

	}

	/**
	 * Only the first reply is used: once productAdapter exists, later messages are ignored, and
	 * list_product stays null until that first reply arrives.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String data = (String) msg.obj;
			if (productAdapter == null) {
				list_product = new ArrayList<Info>();
				productAdapter = new HomeAdapter(MoreProductActivity.this,
						list_product);
				productlist.setAdapter(productAdapter);
				ProductClassifyJson.readProductClass(data, list_product);

			}
		};
	};
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			intent = new Intent(MoreProductActivity.this,
					ProductClassListActivity.class);
			Bundle bundle = new Bundle();
			// The position indexes list_product directly, and the row's id is passed on as
			// parent_id and its text as text.
			Info info = list_product.get(position);
			String pro_id = info.getId();
			String pro_name = info.getText();
			bundle.putString("text", pro_name);
			bundle.putString("parent_id", pro_id);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	public void onPause() {
		// The statistics pause and resume calls bracket the time the activity is in the
		// foreground.
		StatService.onPause(this);
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

}

/*
 * Shows a pull-to-refresh list of farm service stations, fetched page by page from
 * DBConfig.STATIONS. onCreate reads the saved location from the "loginname" preferences, binds the
 * adapter to the shared infos list and asks for page 1. Pull-down resets page to 1 and pull-up
 * moves it forward, and both then call getShop. getShop's callback lets StationListJson fill infos
 * and records the server's total, which the pull-up check uses. The page field is the only paging
 * state: it changes before a request and again in that request's callbacks.
 */
package com.ixtebex.alat.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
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
import com.ixtebex.alat.activity.service.ServiceApplyActivity;
import com.ixtebex.alat.adapter.FarmerShopAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.info.FarmerShopInfo;
import com.ixtebex.alat.json.StationListJson;
import com.ixtebex.alat.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 农服站列表
 * 
 *
 */
public class FarmerListActivity extends Activity {

	/**
	 * Backing list shared with the adapter. getShop empties it for page 1, and StationListJson
	 * fills it from each successful reply.
	 */
	private List<FarmerShopInfo> infos;
	private PullToRefreshListView xListView;
	private ListView listView;
	private FarmerShopAdapter adapter;

	private String latitude = "";
	private String lontitude = "";
	private String province = "";
	private String city = "";
	private String district = "";
	/**
	 * Page to request next, starting at 1. A pull-up raises it before sending, and the callbacks
	 * lower it again when that request does not succeed, so the next pull-up asks for the same
	 * page.
	 */
	public int page = 1;
	/**
	 * Station count reported as allnum by the last successful reply. It stays 0 until the first
	 * success.
	 */
	private int total;
	private int pageCount;
	/**
	 * Sent as the page size; the page count in onPullUpToRefresh divides by the same 8.
	 */
	private String limit = "8";
	private SharedPreferences preferences;

	/**
	 * Runs on the main thread. what 1 closes the refresh indicator, and what 2 changes the loading
	 * label.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				xListView.onRefreshComplete();
				break;
			case 2:
				xListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载数据...");
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.farmer_shop_nearby);


		preferences = getSharedPreferences("loginname", MODE_PRIVATE);
		latitude = preferences.getString("latitude", "");
		lontitude = preferences.getString("lontitude", "");
		province = preferences.getString("province", "");
		city = preferences.getString("city", "");
		district = preferences.getString("district", "");

		xListView = (PullToRefreshListView) findViewById(R.id.lv_farmershop_list);
		listView = xListView.getRefreshableView();
		infos = new ArrayList<FarmerShopInfo>();
		adapter = new FarmerShopAdapter(this, infos);
		listView.setAdapter(adapter);
		// BOTH turns on pull-down and pull-up. The first page is requested before the listener is
		// attached.
		xListView.setMode(PullToRefreshBase.Mode.BOTH);
		getShop();
		xListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getShop();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				// Page count is total divided by the page size 8, rounded up. For example, total
				// 12 gives 12 % 8 = 4, so 2 pages. A total of 0 gives 0 pages, so every pull-up is
				// refused.
				int result = total % 8;
				if (result == 0) {
					pageCount = total / 8;
				} else {
					pageCount = total / 8 + 1;
				}
				if (page <= pageCount) {
					getShop();
				} else {
					// No further page exists, so the refresh indicator is closed through the
					// handler. page is put back so the next pull-up tests the same number.
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
					page--;
				}
			}
		});


	}

	/***
	 * 获取农服站列表
	 **/
	private void getShop() {
		// The list is cleared (and the adapter told) when the request is sent, not when the reply
		// arrives, so it stays empty until the response comes.
		if (page == 1) {
			infos.clear();
			adapter.notifyDataSetChanged();
		}
		RequestParams params = new RequestParams();
		// Province, city and region go out empty, so the request carries only the saved lat and
		// lon as location.
		params.addBodyParameter("province", "");
		params.addBodyParameter("city", "");
		params.addBodyParameter("region", "");
		params.addBodyParameter("lat", latitude);
		params.addBodyParameter("lon", lontitude);
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("limit", limit);
		String url = DBConfig.STATIONS;

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject data;
				try {
					data = new JSONObject(responseInfo.result);
					// Status "1" fills the list, "-1" shows the server's info, and "0" clears the
					// login and opens CustomDialog; both step a failed next page back. Any other
					// status only ends the refresh.
					if (data.getString("status").equals("1")) {
						JSONObject obj = data.getJSONObject("data");
						total = obj.optInt("allnum");
						infos = StationListJson.getStationList(data.toString(), infos);
						adapter.notifyDataSetChanged();

					} else if (data.getString("status").equals("-1")) {
						Toast.makeText(FarmerListActivity.this, data.getString("info"), Toast.LENGTH_SHORT)
								.show();
						if (page > 1) {
							page--;
						}
					} else if (data.getString("status").equals("0")) {
						SharedPreferences sp = getSharedPreferences("loginname", MODE_PRIVATE);
						SharedPreferences.Editor et = sp.edit();
						// Logs the user out by blanking uid and token and setting logid to -1.
						et.putString("uid", "");
						et.putString("logid", "-1");
						et.putString("token", "");
						et.commit();
						Intent intent = new Intent(FarmerListActivity.this, CustomDialog.class);
						startActivity(intent);
						if (page > 1) {
							page--;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (page > 1) {
						page--;
					}
				}
				// Reached for every status and after a JSONException, so the pull indicator closes
				// once the reply is handled.
				xListView.onRefreshComplete();
			}

			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "网络错误！", Toast.LENGTH_SHORT).show();
				xListView.onRefreshComplete();
				// Page 1 is never stepped back, so page stays at least 1.
				if (page > 1) {
					page--;
				}
			}
		});
	}


	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.lv_farmershop_back:
			this.finish();
			break;
		case R.id.service_send:
			SharedPreferences shareP = getSharedPreferences("loginname", MODE_PRIVATE);
			String uidString = shareP.getString("uid", "");
			// An empty uid means nobody is logged in, so CustomDialog opens instead of the apply
			// form.
			if(!uidString.equals("")){
				Intent i=new Intent(this, ServiceApplyActivity.class);
				startActivity(i);
			}else{
				Intent i=new Intent(this, CustomDialog.class);
				startActivity(i);
			}
			
			
			break;
		default:
			break;
		}
	}

	// 百度统计 start
	@Override
	public void onPause() {
		// Pause and resume are reported to StatService for usage statistics.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	// 百度统计 end

}

/*
 * Shows a paged list of products for the catalog id passed in the launching intent, fetched by
 * POST with the uid and token stored in the "loginname" preferences. Pull-down resets page to 1
 * and reloads. Pull-up advances page and fetches it only while it is within the page count derived
 * from the server's item total. Each response is parsed into Info objects appended to the one list
 * the adapter shows, and a row tap opens ProductDetailsActivity with that item's id. The page
 * field is shared by the refresh listener and the request callbacks, which step it back when a
 * later page fails.
 */
package com.ixtebex.alat.activity.product;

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
import com.ixtebex.alat.adapter.ProductListInfoAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表
 */
public class ProductListActivity extends Activity implements View.OnClickListener {

	// controller
	private PullToRefreshListView myRefreshListview;
	private ListView mlistview;
	private List<Info> list;
	private ProductListInfoAdapter adapter;
	private int index = 0, count = 5;
	private Handler mHandler;

	private ProgressDialog dialog;
	/**
	 * Item count from the last successful response's "allnum". It stays 0 until one arrives, so an
	 * early pull-up computes pageCount 0 and only ends the refresh.
	 */
	private int total;
	private int pageCount;
	// 加载初始值
	private TextView init_text;
	private ProgressBar init_progree;

	private String skeyWord;
	private String url;
	private String uid = "";
	private String token = "";
	private String id;

	/**
	 * Replaced in onCreate by the "type_id" extra, so the launching intent must carry extras with
	 * that key.
	 */
	private String type_id="41";//类型
	public int page =1;
	/**
	 * Page size sent to the server. The page count arithmetic in onPullUpToRefresh also assumes
	 * 10, so both must change together.
	 */
	private String limit = "10";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productlist_activity);
		list = new ArrayList<Info>();

		//bundle获得跳转数据
		type_id = this.getIntent().getExtras().getString("type_id");

		// controller
		myRefreshListview = (PullToRefreshListView) this.findViewById(R.id.productlist_pullListview);
		mlistview = myRefreshListview.getRefreshableView();
		init_text = (TextView) findViewById(R.id.init_text);
		init_progree = (ProgressBar) findViewById(R.id.init_progree);

		// data
		list = new ArrayList<Info>();

		// The adapter keeps this list instance, which getdata fills and onItemClick reads. After
		// this line the list should only be cleared and appended, never reassigned.
		adapter = new ProductListInfoAdapter(ProductListActivity.this, list);

		mlistview.setAdapter(adapter);
		
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 跳转商品详情，传递商品ID（列表有下拉头，位置需减一）
				Intent intent = new Intent(ProductListActivity.this,ProductDetailsActivity.class);

				Info info = list.get(position - 1);
				String sid = info.getId();

				intent.putExtra("id", sid);
				startActivity(intent);
			}
		});

		// 设置刷新模式，上下刷新
		myRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
		// First load runs with page at 1, so it clears the list before requesting.
		getdata();
		// 下拉上拉监听
		myRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// 下拉监听
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				page = 1;
				getdata();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Advance first and step back below if past the last page, so page only stays
				// raised when a request is sent (getdata steps it back if that request fails).
				page++;

				// 判断加载多少页
				int result = total % 10;
				// Rounds up, e.g. total 23 gives 23 % 10 = 3 and pageCount 3. Total 20 gives
				// pageCount 2, so a pull-up to page 3 is refused.
				if (result == 0) {
					pageCount = total / 10;
				} else {
					pageCount = total / 10 + 1;
				}

				if (page <= pageCount) {
					getdata();
				} else {
					// The refresh is ended through the handler, so onRefreshComplete runs from the
					// message queue after this listener has returned.
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
					page--;
					return;
				}
			}

		});

	}

	/**
	 * Closes this screen and returns to the previous activity.
	 */
	public void btnClick(View view) {
		finish();
	}

	// 加载商品列表
	private void getdata() {

		// Page 1 replaces the list and later pages append to it. The clear happens before the
		// request, and the adapter is told at once, so the list shows empty until the response
		// arrives.
		if (page == 1) {
			list.clear();
			adapter.notifyDataSetChanged();
		}
		
		// uid and token are read from preferences on every call, so values cleared by a status 0
		// reply apply to the next request. These locals shadow the fields of the same names.
		HttpUtils http = new HttpUtils();
		String getUrl = DBConfig.GOODS_LIST;
		SharedPreferences preferences = this.getSharedPreferences("loginname", MODE_PRIVATE);
		String token = preferences.getString("token", "");
		String uid = preferences.getString("uid", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("limit", limit);
		params.addBodyParameter("page", "" + page);
		params.addBodyParameter("catalog_id",type_id);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token", token);

		http.send(HttpRequest.HttpMethod.POST, getUrl, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// The initial spinner is hidden on any successful HTTP response, whatever the
				// status.
				init_progree.setVisibility(View.GONE);

				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					if (obj.getString("status").equals("1")) {

						Log.i("ProductList",obj.toString());
						
						// "data" and "list" are read as strings and parsed again. A missing key or
						// bad JSON throws JSONException, which is handled by the catch below.
						JSONObject oobj = new JSONObject(obj.getString("data"));
						JSONArray jsonarray = new JSONArray(oobj.getString("list"));
						// 记录总数
						total = oobj.getInt("allnum");
						for (int i = 0; i < jsonarray.length(); i++) {

							Info info = new Info();
							JSONObject object = jsonarray.getJSONObject(i);

							// 商品名称
							String productName = object.optString("name");
							// 市场价格
							String productPrice = object.optString("market_price");
							// 会员价
							String productPriceNow = object.optString("now_price");
							// 图片
							String imgUrl = object.optString("pics");

							// 多张图片以分号分隔，取第一张
							String[] s = imgUrl.split(";");
							String productImg = "";
							// The check matters only when pics holds nothing but separators: split
							// then drops every trailing empty piece and returns an empty array. An
							// empty pics gives one empty element, so the image becomes the bare
							// prefix.
							if(s.length>0){
								productImg = "http://test.shop.example" + s[0];
							}
							// id
							String id = object.optString("id");
							
							info.setProductImg(productImg);
							info.setProductName(productName);
							// Market price is stored as productInfo and the current price as
							// productPrice.
							info.setProductInfo(productPrice);
							info.setProductPrice(productPriceNow);
							info.setId(id);
							list.add(info);
						}

						adapter.notifyDataSetChanged();
						myRefreshListview.onRefreshComplete();

						// This is checked after appending, so the empty text shows only when the
						// list is still empty, in practice when page 1 returns no items.
						if (list.size() == 0) {
							init_text.setVisibility(View.VISIBLE);
							init_text.setText("暂无人提出问题！");
						} else {
							init_text.setVisibility(View.GONE);
						}

					} else if (obj.getString("status").equals("-1")) {
						Toast.makeText(ProductListActivity.this, obj.getString("info"), Toast.LENGTH_SHORT).show();
						// A failed refresh is ended and a failed next page is stepped back, so it is
						// asked for again on the next pull-up.
						myRefreshListview.onRefreshComplete();
						if (page > 1) {
							page--;
						}
					} else if (obj.getString("status").equals("0")) {
						Toast.makeText(ProductListActivity.this, "登陆过期！", Toast.LENGTH_SHORT).show();
						myRefreshListview.onRefreshComplete();
						if (page > 1) {
							page--;
						}
						// 存储登陆值为-1
						SharedPreferences sp = ProductListActivity.this.getSharedPreferences("loginname", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("uid", "");
						editor.putString("logid", "-1");
						editor.putString("token", "");
						editor.putString("username", "");
						editor.putString("user_header_pic", "");
						editor.putString("user_type", "");
						editor.commit();

						Intent intent = new Intent(ProductListActivity.this, CustomDialog.class);
						startActivity(intent);

					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Items appended before the exception stay in the list, so the adapter is
					// still notified.
					init_text.setVisibility(View.VISIBLE);
					init_text.setText("数据异常，请联系客服！");
					init_progree.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					myRefreshListview.onRefreshComplete();
					if (page > 1) {
						page--;
					}
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ProductListActivity.this, "网络错误！", Toast.LENGTH_LONG).show();
				init_text.setVisibility(View.VISIBLE);
				init_text.setText("网络错误，请检查网络！");
				init_progree.setVisibility(View.GONE);
				// On page 1 the list was already cleared before the request, so a failed refresh
				// leaves an empty list under the error text.
				adapter.notifyDataSetChanged();
				myRefreshListview.onRefreshComplete();
				if (page > 1) {
					page--;
				}
			}

		});

	}

	/**
	 * Created with the activity on the main thread, so its messages are handled there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message code 1 ends the pull-to-refresh animation and code 2 changes the refreshing
			// label. Other codes are ignored.
			switch (msg.what) {
			case 1:
				myRefreshListview.onRefreshComplete();
				break;
			case 2:
				// 显示加载...
				myRefreshListview.getLoadingLayoutProxy().setRefreshingLabel("正在加载数据...");
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {

		finish();

	}

	@Override
	public void onPause() {
		// Pause and resume are reported to StatService in matching pairs so it can time how long
		// this screen is visible.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}

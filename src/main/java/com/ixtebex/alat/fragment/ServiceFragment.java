/*
 * Builds the service home screen: a user avatar, a station button whose picture and target depend
 * on the user's station state, need and supply previews, product category shortcuts and a button
 * showing the current city. onCreateView loads the avatar and opens the database, then
 * onActivityCreated starts location updates, binds the views, gives the two lists empty adapters
 * and sends the station-state and need requests. The need request starts the supply request only
 * after it succeeds, while the station-state answer can set status to 1 for the station button.
 * Login data, guide-layer progress and the last location are shared through the "loginname"
 * preferences, which the callbacks clear when the server answers status "0".
 */
package com.ixtebex.alat.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.learn.LearnWebHtmlActivity;
import com.ixtebex.alat.activity.product.FarmerListActivity;
import com.ixtebex.alat.activity.service.MoreNeedActivity;
import com.ixtebex.alat.activity.service.MoreProductActivity;
import com.ixtebex.alat.activity.service.MyShop;
import com.ixtebex.alat.activity.service.ProductClassListActivity;
import com.ixtebex.alat.activity.service.ServiceApplyActivity;
import com.ixtebex.alat.adapter.NeedSupplyAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.database.DBHelper;
import com.ixtebex.alat.database.DBOperator;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.info.ServiceInfo;
import com.ixtebex.alat.json.StationStateJson;
import com.ixtebex.alat.view.CustomDialog;
import com.ixtebex.alat.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * service主页面
 *
 */
public class ServiceFragment extends Fragment implements AMapLocationListener {
	private Button site, apply_site, need, supply, product, product1, product2, product3, product4, serviceLocation;
	private NeedSupplyAdapter needAdapter, supplyAdapter;
	private List<Info> list_need, list_supply;
	private ListView needlist, supplylist;
	private int index = 0;
	/**
	 * Shared by the click listeners and both item listeners; each assigns a fresh Intent before
	 * use, so no earlier value carries over.
	 */
	private Intent intent;
	private RoundImageView img;
	private DBOperator operator;
	private SQLiteDatabase db;
	private DBHelper helper;
	private ServiceInfo serviceInfo;
	private LinearLayout linService, linApply;
	/**
	 * Filled from preferences in onActivityCreated; an empty uid is what the station button treats
	 * as not logged in.
	 */
	private String token = "", header_pic_url = "", uid = "";
	// 地理位置
	private String province, city, district;
	/**
	 * Starts at 0 and is set to 1 only when the station-state answer has status "1" and checked
	 * "1"; the station button opens MyShop only while it is 1, and nothing in this class sets it
	 * back to 0.
	 */
	private int status = 0;
	/**
	 * Created in init and released in onDestroy.
	 */
	private LocationManagerProxy mLocationManagerProxy;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.service_fragment, container,
				false);
		serviceInfo = new ServiceInfo();
		img = (RoundImageView) view.findViewById(R.id.slide_icon);
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"loginname", Context.MODE_PRIVATE);
		header_pic_url = preferences.getString("user_header_pic", "");
		// An empty value and the literal text "null" both count as no picture, so the bundled
		// default image is shown.
		if ("".equals(header_pic_url) || "null".equals(header_pic_url)) {
			img.setImageResource(R.drawable.user_img);
		} else {
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			// The stored value is a relative path, joined to the fixed host before loading.
			bitmapUtils.display(img, "http://test.example" + header_pic_url);
		}
			// 数据库
			helper = new DBHelper(getActivity());
			// The readable handle is passed to DBOperator, which uses the activity as its context.
			db = helper.getReadableDatabase();
			operator = new DBOperator(getActivity(), db);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run before the adapters are attached and before any response arrives,
		// because the list views and buttons it looks up are used by both.
		init();
		initView();
		// Both lists must exist before getNeed runs, since its callbacks append to them and
		// refresh the adapters built here.
		list_need = new ArrayList<Info>();
		needAdapter = new NeedSupplyAdapter(getActivity(), list_need);
		needlist.setAdapter(needAdapter);
		list_supply = new ArrayList<Info>();
		supplyAdapter = new NeedSupplyAdapter(getActivity(), list_supply);
		supplylist.setAdapter(supplyAdapter);
		// Only the need request starts here; its success handler starts getSupply, so the supply
		// preview loads only after the need preview succeeds.
		getNeed();
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"loginname", Context.MODE_PRIVATE);
		String header_pic_url = preferences.getString("user_header_pic", "");
		uid = preferences.getString("uid", "");
		token = preferences.getString("token", "");
		if ("".equals(header_pic_url) || "null".equals(header_pic_url)) {
			img.setImageResource(R.drawable.user_img);
		} else {
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			// With both caches off, the avatar is fetched from the network again instead of reused
			// from memory or disk.
			bitmapUtils.configMemoryCacheEnabled(false);
			bitmapUtils.configDiskCacheEnabled(false);
			bitmapUtils.display(img, "http://test.example" + header_pic_url);
		}
		// Token and uid go in the POST body; a user who is not logged in sends empty strings.
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("uid", uid);
		String url3 = DBConfig.GET_STATION_INFO;
		HTTPUtilState(params, url3);

		// 获取引导层显示状态
		String status_ = preferences.getString("statistics", "");
		// The guide layers are shown in steps: no value or any other value shows the service
		// layer, "2" shows the apply layer, and "3" hides both. Tapping the layers writes "2" and
		// then "3", so each layer is seen only until it is tapped.
		if ("2".equals(status_)) {
			linService.setVisibility(View.GONE);
			linApply.setVisibility(View.VISIBLE);
		} else if ("3".equals(status_)) {
			linService.setVisibility(View.GONE);
			linApply.setVisibility(View.GONE);
		} else {
			linService.setVisibility(View.VISIBLE);
			linApply.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts the login values and sets the station button from the answer. Status "1" parses the
	 * station; status "0" shows the server message, clears the login keys and opens the login
	 * prompt; status "2" shows the apply picture. Any other status changes nothing, and a missing
	 * field only prints the JSONException.
	 */
	private void HTTPUtilState(RequestParams params, String url3) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url3, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// An answer that comes after the fragment left its activity is dropped.
						if (getActivity() == null) {
							return;
						}
						try {
							JSONObject data = new JSONObject(responseInfo.result);
							if (data.getString("status").equals("1")) {
								// 解析数据
								serviceInfo = StationStateJson.readStation(
										data.toString(), serviceInfo);
								String statu = serviceInfo.getChecked();
								// 如果是0，显示"加入我们"，如果是1，显示"我的门店"
								if ("1".equals(statu)) {
									apply_site
											.setBackgroundResource(R.drawable.my_shop);
									status = 1;
								} else {
									apply_site
											.setBackgroundResource(R.drawable.service_station_apply);
								}

							} else if (data.getString("status").equals("0")) {
								Toast.makeText(getActivity(),
										data.getString("info"), Toast.LENGTH_SHORT)
										.show();
								SharedPreferences sp = getActivity()
										.getSharedPreferences("loginname",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("uid", "");
								editor.putString("logid", "-1");
								editor.putString("token", "");
								// commit writes synchronously, so the cleared login values are
								// saved before CustomDialog starts.
								editor.commit();
								Intent intent = new Intent(getActivity(),
										CustomDialog.class);
								startActivity(intent);
							} else if (data.getString("status").equals("2")) {
								apply_site
										.setBackgroundResource(R.drawable.service_station_apply);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The fragment may already be detached; without this check the Toast would
						// have no context.
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	private void init() {
		// Uses the "lbs" provider with GPS turned off, a time value of -1 and a 15-metre distance,
		// with this fragment as the listener for onLocationChanged.
		mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData(
				"lbs", -1L, 15.0F, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the location request made in init, so no fix reaches the fragment once it is gone.
		mLocationManagerProxy.destroy();
	}

	/**
	 * getView is non-null only after onCreateView has returned, which is why this runs from
	 * onActivityCreated; img is looked up again on the same view.
	 */
	private void initView() {
		img = (RoundImageView) getView().findViewById(R.id.slide_icon);
		site = (Button) getView().findViewById(R.id.service_site);
		apply_site = (Button) getView().findViewById(R.id.service_apply_site);
		need = (Button) getView().findViewById(R.id.service_need);
		supply = (Button) getView().findViewById(R.id.service_supply);
		product = (Button) getView().findViewById(R.id.service_product);
		product1 = (Button) getView().findViewById(R.id.service_product_1);
		product2 = (Button) getView().findViewById(R.id.service_product_2);
		product3 = (Button) getView().findViewById(R.id.service_product_3);
		product4 = (Button) getView().findViewById(R.id.service_product_4);
		serviceLocation = (Button) getView().findViewById(R.id.service_location);

		needlist = (ListView) getView().findViewById(R.id.service_list_need);
		supplylist = (ListView) getView()
				.findViewById(R.id.service_list_supply);
		linService = (LinearLayout) getView().findViewById(
				R.id.lin_translucence_service);
		linApply = (LinearLayout) getView().findViewById(
				R.id.lin_translucence_apply);

		// One click listener serves every button and both guide layers by switching on the view
		// id; each list gets its own item listener because each reads its own data list.
		site.setOnClickListener(listener);
		apply_site.setOnClickListener(listener);
		need.setOnClickListener(listener);
		supply.setOnClickListener(listener);
		product.setOnClickListener(listener);
		 product1.setOnClickListener(listener);
		 product2.setOnClickListener(listener);
		 product3.setOnClickListener(listener);
		 product4.setOnClickListener(listener);
		serviceLocation.setOnClickListener(listener);
		needlist.setOnItemClickListener(clickListener);
		supplylist.setOnItemClickListener(clickListener2);
		linService.setOnClickListener(listener);
		linApply.setOnClickListener(listener);

	}

	View.OnClickListener listener = new View.OnClickListener() {
		// This single Bundle lives as long as the listener and is reused by the four category
		// shortcuts; each case overwrites both parent_id and text before attaching it.
		Bundle bundle = new Bundle();

		@Override
		public void onClick(View v) {
			SharedPreferences preferences = getActivity().getSharedPreferences(
					"loginname", Context.MODE_PRIVATE);
			// An editor is made on every click, but only the two guide-layer cases write and
			// commit through it.
			SharedPreferences.Editor editor = preferences.edit();
			switch (v.getId()) {
			case R.id.service_site:
				Intent intent2 = new Intent(getActivity(),
						FarmerListActivity.class);
				startActivity(intent2);
				break;
			// An empty uid opens the login prompt. When logged in, status 1 opens MyShop with the
			// station id, name and products parsed earlier; otherwise the station application
			// screen opens.
			case R.id.service_apply_site:
				if (!"".equals(uid)) {
					if (status == 1) {
						Intent intent = new Intent(getActivity(),
								MyShop.class);
						intent.putExtra("id", serviceInfo.getId());
						intent.putExtra("name", serviceInfo.getName());
						intent.putExtra("products", serviceInfo.getProducts());
						startActivity(intent);
					} else {
						Intent intent3 = new Intent(getActivity(),
								ServiceApplyActivity.class);
						startActivity(intent3);
					}
				} else {
					showMessageDialog();
				}
				break;
			case R.id.service_need:
				intent = new Intent(getActivity(), MoreNeedActivity.class);
				// "41" is the same type_id getNeed uses to fill the need preview, and isUser false
				// is passed with it.
				intent.putExtra("type_id", "41");
				intent.putExtra("name", "需求信息");
				intent.putExtra("isUser", false);
				startActivity(intent);
				break;
			case R.id.service_supply:
				intent = new Intent(getActivity(), MoreNeedActivity.class);
				// "42" matches the type_id getSupply uses for the supply preview.
				intent.putExtra("type_id", "42");
				intent.putExtra("name", "供应信息");
				intent.putExtra("isUser", false);
				startActivity(intent);
				break;
			case R.id.service_product:
				intent = new Intent(getActivity(), MoreProductActivity.class);
				startActivity(intent);
				break;
			// The four shortcuts open the same category list with parent_id "1", "2", "3" and "5"
			// in turn, each with its own title text.
			case R.id.service_product_1:
				intent = new Intent(getActivity(),
						ProductClassListActivity.class);
				bundle.putString("parent_id", "1");
				bundle.putString("text", "农药");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.service_product_2:
				intent = new Intent(getActivity(),
						ProductClassListActivity.class);
				bundle.putString("parent_id", "2");
				bundle.putString("text", "化肥");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.service_product_3:
				intent = new Intent(getActivity(),
						ProductClassListActivity.class);
				bundle.putString("parent_id", "3");
				bundle.putString("text", "种苗");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.service_product_4:
				intent = new Intent(getActivity(),
						ProductClassListActivity.class);
				bundle.putString("parent_id", "5");
				bundle.putString("text", "机具");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			// Tapping the service guide records step "2" and swaps to the apply guide; tapping the
			// apply guide records "3" and hides both.
			case R.id.lin_translucence_service:
				editor.putString("statistics", "2");
				editor.commit();
				linApply.setVisibility(View.VISIBLE);
				linService.setVisibility(View.GONE);
				break;
			case R.id.lin_translucence_apply:
				editor.putString("statistics", "3");
				editor.commit();
				linApply.setVisibility(View.GONE);
				linService.setVisibility(View.GONE);
				break;
			}
		}
	};

	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			intent = new Intent(getActivity(), LearnWebHtmlActivity.class);
			// position indexes list_need directly, which matches the rows because the adapter was
			// built over this list and items are only appended to it.
			Info info = list_need.get(position);
			String id_need = info.getId();
			intent.putExtra("id", id_need);
			startActivity(intent);
		}
	};
	AdapterView.OnItemClickListener clickListener2 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			intent = new Intent(getActivity(), LearnWebHtmlActivity.class);
			// Same lookup as the need list, but over list_supply.
			Info info = list_supply.get(position);
			String id_supply = info.getId();
			intent.putExtra("id", id_supply);
			Log.i("id", "************" + id_supply);
			startActivity(intent);
		}
	};

	// 提示登录dialog
	private void showMessageDialog() {
		// The login prompt is an activity, started by intent rather than shown as a dialog object.
		Intent intent = new Intent(getActivity(), CustomDialog.class);
		startActivity(intent);
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only a non-null fix whose error code is 0 is used; other fixes leave the stored location
		// and the button text unchanged.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			province = amapLocation.getProvince();
			Log.i("province", "*****" + province);
			city = amapLocation.getCity();
			district = amapLocation.getDistrict();
			serviceLocation.setText(city);
			// Longitude and latitude are boxed Doubles, so the string concatenation below stores
			// decimal text, for example 116.4 becomes "116.4".
			Double lon = amapLocation.getLongitude();
			Double lat = amapLocation.getLatitude();

			SharedPreferences preferences = getActivity().getSharedPreferences(
					"loginname", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// The district is stored under the key "area", next to "province", "city", "lon" and
			// "lat".
			editor.putString("province", province);
			editor.putString("city", city);
			editor.putString("area", district);
			editor.putString("lon", lon + "");
			editor.putString("lat", lat + "");
			editor.commit();
		}
	}

	/**
	 * These four callbacks come from the platform LocationListener that AMapLocationListener
	 * extends; they stay empty because only AMap fixes are handled.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Requests page 1 with a limit of 6 for type_id "41". Status "1" appends each item to
	 * list_need, refreshes the adapter and then calls getSupply; "-1" does nothing; "0" clears the
	 * login keys, including name, avatar and user type, and opens the login prompt; bad JSON shows
	 * a data error toast.
	 */
	private void getNeed() {
		HttpUtils http = new HttpUtils();
		String getUrl = DBConfig.NEEDSUPPLY_LIST;
		RequestParams params = new RequestParams();
		params.addBodyParameter("limit", "6");
		params.addBodyParameter("page", "1");
		params.addBodyParameter("type_id", "41");
		http.send(HttpRequest.HttpMethod.POST, getUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (getActivity() == null) {
							return;
						}
						JSONObject obj;
						try {
							obj = new JSONObject(responseInfo.result);
							if (obj.getString("status").equals("1")) {
								// data and list are read as strings and parsed again, so either a
								// nested value or one sent as JSON text is accepted.
								JSONObject oobj = new JSONObject(obj
										.getString("data"));
								JSONArray jsonarray = new JSONArray(oobj
										.getString("list"));
								for (int index = 0; index < jsonarray.length(); index++) {
									Info info = new Info();
									JSONObject object = jsonarray
											.getJSONObject(index);
									// optString turns a missing id, title or create_dt into an
									// empty string, so one incomplete item does not abort the
									// whole list.
									String id = object.optString("id");
									String title = object.optString("title");
									String time = object.optString("create_dt");
									info.setId(id);
									info.setNeedTitle(title);
									info.setNeedTime(time);

									list_need.add(info);
								}
								// The adapter is notified only after every item is added, so the
								// list redraws once.
								needAdapter.notifyDataSetChanged();
								// Starting the supply request here means a failed or non-"1" need
								// answer leaves the supply preview empty.
								getSupply();
							} else if (obj.getString("status").equals("-1")) {

							} else if (obj.getString("status").equals("0")) {
								Toast.makeText(getActivity(), "登录过期！",
										Toast.LENGTH_SHORT).show();
								SharedPreferences sp = getActivity()
										.getSharedPreferences("loginname",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("uid", "");
								editor.putString("logid", "-1");
								editor.putString("token", "");
								editor.putString("username", "");
								editor.putString("user_header_pic", "");
								editor.putString("user_type", "");
								editor.commit();
								Intent intent = new Intent(getActivity(),
										CustomDialog.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "数据异常！",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), "网络错误！",
								Toast.LENGTH_LONG).show();

					}
				});

	}

	/**
	 * Mirrors getNeed with type_id "42", filling list_supply; it starts no further request.
	 */
	private void getSupply() {
		HttpUtils http = new HttpUtils();
		String getUrl = DBConfig.NEEDSUPPLY_LIST;
		RequestParams params = new RequestParams();
		params.addBodyParameter("limit", "6");
		params.addBodyParameter("page", "1");
		params.addBodyParameter("type_id", "42");
		http.send(HttpRequest.HttpMethod.POST, getUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (getActivity() == null) {
							return;
						}
						JSONObject obj;
						try {
							obj = new JSONObject(responseInfo.result);
							if (obj.getString("status").equals("1")) {
								JSONObject oobj = new JSONObject(obj
										.getString("data"));
								JSONArray jsonarray = new JSONArray(oobj
										.getString("list"));
								for (int index = 0; index < jsonarray.length(); index++) {
									Info info = new Info();
									JSONObject object = jsonarray
											.getJSONObject(index);
									String id = object.optString("id");
									String title = object.optString("title");
									String time = object.optString("create_dt");
									info.setId(id);
									info.setNeedTitle(title);
									info.setNeedTime(time);

									list_supply.add(info);
								}
								// The supply adapter redraws once after all items are appended.
								supplyAdapter.notifyDataSetChanged();
							} else if (obj.getString("status").equals("-1")) {

							} else if (obj.getString("status").equals("0")) {
								Toast.makeText(getActivity(), "登录过期！",
										Toast.LENGTH_SHORT).show();
								SharedPreferences sp = getActivity()
										.getSharedPreferences("loginname",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("uid", "");
								editor.putString("logid", "-1");
								editor.putString("token", "");
								editor.putString("username", "");
								editor.putString("user_header_pic", "");
								editor.putString("user_type", "");
								editor.commit();
								Intent intent = new Intent(getActivity(),
										CustomDialog.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "数据异常！",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), "网络错误！",
								Toast.LENGTH_LONG).show();

					}
				});

	}

}

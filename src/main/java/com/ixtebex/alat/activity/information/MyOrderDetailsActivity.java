/*
 * Shows one order's details, fetched from the server using the id passed in the launching Intent,
 * and lets the user cancel that order after a confirmation dialog. onCreate binds the views in
 * init and then calls getdata. getdata's POST callback fills the header TextViews and replaces the
 * list adapter with the order's goods. Both server calls read uid and token from the "loginname"
 * preferences. When the server answers with status "0", they wipe the stored login fields and
 * start CustomDialog. The payment helpers build a quoted key=value order string, sign it with
 * SignUtils and run PayTask on a worker thread, whose result comes back through mHandler; the pay
 * button itself only shows a toast.
 */
package com.ixtebex.alat.activity.information;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.adapter.OrderChildAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.info.OrderChildInfo;
import com.ixtebex.alat.json.MyOrderListJson;
import com.ixtebex.alat.sdk.pay.PayResult;
import com.ixtebex.alat.sdk.pay.SignUtils;
import com.ixtebex.alat.view.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetailsActivity extends Activity {

	/**
	 * Order id from the "id" extra. It is posted as "id" by getdata and as "order_id" by
	 * cancelOrder.
	 */
	String id;
	String score;
	String status;
	String time;
	String amount;
	String fee;
	String expressname;
	String ordership;
	private List<OrderChildInfo> list;
	private OrderChildAdapter adapter;
	TextView orderId;
	TextView orderTime;
	TextView orderAmount;
	TextView orderFee;
	TextView orderExperessname;
	TextView orderShip;
	TextView orderStatus;
	int position;
	ListView listView;
	private String username;
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			String data = (String) msg.obj;
			list = new ArrayList<OrderChildInfo>();
			if (adapter == null) {
				adapter = new OrderChildAdapter(
						MyOrderDetailsActivity.this, list);
				listView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			MyOrderListJson.orderDetailsListRead(data, list,position);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details_activity);
		// getdata posts this value, so it has to be read before the call two lines below.
		id = getIntent().getStringExtra("id");
		
		// init must run before getdata, because the response callback writes straight into the
		// TextViews and the ListView that init looks up.
		init();
		getdata();
	}

	private void init() {
		orderId = (TextView) findViewById(R.id.order_details_id);
		orderTime = (TextView) findViewById(R.id.order_details_time);
		orderAmount = (TextView) findViewById(R.id.order_details_price);
		orderFee = (TextView) findViewById(R.id.order_details_fee);
		orderExperessname = (TextView) findViewById(R.id.order_details_express);
		orderShip = (TextView) findViewById(R.id.order_details_ordership);
		orderStatus = (TextView) findViewById(R.id.order_details_status);
		listView = (ListView) findViewById(R.id.order_details_list);
	}

	/**
	 * Dispatches clicks by view id. The buy button shows a toast instead of calling pay(). The
	 * cancel button only opens the confirmation dialog; no request is sent until the user confirms
	 * there.
	 */
	public void btnClick(View view) {
		switch (view.getId()) {
		case R.id.order_details_back:
			finish();
			break;
		case R.id.buy_order_btn:
			Toast.makeText(getApplicationContext(), "暂不提供支付功能！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.buy_order_cancel:
			comfrim_cancelOrder();
			break;

		default:
			break;
		}
	}

	// 商户PID
	public static final String PARTNER = "";
	// 商户收款账号
	public static final String SELLER = "";
	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "";
	// 支付宝公钥
	public static final String RSA_PUBLIC = "";
	/**
	 * These msg.what values tell mHandler which worker-thread result it has received: a pay result
	 * string or an account-check Boolean.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Created during construction on the main thread, so the no-argument Handler posts to the main
	 * looper and the toasts below run on the UI thread, not on the pay or check threads.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the raw string that PayTask.pay returned on the worker thread.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(MyOrderDetailsActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(MyOrderDetailsActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值判断为支付失败
						Toast.makeText(MyOrderDetailsActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// msg.obj is the Boolean from checkAccountIfExist, turned into text by the string
				// concatenation.
				Toast.makeText(MyOrderDetailsActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Builds a fixed test order for 0.01 and signs the unencoded order string. Only the signature
	 * is URL-encoded, and the final payload is orderInfo + &sign="<encoded>"& + sign_type="RSA".
	 * UTF-8 is a charset every Java runtime supports, so the catch block does not fire in
	 * practice.
	 */
	public void pay() {
		String orderInfo = getOrderInfo("测试的商品", "该测试商品的详细描述", "0.01");
		String sign = sign(orderInfo);
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();
		// A final copy is needed so the anonymous Runnable can capture the payload.
		final String payInfo2 = payInfo;
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// PayTask.pay returns its result synchronously, so it runs on this separate
				// thread. The result is handed to mHandler rather than touching any view from
				// here.
				PayTask alipay = new PayTask(MyOrderDetailsActivity.this);
				String result = alipay.pay(payInfo2);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
/**
 * Same worker-thread pattern as pay(); the Boolean answer arrives in mHandler under
 * SDK_CHECK_FLAG.
 */
public void check(View v) {
		
		Runnable checkRunnable = new Runnable() {
			
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(MyOrderDetailsActivity.this);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();
				
				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};
		
		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();
		
	}
/**
 * Runs on the calling thread and shows the version string that PayTask reports.
 */
public void getSDKVersion() {
	PayTask payTask = new PayTask(this);
	String version = payTask.getVersion();
	Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
}
	/**
	 * 创建订单信息
	 * 
	 */
	public String getOrderInfo(String subject, String body, String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm"
				+ "\"";
		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// 设置未付款交易的超时时间：30分钟
		orderInfo += "&it_b_pay=\"30m\"";
		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		// Every value is wrapped in double quotes and joined with &. pay() signs exactly this
		// string and then appends the signature after it, so field order and quoting are part of
		// what gets signed.
		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 获取外部订单号
	 * 
	 */
	public String getOutTradeNo() {
		// Produces a ten-character month-day-hour-minute-second stamp followed by the random
		// number, then keeps the first 15 characters. For a random value of 123456789, only 12345
		// survives after the stamp. A negative random value contributes a leading minus sign.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * 
	 * 签名字符串
	 * 
	 */
	public String sign(String content) {
		// Signs with the PKCS8 private key constant declared above.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * 获取签名方式
	 * 
	 */
	public String getSignType() {
		// Returns the trailing parameter in the same quoted form as the fields built in
		// getOrderInfo.
		return "sign_type=" + "\"" + "RSA" + "\"";
	}

	// 获取订单详情
	private void getdata() {

		// A missing uid or token defaults to an empty string, and the request is still sent with
		// that value.
		SharedPreferences preferences = getSharedPreferences("loginname", MODE_PRIVATE);
		String token = preferences.getString("token", "");
		String uid = preferences.getString("uid", "");

		HttpUtils http = new HttpUtils();
		String getUrl = DBConfig.ORDER_DETAIL;
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token", token);
		// send returns at once; the order's details arrive only through the callback methods
		// below.
		http.send(HttpRequest.HttpMethod.POST, getUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							if (obj.getString("status").equals("1")) {
								// The "data" member is read as a string and parsed into a second
								// JSONObject holding the order fields.
								JSONObject oobj = new JSONObject(obj
										.getString("data"));
								orderId.setText("订单编号："
										+ oobj.getString("no"));
								orderTime.setText("创建日期："
										+ oobj.getString("create_dt"));
								orderAmount.setText("订单金额："
										+ oobj.getString("amount"));
								orderFee.setText("配送费用："
										+ oobj.getString("express_fee"));
								orderExperessname.setText("配送方式："
										+ oobj.getString("express_name"));
								// Maps the order's numeric status code to a label; for example
								// "30" shows as shipped and awaiting receipt. Any code outside the
								// ten listed falls through to the abnormal-status label.
								String str=oobj.getString("status");
								if("10".equals(str)){
									orderStatus.setText("订单状态：待付款");
								}
								else if("20".equals(str)){
									orderStatus.setText("订单状态：待发货、已经付款（未处理）");
								}
								else if("21".equals(str)){
									orderStatus.setText("订单状态：正在处理");
								}
								else if("30".equals(str)){
									orderStatus.setText("订单状态：待收货(已发货)");
								}
								else if("31".equals(str)){
									orderStatus.setText("订单状态：已收货（废除）");
								}
								else if("40".equals(str)){
									orderStatus.setText("订单状态：待评价、已收货（完成订单）");
								}
								else if("41".equals(str)){
									orderStatus.setText("订单状态：完成订单（废除）");
								}
								else if("50".equals(str)){
									orderStatus.setText("订单状态：退款中");
								}
								else if("51".equals(str)){
									orderStatus.setText("订单状态：退款成功");
								}
								else if("60".equals(str)){
									orderStatus.setText("订单状态：无效订单");
								}
								else {
									orderStatus.setText("订单状态：状态异常");
								}
								// getString throws if any of the three contact fields is missing.
								// In that case the catch block runs, the views already filled
								// above keep their new text, and the goods list is left unchanged.
								orderShip.setText("配送信息："
										+ oobj.getString("mod_addr") + " 联系人："
										+ oobj.getString("mod_name") + " 联系方式："
										+ oobj.getString("mod_phone"));
								// The goods list is also parsed from a string. Inside the loop
								// each item uses optString, so a missing item field becomes an
								// empty string instead of aborting the whole response.
								JSONArray jsonarray = new JSONArray(oobj
										.getString("shoplist"));
								List<OrderChildInfo> childList=new ArrayList<OrderChildInfo>();
								for (int i = 0; i < jsonarray.length(); i++) {
									
							
									OrderChildInfo childInfo=new OrderChildInfo();
									JSONObject objects = jsonarray
											.getJSONObject(i);
									String img = objects.optString("pics");
									String name = objects.optString("name");
									String number = objects
											.optString("goods_count");
									String price = objects
											.optString("goods_price");
									childInfo.setOrderChildImg(img);
									childInfo.setOrderChildName(name);
									childInfo.setOrderChildCount(number);
									childInfo.setOrderChildPrice(price);
									childList.add(childInfo);
								}
								// A new adapter is built for every successful response, so the
								// ListView shows exactly this response's goods. An empty shoplist
								// leaves the list empty.
								adapter=new OrderChildAdapter(MyOrderDetailsActivity.this, childList);
								listView.setAdapter(adapter);
 							} else if (obj.getString("status").equals("-1")) {
								Toast.makeText(MyOrderDetailsActivity.this,
										obj.getString("info"), Toast.LENGTH_SHORT)
										.show();
							} else if (obj.getString("status").equals("0")) {
								// On an expired login, the stored session is cleared so later
								// requests send empty credentials. commit writes it synchronously
								// before CustomDialog is started as an activity.
								Toast.makeText(MyOrderDetailsActivity.this,
										"登录过期！", Toast.LENGTH_SHORT).show();
								// 登录状态错误
								SharedPreferences sp = getSharedPreferences(
										"loginname", MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("uid", "");
								editor.putString("logid", "-1");
								editor.putString("token", "");
								editor.putString("username", "");
								editor.putString("user_header_pic", "");
								editor.putString("user_type", "");
								editor.commit();
								Intent intent = new Intent(
										MyOrderDetailsActivity.this,
										CustomDialog.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							// Covers a non-JSON body as well as any missing required member read
							// with getString or getJSONObject.
							e.printStackTrace();
							Toast.makeText(MyOrderDetailsActivity.this, "数据异常！",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MyOrderDetailsActivity.this, "网络错误！",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	@Override
	public void onPause() {
		// Page statistics are paused before super.onPause and resumed after super.onResume, so
		// each visible period is bracketed.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	/**
	 * 取消订单时的确认框.
	 */
	private void comfrim_cancelOrder() {

		View view = LayoutInflater.from(this).inflate(
				R.layout.confirm_cancel_order, null);
		// show is called before setContentView because an AlertDialog installs its own content
		// when first shown, which would replace a view set earlier.
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(view);
		view.findViewById(R.id.over_bt_true).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The request is only started here; the dialog closes at once without
						// waiting for the server's answer.
						cancelOrder();
						dialog.cancel();
					}
				});
		view.findViewById(R.id.over_bt_cancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
				});
	}

	/**
	 * 取消订单
	 */
	public void cancelOrder() {
		SharedPreferences spread = getSharedPreferences("loginname", MODE_PRIVATE);
		String uid = spread.getString("uid", "");
		String token = spread.getString("token", "");
		@SuppressWarnings("unused")
		RequestParams mparams = new RequestParams();
		RequestParams mparams2 = new RequestParams();
		// The cancel endpoint takes the order id under "order_id", unlike the "id" key used by
		// getdata.
		mparams2.addBodyParameter("order_id", id);
		mparams2.addBodyParameter("uid", uid);
		mparams2.addBodyParameter("token", token);
		Log.i("OrderDetails", id+","+uid);
		HttpUtils http = new HttpUtils();
		String url = DBConfig.CANCEL_ORDER;
		http.send(HttpRequest.HttpMethod.POST, url, mparams2,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("OrderDetails", responseInfo.result.toString());
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							// On success the server's message is shown and the activity finishes,
							// returning the user to the previous screen.
							if (obj.getString("status").equals("1")) {
								Toast.makeText(MyOrderDetailsActivity.this, obj.getString("info"), Toast.LENGTH_SHORT)
										.show();
								MyOrderDetailsActivity.this.finish();
							} else if (obj.getString("status").equals("-1")) {
								Toast.makeText(MyOrderDetailsActivity.this, obj.getString("info"), Toast.LENGTH_SHORT)
										.show();
							} else if (obj.getString("status").equals("0")) {
								Toast.makeText(MyOrderDetailsActivity.this,
										"登录过期！", Toast.LENGTH_SHORT).show();
								// 登录状态错误
								SharedPreferences sp = getSharedPreferences(
										"loginname", MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("uid", "");
								editor.putString("logid", "-1");
								editor.putString("token", "");
								editor.commit();
								Intent intent = new Intent(
										MyOrderDetailsActivity.this,
										CustomDialog.class);
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(MyOrderDetailsActivity.this, "数据异常！",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Transport failures only show a toast; the dialog is already closed and
						// nothing is retried.
						Toast.makeText(MyOrderDetailsActivity.this, "网络错误",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
				});
	}
}

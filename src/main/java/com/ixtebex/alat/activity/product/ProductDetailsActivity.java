/*
 * Shows one product, chosen by the "id" intent extra, and lets the user pick a quantity and start
 * an order. onCreate reads uid and token from the "loginname" preferences, wires the views in init
 * and calls getData. getData posts to DBConfig.GOODS_DETAIL and fills the views, imgUrl and kilo
 * from the reply. The quantity is held both in num and in the edt field: the plus and minus
 * buttons change num and write it back, and the text watcher parses typed text into num. btnClick
 * builds the order bundle from the field and the loaded price, or opens CustomDialog when no uid
 * is saved.
 */
package com.ixtebex.alat.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.database.DBHelper;
import com.ixtebex.alat.database.DBOperator;
import com.ixtebex.alat.utils.URLImageParser;
import com.ixtebex.alat.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 商品详情
 * 
 *
 */
public class ProductDetailsActivity extends Activity {

	private ImageView productImg;
	private TextView productName;
	private TextView productPrice;
	private TextView productPriceNow;
	private TextView productScore;
	private TextView productSales;
	private TextView productcount;
	private TextView productIntor;
	private SQLiteDatabase db;
	private DBHelper helper;
	private DBOperator operator;
	private Button bt01,bt02;
	private EditText edt;
	/**
	 * Quantity mirrored from edt. It starts at 0, and the watcher and the buttons never store a
	 * negative value in it.
	 */
	int num=0;
	/**
	 * id comes from the launching intent. getData sets imgUrl to the full address of the first
	 * picture, and that address is passed on to the order screen.
	 */
	private String id,imgUrl;
	/**
	 * Weight of one item, taken from the reply's kilo field and passed to the order screen.
	 */
	private double kilo;
	/**
	 * Read once in onCreate. btnClick uses uid to decide whether the user is logged in.
	 */
	private String uid = "";
	private String token = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_details_activity);

		SharedPreferences preferences = getSharedPreferences("loginname",
				MODE_PRIVATE);
		token = preferences.getString("token", "");
		uid = preferences.getString("uid", "");
		id = getIntent().getStringExtra("id");
		init();
		getData();

	}

	private void init() {
		productImg = (ImageView) findViewById(R.id.product_img);
		productName = (TextView) findViewById(R.id.product_name);
		productPrice = (TextView) findViewById(R.id.product_price);
		// Draws the market price struck through, beside the current price.
		productPrice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);
		productPriceNow = (TextView) findViewById(R.id.product_pricenow);
		productScore = (TextView) findViewById(R.id.product_score);
		productSales = (TextView) findViewById(R.id.product_sales);
		productcount = (TextView) findViewById(R.id.product_stock);
		productIntor = (TextView) findViewById(R.id.product_intro);
		
		bt01=(Button) findViewById(R.id.addbt);
		bt02=(Button) findViewById(R.id.subbt);
		edt=(EditText) findViewById(R.id.edt);
		// Both buttons share one listener class, which reads these tags to know which way to step.
		bt01.setTag("+");
		bt02.setTag("-");
		// Gives the quantity field a numeric keyboard.
		edt.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		
		setViewListener();

	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.product_details_back:
			this.finish();
			break;
		case R.id.product_buy:
			if (!"".equals(uid)) {
				Intent intent = new Intent(this,
						ProductOrderCreateActivity.class);
				Bundle bundle = new Bundle();
				String counts=edt.getText().toString();
				String prices = productPriceNow.getText().toString();
				// Until the details have loaded there is no price, and nothing to buy.
				if ("".equals(prices)) {
					break;
				}
				String name = productName.getText().toString();
				// Total price is count times unit price. For example, 3 × 12.5 gives 37.5, which
				// is passed as a float. The count itself is passed as the typed string; an empty
				// field counts as 0.
				int count="".equals(counts)?0:Integer.parseInt(counts);
				float p=Float.parseFloat(prices);
				float price=count*p;
				bundle.putString("name", name);
				bundle.putString("id", id);
				bundle.putString("url", imgUrl);
				bundle.putDouble("kilo", kilo);
				// The count is passed as typed, so text such as 03 reaches the order screen
				// unchanged, while the total uses its parsed value 3.
				bundle.putString("count", counts);
				bundle.putFloat("price",price);
				intent.putExtras(bundle);
				// The bundle is filled first, but a count of 0 stops the order screen from opening.
				if(count==0){
					Toast.makeText(getApplicationContext(), "数量不能为0", Toast.LENGTH_SHORT).show();
				}else{
					startActivity(intent);
				}
			} else {
				showMessageDialog();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showMessageDialog() {
		Intent i = new Intent(this, CustomDialog.class);
		startActivity(i);
	}
	  private void setViewListener() {
	        bt01.setOnClickListener(new OnButtonClickListener());
	        bt02.setOnClickListener(new OnButtonClickListener());
	        edt.addTextChangedListener(new OnTextChangeListener());
	    }
	  class OnTextChangeListener implements TextWatcher {

	        @Override
	        public void afterTextChanged(Editable s) {
	            // Keeps num in step with the field. Empty text sets num to 0, and a valid number
	            // moves the cursor to the end. A number too long for an int is refused: the field
	            // goes back to num.
	            String numString = s.toString();
	            if (numString != null && !numString.equals("")) {
	                int numInt;
	                try {
	                    numInt = Integer.parseInt(numString);
	                } catch (NumberFormatException e) {
	                    // setText runs this watcher again with the old value, which parses cleanly
	                    // and leaves num as it was.
	                    edt.setText(String.valueOf(num));
	                    return;
	                }
	                if (numInt < 0) {
	                    Toast.makeText(ProductDetailsActivity.this, "请输入一个大于0的数字", Toast.LENGTH_SHORT).show();
	                } else {
	                    edt.setSelection(edt.getText().toString().length());
	                    num = numInt;
	                }
	            } else {
	               num=0;
	            }
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        }

	    }
	  class OnButtonClickListener implements View.OnClickListener {

	        public void onClick(View view) {
	            String numString =edt.getText().toString();
	            if (numString != null && !numString.equals("")) {
	                if (view.getTag().equals("-")) {
	                    // Minus decrements first and undoes the step if num would go negative. For
	                    // example, num 0 becomes -1, is put back to 0, and a toast is shown.
	                    if (--num < 0) {
	                        num++;
	                        Toast.makeText(ProductDetailsActivity.this, "请输入一个大于0的数字", Toast.LENGTH_SHORT).show();
	                    } else {
	                        // Writing the field runs OnTextChangeListener, which parses the same
	                        // value back into num.
	                        edt.setText(String.valueOf(num));
	                    }
	                } else if (view.getTag().equals("+")) {
	                    // Plus undoes the step only when num wraps past Integer.MAX_VALUE into a
	                    // negative value.
	                    if (++num < 0) {
	                        num--;
	                        Toast.makeText(ProductDetailsActivity.this, "请输入一个大于0的数字", Toast.LENGTH_SHORT).show();
	                    } else {
	                        edt.setText(String.valueOf(num));
	                    }
	                }
	            } else {
	            	// An empty field is not stepped: either button resets both the field and num
	            	// to 0.
	            	num=0;
	                edt.setText("0");
	            }
	        }
	    }
	/***
	 * 获取商品详情
	 **/
	private void getData() {
		HttpUtils http = new HttpUtils();
		// uid and token are read again into locals that shadow the fields, so the request uses the
		// values stored at this moment.
		SharedPreferences spread = getSharedPreferences("loginname", MODE_PRIVATE);
		String uid = spread.getString("uid", "");
		String token = spread.getString("token", "");
		String getUrl = DBConfig.GOODS_DETAIL;
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("id", id);
		Log.i("ProductDetails", uid + ">>>>>" + id + ">>>>>" + getUrl);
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
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							if (obj.getString("status").equals("1")) {
								JSONObject object = new JSONObject(obj
										.getString("data"));
								String name = object.optString("name");
								String price = object.optString("market_price");
								String priceNow = object.optString("now_price");
								String score = object.optString("jifen");
								imgUrl = object.optString("pics");
								String intro = object.optString("intro");
								// The weight of one item goes to the order screen. A missing "kilo"
								// key throws here, which skips all the display code and shows the
								// data-error toast.
								kilo = object.getDouble("kilo");
								String count = object.getString("count");

								// pics holds ';'-separated image paths. Only the first is shown,
								// prefixed with the shop's host, and kept in imgUrl for the order
								// screen. A value made only of ';' splits to an empty array and
								// leaves imgUrl as the raw string.
								String[] s = imgUrl.split(";");
								String sImg = "";
								if (s.length > 0) {
									sImg = "http://shop.example" + s[0];
									imgUrl = sImg;
									BitmapUtils bitmapUtils = new BitmapUtils(ProductDetailsActivity.this);
									bitmapUtils.display(productImg, sImg);
								}
								
								productName.setText(name);
								productPrice.setText(price);
								productPriceNow.setText(priceNow);
								productScore.setText(score);
								productcount.setText(count);
								// A missing, empty or literal "null" intro appends a no-intro note
								// to the label's existing text. Any other intro is rendered as
								// HTML.
								if("".equals(intro) || intro==null || "null".equals(intro)){
									productIntor.setText(productIntor.getText().toString()+ "暂无简介" );
								}else{
									String s2 = "简介：" + intro;
									// Relative image src paths in the intro are made absolute so
									// URLImageParser can load them into the TextView.
									s2 = s2.replaceAll("src=\"", "src=\"http://shop.example");
									URLImageParser urlimg = new URLImageParser(productIntor, ProductDetailsActivity.this);
									productIntor.setText(Html.fromHtml(s2, urlimg, null));
								}
							} else if (obj.getString("status").equals("-1")) {
								Toast.makeText(ProductDetailsActivity.this,
										obj.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else if (obj.getString("status").equals("0")) {
								// Status 0 means the login has expired. The saved login is
								// cleared, including name, avatar and user type, and CustomDialog
								// opens so the user can log in again.
								Toast.makeText(ProductDetailsActivity.this,
										"登录过期！", Toast.LENGTH_SHORT).show();
								SharedPreferences sp = getSharedPreferences(
										"loginname", MODE_PRIVATE);
								SharedPreferences.Editor et = sp.edit();
								et.putString("uid", "");
								et.putString("logid", "-1");
								et.putString("token", "");
								et.putString("username", "");
								et.putString("user_header_pic", "");
								et.putString("user_type", "");
								et.commit();
								Intent intent = new Intent(ProductDetailsActivity.this, CustomDialog.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse error, including a missing kilo or count, leaves the price
							// blank, so the buy button does nothing.
							Toast.makeText(ProductDetailsActivity.this, "数据异常！", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure the views stay empty and buying stays blocked by
						// the blank price.
						Toast.makeText(ProductDetailsActivity.this, 
								"网络错误！", Toast.LENGTH_LONG).show();
					}
				});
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

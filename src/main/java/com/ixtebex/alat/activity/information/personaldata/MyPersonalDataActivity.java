/*
 * Shows the logged-in user's profile and saved consignee addresses, and lets the user replace the
 * avatar. Each onResume clears the address list and calls getUserInfo, whose response handler
 * fills the profile views and then calls getOrderAddr, which refills the list behind the
 * ConsigneeAdapter and dismisses the progress dialog opened in onCreate. Tapping the avatar opens
 * a chooser that starts the camera (request 1) or the gallery (request 2). onActivityResult
 * decodes and downsamples the image, dealBitmap shrinks it further, and commitInfo uploads it and
 * on success runs getUserInfo again. Every request reads uid and token from the "loginname"
 * preferences, and a status of "0" in any response wipes the stored session and opens
 * CustomDialog.
 */
package com.ixtebex.alat.activity.information.personaldata;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.ixtebex.alat.adapter.ConsigneeAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.utils.Base64Coder;
import com.ixtebex.alat.utils.ZoomBitmap;
import com.ixtebex.alat.view.CustomDialog;
import com.ixtebex.alat.view.CustomListView;
import com.ixtebex.alat.view.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPersonalDataActivity extends Activity {
	private RoundImageView icon;
	private CustomListView customListView;
	private Button modification_data;
	private Button modification_address;
	private ConsigneeAdapter adapter;
	/**
	 * Same instance handed to the adapter in onCreate, so it is only cleared and refilled in place
	 * and the adapter always sees the current contents; item clicks index into it by position.
	 */
	private List<Info> list;
	private Bundle bundle;
	private Intent intent;
	private ImageButton img;
	private TextView user_name, user_number, user_Email, user_site,user_sex;
	private Context mCon;
	private String username;
	private TextView user_level,user_active;
	private String email,phone,header_pic,url;
	/**
	 * Both fields are overwritten from the "loginname" preferences at the start of each request
	 * method before being sent.
	 */
	private String uid = "";
	private String token = "";
	/**
	 * Directory name under the external storage root where camera shots are written.
	 */
	String localTempImgDir = "nongk";
	/**
	 * Set when the camera is launched and read back by request 1 in onActivityResult to rebuild
	 * the photo's path, so the two must see the same value.
	 */
	String localTempImgFileName = "";
	/**
	 * Holds the decoded, size-limited avatar between onActivityResult and commitInfo, which
	 * compresses it for upload.
	 */
	Bitmap upbitmap = null;

	private static int MYPERSONALDATA = 4;
	private static int MYPERSONALADDRESS = 5;
	/**
	 * Opened in onCreate and cancelled only in the success handler of getOrderAddr; getphoto
	 * declares its own local dialog that shadows this field.
	 */
	ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_personal_data_activity);
		mCon = this;
		init();
		username = getSharedPreferences("loginname", MODE_PRIVATE).getString("userName",
				null);
		list = new ArrayList<Info>();
		adapter = new ConsigneeAdapter(this, list);
		customListView.setAdapter(adapter);
		// The progress dialog stays up until the request chain started in onResume reaches the
		// address response.
		dialog=new ProgressDialog(this);
		dialog.show();
	}

	public void init() {
		img = (ImageButton) findViewById(R.id.btn_return);
		icon = (RoundImageView) findViewById(R.id.info_icon);
		user_level=(TextView) findViewById(R.id.user_level);
		user_active=(TextView) findViewById(R.id.user_active);
		user_name = (TextView) findViewById(R.id.text_user_name);
		user_number = (TextView) findViewById(R.id.text_user_number);
		user_Email = (TextView) findViewById(R.id.text_user_Email);
		user_site = (TextView) findViewById(R.id.text_user_site);
		user_sex=(TextView) findViewById(R.id.text_user_sex);
		customListView = (CustomListView) findViewById(R.id.consignee_list);
		modification_data = (Button) findViewById(R.id.btn_modification_data);
		modification_address = (Button) findViewById(R.id.btn_modification_address);
		img.setOnClickListener(listener);
		icon.setOnClickListener(listener);
		modification_data.setOnClickListener(listener);
		modification_address.setOnClickListener(listener);
		customListView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Copies every field of the tapped consignee into extras for ModificationConsigneeActivity.
	 * The editor is started without a result, so an edit reaches this list only through the reload
	 * in onResume.
	 */
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			intent=new Intent(MyPersonalDataActivity.this, ModificationConsigneeActivity.class);
			bundle=new Bundle();
			Info info=list.get(position);
			String consigneeName=info.getConsigneeName();
			String consigneeMobile=info.getConsigneemobile();
			String consigneePhone=info.getConsigneePhone();
			String consigneeAddress=info.getConsigneeAddress();
			String ConsigneeProvince=info.getConsigneeProvince();
			String ConsigneeCity=info.getConsigneeCity();
			String ConsigneeRegion=info.getConsigneeRegion();
			String consigneeZip=info.getConsigneeZip();
			String consigneeID=info.getId();
			bundle.putString("consigneeName", consigneeName);
			bundle.putString("consigneeMobile", consigneeMobile);
			bundle.putString("consigneePhone", consigneePhone);
			bundle.putString("consigneeAddress", consigneeAddress);
			bundle.putString("consigneeProvince", ConsigneeProvince);
			bundle.putString("consigneeCity", ConsigneeCity);
			bundle.putString("consigneeRegion", ConsigneeRegion);
			bundle.putString("consigneeZip", consigneeZip);
			bundle.putString("consigneeID", consigneeID);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	View.OnClickListener listener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A fresh bundle per click, so extras from an earlier click never carry over into the
			// next intent.
			bundle=new Bundle();
			switch (v.getId()) {
			case R.id.btn_return:
				MyPersonalDataActivity.this.finish();
				break;
			case R.id.info_icon:
				getphoto();
				break;
			case R.id.btn_modification_data:
				// Prefills the edit screen from what the text views currently show, that is the
				// last loaded profile, not from a new request.
				intent=new Intent(MyPersonalDataActivity.this, ModificationDataActivity.class);
				String nickname=user_name.getText().toString();
				String tel=user_number.getText().toString();
				String email=user_Email.getText().toString();
				String address=user_site.getText().toString();
				String sex=user_sex.getText().toString();
				bundle.putString("nickname", nickname);
				bundle.putString("tel", tel);
				bundle.putString("email", email);
				bundle.putString("address", address);
				bundle.putString("sex", sex);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.btn_modification_address:
				intent=new Intent(MyPersonalDataActivity.this, AddConsigneeAddressActivity.class);
				adapter.notifyDataSetChanged();
				startActivityForResult(intent, MYPERSONALADDRESS);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts token and uid to the address endpoint. On status "1" it parses data.list into Info
	 * objects, reading each key with optString so a missing key becomes an empty string rather
	 * than an exception.
	 */
	private void getOrderAddr() {
		HttpUtils http = new HttpUtils();

		String getUrl = "";
		SharedPreferences spread = getSharedPreferences("loginname", MODE_PRIVATE);
		uid = spread.getString("uid", "");
		token = spread.getString("token", "");
		getUrl = DBConfig.GET_ORDER_ADDR;
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("uid", uid);
		http.send(HttpRequest.HttpMethod.POST, getUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cancelled before parsing, so the progress dialog closes even when the
						// body turns out to be malformed.
						dialog.cancel();
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							if (obj.getString("status").equals("1")) {
								// The "data" value is read as a string and parsed again, which
								// works whether it arrives as a nested object or as JSON text.
								JSONObject oobj = new JSONObject(obj
										.getString("data"));
								JSONArray array = new JSONArray(oobj
										.getString("list"));
								list.clear();
								for (int i = 0; i < array.length(); i++) {
									Info info = new Info();
									JSONObject objects = array.getJSONObject(i);
									String name = objects
											.optString("receive_name");
									String mobile = objects.optString("mobile");
									String phone = objects.optString("phone");
									String province = objects
											.optString("province");
									String city = objects.optString("city");
									String region = objects.optString("region");
									String address = objects.optString("addr");
									String zip = objects.optString("zip");
									String id = objects.optString("id");
									info.setConsigneeName(name);
									info.setConsigneemobile(mobile);
									info.setConsigneePhone(phone);
									info.setConsigneeProvince(province);
									info.setConsigneeCity(city);
									info.setConsigneeRegion(region);
									info.setConsigneeAddress(address);
									info.setConsigneeZip(zip);
									info.setId(id);
									// The list was cleared above, so a second load (after an
									// avatar upload) does not duplicate the entries.
									list.add(info);
								}
								adapter.notifyDataSetChanged();
							} else if (obj.getString("status").equals("-1")) {
								// Status "-1" only shows the server's message and leaves the
								// stored session alone.
								Toast.makeText(MyPersonalDataActivity.this,
										obj.getString("info"), Toast.LENGTH_SHORT).show();
							} else if (obj.getString("status").equals("0")) {
								Toast.makeText(MyPersonalDataActivity.this,
										obj.getString("info"), Toast.LENGTH_SHORT).show();

								// Status "0" clears the stored login fields and sets logid to "-1"
								// before opening CustomDialog, so the next request from this
								// screen sends empty credentials.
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
										MyPersonalDataActivity.this,
										CustomDialog.class);
								startActivity(intent);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(MyPersonalDataActivity.this,
									"数据异常！", Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MyPersonalDataActivity.this, "网络错误！", Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	/**
	 * Posts token plus the same uid as both uid and user_id to fetch the profile. On status "1" it
	 * fills the five text views and resolves the avatar. Whatever the parsing outcome, it then
	 * calls getOrderAddr, which is what loads the address list.
	 */
	private void getUserInfo() {
		HttpUtils http = new HttpUtils();

		String getUrl = "";
		SharedPreferences spread = getSharedPreferences("loginname", MODE_PRIVATE);
		uid = spread.getString("uid", "");
		token = spread.getString("token", "");
		getUrl = DBConfig.USER_DETAIL;
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("user_id", uid);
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
								JSONObject oobj = new JSONObject(obj
										.getString("data"));

								// Each getString throws if its key is absent, which jumps to the
								// catch and leaves the later views unset, though getOrderAddr
								// still runs.
								user_name.setText(oobj.getString("username"));
								user_number.setText(oobj.getString("phone"));
								user_Email.setText(oobj.getString("email"));
								user_site.setText(oobj.getString("tname"));
								user_sex.setText(oobj.getString("sex"));
								String header_pic_url = "";

								String valuestr = oobj.getString("user_header_pic");
								// This exact path counts as no picture, as do an empty value and
								// the text "null"; any of these shows the bundled default image.
								if ("/static/home/upload/user_header/null".equals(valuestr)) {
									header_pic_url = "";
								}
								else{
									header_pic_url = oobj.getString("user_header_pic");
								}


								if ("".equals(header_pic_url)
										|| "null".equals(header_pic_url)
										|| header_pic_url == null) {
									icon.setImageResource(R.drawable.user_img);
								} else {
									SharedPreferences sp = getSharedPreferences("loginname", MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("user_header_pic", header_pic_url);
									editor.commit();

									// With both caches off, each display call downloads the image
									// again, so an avatar replaced under the same path shows its
									// new content.
									BitmapUtils bitmapUtils = new BitmapUtils(
											MyPersonalDataActivity.this);
									bitmapUtils.configMemoryCacheEnabled(false);
									bitmapUtils.configDiskCacheEnabled(false);
									// The stored value is a relative path; a fixed host prefix is
									// prepended to form the download URL.
									bitmapUtils.display(
											icon,
											"http://test.farmapp.example"
													+ header_pic_url);
								}
								// Runs for both avatar branches, so when there is no picture the
								// stored user_header_pic is overwritten with an empty string.
								SharedPreferences.Editor editor = spread.edit();
								editor.putString("username",
										oobj.getString("username"));
								editor.putString("user_header_pic", header_pic_url);
								editor.commit();
							} else if (obj.getString("status").equals("-1")) {
								Toast.makeText(MyPersonalDataActivity.this,
										obj.getString("info"), Toast.LENGTH_SHORT).show();
							} else if (obj.getString("status").equals("0")) {
								Toast.makeText(MyPersonalDataActivity.this,
										obj.getString("info"), Toast.LENGTH_SHORT).show();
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
										MyPersonalDataActivity.this,
										CustomDialog.class);
								startActivity(intent);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(MyPersonalDataActivity.this,
									"数据异常！", Toast.LENGTH_LONG).show();
						}

						// Sits outside the try, so the address request follows any response,
						// parsed or not; only a network failure breaks the chain.
						getOrderAddr();

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MyPersonalDataActivity.this, "网络错误！", Toast.LENGTH_LONG)
								.show();
					}
				});

	}

	// 获取照片

	private void getphoto() {
		// Builds a three-button chooser from select_pop; each button cancels the dialog after
		// acting.
		View view = LayoutInflater.from(this).inflate(R.layout.select_pop,
				null);
		// setContentView comes after show so the inflated layout replaces the content the
		// AlertDialog sets up when it is first shown.
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(view);

		view.findViewById(R.id.select_photo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						// Request code 2 routes the picked image to the gallery branch of
						// onActivityResult.
						startActivityForResult(intent, 2);
						dialog.cancel();
					}
				});

		view.findViewById(R.id.take).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// With storage mounted, the camera writes a full-size file at a known
						// path. Otherwise no output location is given, and the result branch falls
						// back to the thumbnail bitmap in the returned extras.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							try {
								String dirPath = Environment
										.getExternalStorageDirectory()
										+ "/"
										+ localTempImgDir;
								File dir = new File(dirPath);
								if (!dir.exists()) {
									dir.mkdirs();
								}
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// A millisecond-timestamp name keeps successive shots from
								// overwriting each other; the field keeps it for the result
								// handler.
								localTempImgFileName = System
										.currentTimeMillis()
										+ ".jpg";
								File f = new File(dir, localTempImgFileName);
								Uri u = Uri.fromFile(f);
								intent.putExtra("orientation", 0);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
								startActivityForResult(intent, 1);

							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						} else {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intent, 1);
						}
						dialog.cancel();
					}
				});

		view.findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.cancel();
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the camera and 2 is the gallery picker, both
		// started from getphoto. Code 5 from the address button falls through here; that screen's
		// changes show up through onResume.
		if (resultCode == RESULT_OK) {
			Bitmap bitmap;
			switch (requestCode) {

			case 1:
				// The storage check is repeated here and must agree with the one made at capture
				// time, since it decides between reading the file and reading the extras.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A bounds-only pass reads width and height without allocating pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory
							.decodeFile(
									Environment.getExternalStorageDirectory()
											+ "/" + localTempImgDir + "/"
											+ localTempImgFileName, options);

					// If either side exceeds 1280, sampling by 2 halves each dimension: a
					// 4000x3000 shot decodes as 2000x1500, a quarter of the pixels. Smaller images
					// decode at full size.
					if (options.outHeight > 1280 || options.outWidth > 1280) {
						options.inJustDecodeBounds = false;
						options.inSampleSize = 2;
						bitmap = BitmapFactory
								.decodeFile(
										Environment
												.getExternalStorageDirectory()
												+ "/"
												+ localTempImgDir
												+ "/"
												+ localTempImgFileName,
										options);
					} else {
						bitmap = BitmapFactory
								.decodeFile(Environment
										.getExternalStorageDirectory()
										+ "/"
										+ localTempImgDir
										+ "/" + localTempImgFileName);
					}
				} else {
					bitmap = (Bitmap) data.getExtras().get("data");
				}
				// A decoded bitmap is shrunk by dealBitmap and uploaded at once; a failed decode
				// yields null and nothing is sent.
				if (bitmap != null && !bitmap.equals("")) {
					upbitmap = dealBitmap(bitmap);
					commitInfo();
				}
				break;
			case 2:
				// data carries the content URI of the chosen image, which is resolved to a file
				// path for each decode.
				if (data != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(
							getAbsoluteImagePath(data.getData()), options);

					if (options.outHeight > 1280 || options.outWidth > 1280) {
						options.inJustDecodeBounds = false;
						options.inSampleSize = 2;
						bitmap = BitmapFactory.decodeFile(
								getAbsoluteImagePath(data.getData()), options);
					} else {
						bitmap = BitmapFactory.decodeFile(getAbsoluteImagePath(data
								.getData()));
					}

					if (bitmap != null) {
						upbitmap = dealBitmap(bitmap);
						commitInfo();
					}
				}
				break;
			}
		}
	}

	/**
	 * Queries the media provider for the DATA column of the given URI and returns the first row's
	 * value, the image's file path; managedQuery leaves the cursor's lifecycle to the activity.
	 */
	protected String getAbsoluteImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Re-encodes upbitmap as JPEG at quality 60, Base64-encodes it with Base64Coder.encodeLines
	 * and posts it with uid; with no bitmap an empty string is sent. On status "1" it calls
	 * getUserInfo, so the new avatar and the address list are reloaded.
	 */
	public void commitInfo() {
		String simg = "";

		if (upbitmap != null) {
			ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
			upbitmap.compress(Bitmap.CompressFormat.JPEG, 60,
					imageStream);
			byte[] imageBytes = imageStream.toByteArray();
			simg = new String(Base64Coder.encodeLines(imageBytes));
		}

		SharedPreferences spread = getSharedPreferences("loginname", MODE_PRIVATE);
		uid = spread.getString("uid", "");
		token = spread.getString("token", "");

		HttpUtils http = new HttpUtils();
		String url = DBConfig.UPDATE_USER_HEADER_PIC;

		RequestParams params = new RequestParams();
		params.addBodyParameter("user_header_pic", simg);
		params.addBodyParameter("uid", uid);

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					if (obj.getString("status").equals("1")) {
						Toast.makeText(MyPersonalDataActivity.this, "修改头像成功",
								Toast.LENGTH_SHORT).show();
						getUserInfo();
					} else if (obj.getString("status").equals("-1")) {
						Toast.makeText(MyPersonalDataActivity.this,
								obj.getString("info"), Toast.LENGTH_SHORT).show();
					} else if (obj.getString("status").equals("0")) {
						Toast.makeText(MyPersonalDataActivity.this,
								obj.getString("info"), Toast.LENGTH_SHORT).show();
						SharedPreferences sp = getSharedPreferences(
								"loginname", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						// This handler clears only uid, logid and token, leaving the stored
						// username and avatar fields in place, unlike the two request handlers
						// above.
						editor.putString("uid", "");
						editor.putString("logid", "-1");
						editor.putString("token", "");
						editor.commit();
						Intent intent = new Intent(MyPersonalDataActivity.this,
								CustomDialog.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					// Any exception, not just a JSON error, ends here and is reported with the
					// same data-error toast.
					e.printStackTrace();
					Toast.makeText(MyPersonalDataActivity.this, "数据异常！", Toast.LENGTH_SHORT)
							.show();

				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MyPersonalDataActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Measures the bitmap as a quality-100 JPEG and, above 1000 KB, scales both sides by
	 * 1/sqrt(size/1000) so the pixel count drops by size/1000. Example: 2,000,000 bytes is 1953 KB
	 * after integer division, giving a ratio of 1.953 and a sqrt of about 1.3975, so 2000x1500
	 * becomes about 1431x1073. At or below 1000 KB the bitmap is returned unchanged.
	 */
	private Bitmap dealBitmap(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();
		// size in KB
		double mid = b.length / 1024;

		double maxSize = 1000;
		if (mid > maxSize) {

			double i = mid / maxSize;
			bitmap = ZoomBitmap.zoomImage(bitmap, bitmap.getWidth() / Math.sqrt(i),
					bitmap.getHeight() / Math.sqrt(i));

		}
		return bitmap;
	}

	@Override
	public void onPause() {
		// Reports the pause to Baidu's StatService, matching the StatService.onResume call in
		// onResume.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		getUserInfo();
		StatService.onResume(this);
		// The requests below are asynchronous, so this clear runs before getOrderAddr appends
		// anything. The address list is only refilled after the user info response arrives,
		// because getUserInfo chains to getOrderAddr; the adapter is told of the clear at once.
		list.clear();
		adapter.notifyDataSetChanged();
	}

	
	@Override
	protected void onRestart() {
		// Adds nothing beyond the superclass call; reloading is handled in onResume.
		super.onRestart();
		
	}
}

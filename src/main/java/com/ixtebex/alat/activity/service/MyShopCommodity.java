/*
 * Lets a shop owner add a new commodity or edit an existing one, with a name, intro, price and one
 * picture. With mark "update" it fills the form from the intent's extras and loads the first
 * existing picture from the server; any other mark means add. Tapping the picture opens a dialog
 * to pick from the gallery (request 2) or take a photo (request 1). onActivityResult decodes the
 * chosen image, halves it when a side exceeds 1280, shrinks it further in dealBitmap and stores it
 * in the slot named by num. Commit turns each stored bitmap into Base64 JPEG text, adds uid and
 * token from the "loginname" preferences and POSTs to the update or add endpoint.
 * localTempImgFileName and num are kept in the instance state so a camera result still finds its
 * file and slot after the activity is re-created.
 */
package com.ixtebex.alat.activity.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.ixtebex.alat.utils.Base64Coder;
import com.ixtebex.alat.utils.ZoomBitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyShopCommodity extends Activity implements View.OnClickListener {

	private ImageView mImg1, mImg2, mImg3, mImg4, mImg5;
	private EditText mShopName, mShopIntro, mShopPrice;
	private Button mCommit;
	private Intent mIntent;
	/**
	 * "update" selects edit mode; null or any other value means a new commodity is added.
	 */
	private String mark;
	/**
	 * Station id from the intent, sent as station_id only when adding.
	 */
	private String id = "";
	private String shopName = "";
	/**
	 * Id of the product being edited, sent as id only when updating.
	 */
	private String pro_id = "";
	private String name = "";
	private String intro = "";
	private String price = "";
	private String pic1 = "";
	private String pic2 = "";
	private String pic3 = "";
	private String pic4 = "";
	private String pic5 = "";
	/**
	 * Picture slot that the next gallery or camera result fills; onClick only ever sets it to 1.
	 */
	int num = 0;
	/**
	 * Shrunk image waiting to be uploaded; null means no new picture is sent for that slot.
	 */
	Bitmap bitimg1 = null;
	Bitmap bitimg2 = null;
	Bitmap bitimg3 = null;
	Bitmap bitimg4 = null;
	Bitmap bitimg5 = null;
	/**
	 * Folder under the external storage root where the camera writes its photo.
	 */
	String localTempImgDir = "nongk";
	String localTempImgFileName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_shop_add);
		// Views must be bound before the update branch below writes into the text fields.
		initview();
		// Re-created while the camera was in front: the photo's file name and slot come back.
		if (savedInstanceState != null) {
			localTempImgFileName = savedInstanceState.getString("localTempImgFileName");
			num = savedInstanceState.getInt("num");
		}
		mIntent = getIntent();
		mark = mIntent.getStringExtra("mark");
		if ("update".equals(mark)) {
			pro_id = mIntent.getStringExtra("pro_id");
			name = mIntent.getStringExtra("name");
			intro = mIntent.getStringExtra("intro");
			price = mIntent.getStringExtra("price");
			pic1 = mIntent.getStringExtra("pic1");
			pic2 = mIntent.getStringExtra("pic2");
			pic3 = mIntent.getStringExtra("pic3");
			pic4 = mIntent.getStringExtra("pic4");
			pic5 = mIntent.getStringExtra("pic5");
			mShopName.setText(name);
			mShopIntro.setText(intro);
			mShopPrice.setText(price);
			BitmapUtils bitmapUtils = new BitmapUtils(MyShopCommodity.this);
			// The picture path may arrive as null, empty or the text "null"; any of these leaves
			// the image untouched, otherwise the path is appended to the server base address.
			if ((pic1 != null) && (!pic1.equals("")) && (!pic1.equals("null"))) {
				bitmapUtils.display(mImg1, "http://test.example" + pic1);
			}
		}
		// Read in both modes, but only the add request sends them.
		shopName = mIntent.getStringExtra("shopName");
		id = mIntent.getStringExtra("id");
	}

	private void initview() {
		mShopIntro = (EditText) findViewById(R.id.shop_commodity_intro);
		mShopName = (EditText) findViewById(R.id.shop_commodity_name);
		mShopPrice = (EditText) findViewById(R.id.shop_commodity_price);
		mImg1 = (ImageView) findViewById(R.id.shop_commodity_img1);
		mCommit = (Button) findViewById(R.id.shop_commodity_commit);
		mImg1.setOnClickListener(this);
		mCommit.setOnClickListener(this);
	}

	/**
	 * Only the back view is handled; it closes the screen without saving.
	 */
	public void btnClick(View view) {
		switch (view.getId()) {
		case R.id.shop_commodity_back:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_commodity_commit:
			// Values are re-read at commit time, so the user's edits replace whatever update mode
			// prefilled.
			name = mShopName.getText().toString();
			intro = mShopIntro.getText().toString();
			price = mShopPrice.getText().toString();
			// Only the name is required; an empty intro or price is still sent.
			if (name != "" && !"".equals(name)) {
				commitInfo();
			} else {
				Toast.makeText(MyShopCommodity.this, "商品名称为必填", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.shop_commodity_img1:
			num = 1;
			getphoto();
			break;
		}

	}

	private SharedPreferences spread;
	private String uid, token;

	private void commitInfo() {
		String simg1 = "";
		// Base64 strings are collected in slot order and empty slots are skipped, so numbering
		// closes up: if only slots 1 and 3 hold images, they are sent as pic1 and pic2.
		List<String> slist = new ArrayList<String>();
		if (bitimg1 != null) {
			ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
			// JPEG quality 60 shrinks the upload further on top of dealBitmap's resizing.
			bitimg1.compress(Bitmap.CompressFormat.JPEG, 60,
					imageStream);
			byte[] imageBytes = imageStream.toByteArray();
			simg1 = new String(Base64Coder.encodeLines(imageBytes));
			slist.add(simg1);
			simg1 = "";
		}

		if (bitimg2 != null) {
			ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
			bitimg2.compress(Bitmap.CompressFormat.JPEG, 60,
					imageStream);
			byte[] imageBytes = imageStream.toByteArray();
			String simg2 = new String(Base64Coder.encodeLines(imageBytes));
			slist.add(simg2);
		}

		if (bitimg3 != null) {
			ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
			bitimg3.compress(Bitmap.CompressFormat.JPEG, 60,
					imageStream);
			byte[] imageBytes = imageStream.toByteArray();
			String simg3 = new String(Base64Coder.encodeLines(imageBytes));
			slist.add(simg3);
		}

		if (bitimg4 != null) {
			ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
			bitimg4.compress(Bitmap.CompressFormat.JPEG, 60,
					imageStream);
			byte[] imageBytes = imageStream.toByteArray();
			String simg4 = new String(Base64Coder.encodeLines(imageBytes));
			slist.add(simg4);
		}

		if (bitimg5 != null) {
			ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
			bitimg5.compress(Bitmap.CompressFormat.JPEG, 60,
					imageStream);
			byte[] imageBytes = imageStream.toByteArray();
			String simg5 = new String(Base64Coder.encodeLines(imageBytes));
			slist.add(simg5);
		}

		// Credentials are read fresh on every commit and default to empty strings when not stored.
		spread = getSharedPreferences("loginname",
				Activity.MODE_PRIVATE);
		uid = spread.getString("uid", "");
		token = spread.getString("token", "");

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		Log.i("xiaoma",
				simg1
						+ "---------------------------------------------------------------------------------------");
		String url;
		// Update identifies the product by id; add names the station with station_id and
		// station_name instead.
		if ("update".equals(mark)) {
			url = DBConfig.UPDATE_GOOD;
			params.addBodyParameter("token", token);
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("name", name);
			params.addBodyParameter("intro", intro);
			params.addBodyParameter("price", price);
			params.addBodyParameter("id", pro_id);
		} else {
			url = DBConfig.UP_GOOD;
			params.addBodyParameter("token", token);
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("name", name);
			params.addBodyParameter("intro", intro);
			params.addBodyParameter("price", price);
			params.addBodyParameter("station_id", id);
			params.addBodyParameter("station_name", shopName);
		}

		// i runs from 1 to the list size, so list item i-1 becomes field "pic"+i.
		if (slist.size() > 0) {
			for (int i = 1; i < slist.size() + 1; i++)
				params.addBodyParameter("pic" + i, slist.get(i - 1));
		}

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					Log.i("xiaoma", obj.toString());
					// Status "1" means success, but both branches show the server's info text and
					// close the screen, so any reply that parses as JSON ends the activity.
					if (obj.getString("status").equals("1")) {
						Toast.makeText(MyShopCommodity.this,
								obj.getString("info"), Toast.LENGTH_SHORT)
								.show();
						finish();
					} else {
						Toast.makeText(MyShopCommodity.this, obj.getString("info"),
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (Exception e) {
					// A reply that is not JSON or lacks status or info lands here; the form stays
					// open.
					e.printStackTrace();
					Toast.makeText(MyShopCommodity.this, "数据异常！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On a network failure the form keeps its contents so the user can commit again.
				Toast.makeText(MyShopCommodity.this, "网络错误", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Opens a small dialog with three choices: gallery, camera or cancel; each choice closes the
	 * dialog.
	 */
	private void getphoto() {
		View view = LayoutInflater.from(this).inflate(R.layout.select_pop,
				null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(view);
		view.findViewById(R.id.select_photo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_PICK over external images; the result comes back with request
						// code 2 and a content URI.
						Intent intent = new Intent("android.intent.action.PICK",
								null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent, 2);
						dialog.cancel();
					}
				});
		view.findViewById(R.id.take).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 存储卡已挂载时，照片保存到本地临时文件
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						File localTempImgDirPath = new File(
								Environment.getExternalStorageDirectory() + "/"
										+ localTempImgDir);
						// The photo folder is created on first use so the camera can write into
						// it.
						if (!localTempImgDirPath.exists()) {
							localTempImgDirPath.mkdirs();
						}
						Intent intent = new Intent(
								"android.media.action.IMAGE_CAPTURE");
						// Stored in a field (and saved with the instance state) because
						// onActivityResult rebuilds the same path from it. It must be set before
						// the camera starts.
						localTempImgFileName = System.currentTimeMillis()
								+ ".jpg";
						File f = new File(localTempImgDirPath,
								localTempImgFileName);
						Uri u = Uri.fromFile(f);
						intent.putExtra("orientation", 0);
						// With EXTRA_OUTPUT the camera writes the full image to this file;
						// onActivityResult reads it back from the same folder and name.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(intent, 1);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					// Without mounted storage no output file is given, so the camera returns a
					// small image in the "data" extra, which onActivityResult reads.
					Intent intent = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					startActivityForResult(intent, 1);
				}
				dialog.cancel();
			}
		});
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored and the slot keeps its earlier picture.
		if (resultCode == RESULT_OK) {

			Bitmap bitmap = null;

			switch (requestCode) {
			case 1:

				// This storage check must match the one made when the camera was started, because
				// it decides between reading the file and reading the "data" extra.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 当选择的图片大于1280*1280时进行的压缩
					BitmapFactory.Options op = new BitmapFactory.Options();
					// The first decode reads only the size. For example, a 3000x2000 photo has
					// outWidth 3000 > 1280, so it is decoded again with inSampleSize 2 as
					// 1500x1000.
					op.inJustDecodeBounds = true;
					Bitmap bitmap2 = BitmapFactory.decodeFile(
							Environment.getExternalStorageDirectory() + "/"
									+ localTempImgDir + "/"
									+ localTempImgFileName, op);
					if (op.outHeight > 1280 || op.outWidth > 1280) {
						op.inJustDecodeBounds = false;
						// The image is halved only once, so a 4000-wide photo still comes out 2000
						// wide; dealBitmap handles any further shrinking.
						op.inSampleSize = 2;
						bitmap2 = BitmapFactory.decodeFile(
								Environment.getExternalStorageDirectory() + "/"
										+ localTempImgDir + "/"
										+ localTempImgFileName, op);
						bitmap = bitmap2;
					} else {
						bitmap2 = BitmapFactory.decodeFile(
								Environment.getExternalStorageDirectory() + "/"
										+ localTempImgDir + "/"
										+ localTempImgFileName, null);
						bitmap = bitmap2;
					}

				} else {
					Bundle bundle = data.getExtras();
					bitmap = (Bitmap) bundle.get("data");
				}

				if (bitmap != null) {
					if (bitmap != null && !bitmap.equals("")) {
						// Only slot 1 is filled; for any other num the decoded image is not
						// stored.
						if (num == 1) {
							bitimg1 = dealBitmap(bitmap);
							mImg1.setImageBitmap(bitimg1);
						}
					}
				}
				break;
			case 2:
				if (data != null) {
					BitmapFactory.Options op3 = new BitmapFactory.Options();
					op3.inJustDecodeBounds = true;
					// The content URI is turned into a file path through the MediaStore DATA
					// column, so that BitmapFactory can read it by path.
					BitmapFactory.decodeFile(
							getAbsoluteImagePath(data.getData()), op3);
					Bitmap bitmap1 = null;
					if (op3.outHeight > 1280 || op3.outWidth > 1280) {
						op3.inJustDecodeBounds = false;
						op3.inSampleSize = 2;
						bitmap1 = BitmapFactory.decodeFile(
								getAbsoluteImagePath(data.getData()), op3);
					} else {
						bitmap1 = BitmapFactory
								.decodeFile(getAbsoluteImagePath(data.getData()));
					}
					// 图片无法解码时不处理
					if (bitmap1 == null) {
						break;
					}
					if (num == 1) {
						bitimg1 = dealBitmap(bitmap1);
						mImg1.setImageBitmap(bitimg1);
					}
				}
				break;
			}
		}
	}

	/**
	 * Looks up the DATA column for the URI and returns the path in the first row; managedQuery
	 * ties the cursor to the activity's lifecycle.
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
	 * Uses the byte length of a quality-100 JPEG as the image's size. If that is over 1000 KB,
	 * both sides are divided by the square root of the ratio, so the area, and roughly the size,
	 * falls to the limit. For example, 4000 KB gives a ratio of 4, so a 1600x1200 bitmap becomes
	 * 800x600.
	 */
	private Bitmap dealBitmap(Bitmap bitmap) {
		double maxSize = 1000.00;
		// 将bitmap放至数组中，意在获得bitmap的大小（与实际读取的原文件要大）
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();
		// 将字节换成KB
		double mid = b.length / 1024;
		// 判断bitmap占用空间是否大于允许最大空间 如果大于则压缩 小于则不压缩
		if (mid > maxSize) {
			// 获取bitmap大小 是允许最大大小的多少倍
			double i = mid / maxSize;
			// 开始压缩 此处用到平方根 将宽带和高度压缩掉对应的平方根倍
			// （1.保持刻度和高度和原bitmap比率一致，压缩后也达到了最大大小占用空间的大小）
			bitmap = ZoomBitmap.zoomImage(bitmap, bitmap.getWidth() / Math.sqrt(i),
					bitmap.getHeight() / Math.sqrt(i));
		}
		return bitmap;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate so a camera result can be matched to its file and slot after
		// re-creation.
		outState.putString("localTempImgFileName", localTempImgFileName);
		outState.putInt("num", num);
	}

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

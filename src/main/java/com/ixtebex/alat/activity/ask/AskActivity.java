/*
 * Lets a user compose a question with text, up to six photos and a network-derived location, then
 * posts it to the server. onCreate wires the six image slots and the send and back buttons to
 * onClick, and starts location requests through init; the location callback fills the address
 * fields and the locat label. Tapping a slot stores its index in num and opens a chooser whose
 * camera or gallery result returns through onActivityResult, which decodes the picture, shrinks it
 * with dealBitmap and stores it in the matching slot. Sending shows a progress dialog, then
 * commitInfo encodes the filled slots as Base64 JPEGs and posts them with the question and
 * location; the response callbacks close that dialog.
 */
package com.ixtebex.alat.activity.ask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.baidu.mobstat.StatService;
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
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AskActivity extends Activity implements OnClickListener,AMapLocationListener {

	/**
	 * Slot n pairs the view imgn with the bitmap bitimgn; a null bitmap means the slot is empty
	 * and is skipped when sending.
	 */
	ImageView img1,img2,img3,img4,img5,img6;
	EditText question;
	/**
	 * The camera writes to external storage under this folder and localTempImgFileName, and
	 * onActivityResult rebuilds the same path, so both fields must stay unchanged between starting
	 * the camera and reading its result.
	 */
	String localTempImgDir = "nongk";//拍照图片的目录
	String localTempImgFileName = "";//拍照图片的文件名
	/**
	 * Index 1 to 6 of the slot tapped last; while it is 0 no branch in onActivityResult matches
	 * and a returned picture is dropped.
	 */
	int num=0;
	Bitmap bitimg1=null,bitimg2=null,bitimg3=null,bitimg4=null,bitimg5=null,bitimg6=null;
	/**
	 * These start empty and only a successful location callback replaces them, so a question sent
	 * before a fix posts empty location strings.
	 */
	String sheng = "";
	String shi = "";
	String qu = "";
	String addr = "";
	String lat = "";
	String lon = "";
	/**
	 * onCreate overwrites this default with the intent extra, which is null when the extra is
	 * absent; commitInfo treats null and "0" alike when choosing isRead.
	 */
	String expert_id = "0";
	String form_user_id = "0";
	/**
	 * Both are reread from shared preferences on every send.
	 */
	private String uid = "";
	private String token = "";
	private TextView locat;
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Created anew for each send in onClick; the HTTP callbacks in commitInfo dismiss it, so it
	 * must be assigned before commitInfo runs.
	 */
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_layout);
		findViewById(R.id.bt_over).setOnClickListener(this);
		findViewById(R.id.imgone).setOnClickListener(this);
		findViewById(R.id.imgtwo).setOnClickListener(this);
		findViewById(R.id.imgthere).setOnClickListener(this);
		findViewById(R.id.imgfour).setOnClickListener(this);
		findViewById(R.id.imgfive).setOnClickListener(this);
		findViewById(R.id.imgsix).setOnClickListener(this);
		findViewById(R.id.btn_search_back).setOnClickListener(this);
		img1 = (ImageView) findViewById(R.id.imgone);
		img2 = (ImageView) findViewById(R.id.imgtwo);
		img3 = (ImageView) findViewById(R.id.imgthere);
		img4 = (ImageView) findViewById(R.id.imgfour);
		img5 = (ImageView) findViewById(R.id.imgfive);
		img6 = (ImageView) findViewById(R.id.imgsix);
		question =(EditText) findViewById(R.id.question);
		locat = (TextView) findViewById(R.id.locat);
		expert_id  = getIntent().getStringExtra("expert_id");
		init();
	}

	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_search_back:
			finish();
			break;
		case R.id.bt_over:
			// A blank or whitespace-only question shows a prompt and stops here, so no progress
			// dialog appears and nothing is sent.
			if("".equals(question.getText().toString().trim())){
				Toast.makeText(this, "请输入您的问题", Toast.LENGTH_SHORT).show();
				break;
			}
			dialog = new ProgressDialog(AskActivity.this);
			dialog.setMessage("发送中...");
			dialog.show();
			commitInfo();
			break;
		case R.id.imgone:
			// Each image button records its 1-based slot before opening the chooser, because the
			// picture comes back later through onActivityResult.
			num=1;
			getphoto();
			break;
		case R.id.imgtwo:
			num=2;
			getphoto();
			break;
		case R.id.imgthere:
			num=3;
			getphoto();
			break;
		case R.id.imgfour:
			num=4;
			getphoto();
			break;
		case R.id.imgfive:
			num=5;
			getphoto();
			break;
		case R.id.imgsix:
			num=6;
			getphoto();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows a chooser with gallery, camera and cancel options, each of which closes it; request
	 * code 2 means gallery and 1 means camera, matching the switch in onActivityResult. The local
	 * dialog here is separate from the progress dialog field.
	 */
	private void getphoto(){
		View view = LayoutInflater.from(this).inflate(R.layout.select_pop, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(view);
		view.findViewById(R.id.select_photo).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 2);
				dialog.cancel();
			}
		});
		view.findViewById(R.id.take).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With storage mounted the camera writes a full-size file named by the current
				// time in milliseconds plus ".jpg"; otherwise it gets no output file and returns
				// only a small thumbnail in the result extras.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == true) {
					try {
						File mDownFileDir = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir);
						if (!mDownFileDir.exists()) {
							mDownFileDir.mkdirs();
						}
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
					    localTempImgFileName = (new Date()).getTime() + ".jpg"; 
					    File f = new File(mDownFileDir, localTempImgFileName);  
					    Uri u = Uri.fromFile(f); 
					    intent.putExtra("orientation", 0);
					    intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(intent, 1);  
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, 1);  
				}
				dialog.cancel();
			}
		});
		
		view.findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Only RESULT_OK is handled, so a cancelled pick or capture leaves every slot as it was.
		Bitmap bitmap = null;
        if (resultCode == RESULT_OK) { 
            switch (requestCode) { 
            case 1:  
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == true) {
					BitmapFactory.Options opts = new BitmapFactory.Options();    
					// The first decode only reads outWidth and outHeight without allocating
					// pixels. If either side exceeds 1280, the second decode uses inSampleSize 2
					// to halve both sides, e.g. 4000x3000 becomes 2000x1500; otherwise the file is
					// decoded at full size.
					opts.inJustDecodeBounds = true;    
					BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/" + localTempImgFileName, opts);    
					if( opts.outHeight > 1280 || opts.outWidth > 1280 ){   
					    opts.inJustDecodeBounds = false;    
					    opts.inSampleSize = 2;    
					    bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/" + localTempImgFileName, opts);    
					} else {    
					    bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/" + localTempImgFileName);    
					}    
				} else {
					// Thumbnail branch, matching the camera started without an output file when
					// storage was not mounted.
					bitmap = (Bitmap) data.getExtras().get("data");
				}
				if(bitmap!=null&&!bitmap.equals("")){
					if(num==1){
						bitimg1 = dealBitmap(bitmap);
						img1.setImageBitmap(bitimg1);
					}else if(num==2){
						bitimg2 = dealBitmap(bitmap);
						img2.setImageBitmap(bitimg2);
					}else if(num==3){
						bitimg3 = dealBitmap(bitmap);
						img3.setImageBitmap(bitimg3);
					}else if(num==4){
						bitimg4 = dealBitmap(bitmap);
						img4.setImageBitmap(bitimg4);
					}else if(num==5){
						bitimg5 = dealBitmap(bitmap);
						img5.setImageBitmap(bitimg5);
					}else if(num==6){
						bitimg6 = dealBitmap(bitmap);
						img6.setImageBitmap(bitimg6);
					}}
                break; 
            case 2:  
                if (data != null) {  
                	BitmapFactory.Options opts = new BitmapFactory.Options();    
					opts.inJustDecodeBounds = true;    
					// The gallery URI is resolved to a file path by getAbsoluteImagePath and
					// decoded with the same 1280-pixel rule as the camera file.
					BitmapFactory.decodeFile(getAbsoluteImagePath(data.getData()), opts);   
					if( opts.outHeight > 1280 || opts.outWidth > 1280 ){   
						opts.inJustDecodeBounds = false;    
					    opts.inSampleSize = 2;    
					    bitmap = BitmapFactory.decodeFile(getAbsoluteImagePath(data.getData()), opts);    
					} else {    
					    bitmap = BitmapFactory.decodeFile(getAbsoluteImagePath(data.getData()));  
					}  
					// A picture that cannot be decoded leaves the slot unchanged, as for the camera.
					if(bitmap==null){
						break;
					}
                	if(num==1){
                		bitimg1 = dealBitmap(bitmap);
						img1.setImageBitmap(bitimg1);
					}else if(num==2){
						bitimg2 = dealBitmap(bitmap);
						img2.setImageBitmap(bitimg2);
					}else if(num==3){
						bitimg3 = dealBitmap(bitmap);
						img3.setImageBitmap(bitimg3);
					}else if(num==4){
						bitimg4 = dealBitmap(bitmap);
						img4.setImageBitmap(bitimg4);
					}else if(num==5){
						bitimg5 = dealBitmap(bitmap);
						img5.setImageBitmap(bitimg5);
					}else if(num==6){
						bitimg6 = dealBitmap(bitmap);
						img6.setImageBitmap(bitimg6);
					}}
                break; 
            }
        }  
    }  
	
	/**
	 * Queries the file-path column for a media URI and returns the value in the first row;
	 * managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
	 */
	protected String getAbsoluteImagePath(Uri uri) {  
        String[] proj = { MediaStore.Images.Media.DATA };  
        Cursor cursor = managedQuery(uri, proj, null, null, null);  
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
        cursor.moveToFirst();  
        return cursor.getString(column_index);  
    }  
     
     /**
      * Builds the POST body from the question, location, expert and session fields plus one picN
      * entry per filled slot, then sends it asynchronously and returns at once.
      */
     public void commitInfo(){
    	 String simg1="",simg2 = "";
    	 List<String> slist = new ArrayList<String>();
    	 // Each filled slot is recompressed as JPEG at quality 60 and Base64 encoded with line
    	 // breaks; slist keeps slot order but leaves out empty slots.
    	 if(bitimg1!=null){
			 ByteArrayOutputStream imageStream = new ByteArrayOutputStream(); 
			 bitimg1.compress(Bitmap.CompressFormat.JPEG, 60, imageStream);

			 byte[] imageBytes = imageStream.toByteArray();
			 simg1 = new String(Base64Coder.encodeLines(imageBytes));
			 slist.add(simg1);
			 simg1 = "";
    	 }
    	 if(bitimg2!=null){
			 ByteArrayOutputStream imageStream = new ByteArrayOutputStream(); 
			 bitimg2.compress(Bitmap.CompressFormat.JPEG, 60, imageStream);

			 byte[] imageBytes = imageStream.toByteArray();
			 simg2 = new String(Base64Coder.encodeLines(imageBytes));
			 slist.add(simg2);
			 simg2 = "";
    	 }
    	 String simg3="";
    	 if(bitimg3!=null){
			 ByteArrayOutputStream imageStream = new ByteArrayOutputStream(); 
			 bitimg3.compress(Bitmap.CompressFormat.JPEG, 60, imageStream);

			 byte[] imageBytes = imageStream.toByteArray();
			 simg3 = new String(Base64Coder.encodeLines(imageBytes));
			 slist.add(simg3);
    	 }
    	 String simg4 ="";
    	 if(bitimg4!=null){
			 ByteArrayOutputStream imageStream = new ByteArrayOutputStream(); 
			 bitimg4.compress(Bitmap.CompressFormat.JPEG, 60, imageStream);
			
			 byte[] imageBytes = imageStream.toByteArray();
			 simg4 = new String(Base64Coder.encodeLines(imageBytes));
			 slist.add(simg4);
    	 }
    	 String simg5 = "";
    	 if(bitimg5!=null){
			 ByteArrayOutputStream imageStream = new ByteArrayOutputStream(); 
			 bitimg5.compress(Bitmap.CompressFormat.JPEG, 60, imageStream);

			 byte[] imageBytes = imageStream.toByteArray();
			 simg5 = new String(Base64Coder.encodeLines(imageBytes));
			 slist.add(simg5);
    	 }
    	 String simg6 = "";
    	 if(bitimg6!=null){
			 ByteArrayOutputStream imageStream = new ByteArrayOutputStream(); 
			 bitimg6.compress(Bitmap.CompressFormat.JPEG, 60, imageStream);

			 byte[] imageBytes = imageStream.toByteArray();
			 simg6 = new String(Base64Coder.encodeLines(imageBytes));
			 slist.add(simg6);
    	 }
    	 Log.i("AskLog", simg1);
    	 Log.i("AskLog", simg2);
    	 
			 // Values come from the "loginname" preferences and are empty strings if they were
			 // never saved.
			 SharedPreferences spread = getSharedPreferences("loginname",MODE_PRIVATE);
			 uid = spread.getString("uid", "");
			 token = spread.getString("token", "");
    		 HttpUtils http = new HttpUtils();
			 String 	url = DBConfig.ASK;
			 RequestParams params = new RequestParams();
			 params.addBodyParameter("question", question.getText().toString());
			 params.addBodyParameter("sheng", sheng);
			 params.addBodyParameter("shi", shi);
			 params.addBodyParameter("qu", qu);
			 params.addBodyParameter("addr", addr);
			 params.addBodyParameter("lat", lat);
			 params.addBodyParameter("lon", lon);
			 params.addBodyParameter("form_user_id", form_user_id);
			 params.addBodyParameter("expert_id", expert_id);
			 // isRead is "1" when no expert was chosen and "0" when the question is addressed to
			 // an expert.
			 if(expert_id == null || "0".equals(expert_id)){
				 params.addBodyParameter("isRead", "1");

			 }else{
				 params.addBodyParameter("isRead", "0");
			 }
			 params.addBodyParameter("token", token);
			 params.addBodyParameter("uid", uid);
			 
			 // Pictures are numbered from 1 by position in slist, not by slot: photos only in
			 // slots 2 and 5 go out as pic1 and pic2.
			 if(slist.size()>0){
				 for(int i = 1;i<slist.size()+1;i++){
					 params.addBodyParameter("pic"+i, slist.get(i-1));
					 Log.i("AskLog","pic"+i+"-------------------------------"+slist.get(i-1));
				 }
			 }
			 
			 
			 http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				 
				 @Override
				    public void onStart() {
				 
				    }
				 
				 @Override
				 public void onLoading(long total, long current, boolean isUploading) {
				 
				 }
				 
				 @Override
				 public void onSuccess(ResponseInfo<String> responseInfo) {
					 // The JSON status field decides the outcome: "1" shows success and closes the
					 // screen, any other value shows a failure toast, and unparsable JSON or a
					 // missing status shows a data-error toast. In each case the screen stays open
					 // unless status is "1".
					 dialog.dismiss();
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						 if(json.getString("status").equals("1")){
							 Toast.makeText(AskActivity.this, "提问成功", Toast.LENGTH_SHORT).show();
							 AskActivity.this.finish();
						 }else{
							 Toast.makeText(AskActivity.this, "提问失败", Toast.LENGTH_SHORT).show();
						 }
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(AskActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
					}
				 }
				 
				 
				 @Override
				 public void onFailure(HttpException error, String msg) {
					 // A network failure keeps the screen and its photos, so the user can send
					 // again.
					 dialog.dismiss();
					 Toast.makeText(AskActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				}
			 });
     }
	 /**
	  * Measures the bitmap as a quality-100 JPEG in whole kilobytes, since the integer division
	  * runs before the conversion to double. Above 1000 KB both sides are divided by the square
	  * root of the size ratio, aiming to cut area, and roughly the encoded size, by that ratio:
	  * 4,096,000 bytes gives 4000 KB, ratio 4 and square root 2, so a 2000x1500 bitmap becomes
	  * 1000x750. At or below 1000 KB the input is returned unchanged.
	  */
	 private Bitmap dealBitmap(Bitmap bitmap){
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		 byte[] b = baos.toByteArray();
		 double mid  = (b.length)/1024;
		 double maxSize = 1000;
		 if(mid>maxSize){
			double i = mid/maxSize;
			bitmap = ZoomBitmap.zoomImage(bitmap, bitmap.getWidth()/Math.sqrt(i), bitmap.getHeight()/Math.sqrt(i));
		 }
		 return bitmap;
	 }


	/**
	 * Turns GPS off so only the "lbs" network provider is used and registers this activity as
	 * listener; results arrive in the AMapLocation overload of onLocationChanged.
	 */
	private void init() {
		//amap
		//初始化定位，只采用网络定位
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData("lbs", -1, 15, this);
		mLocationManagerProxy.destroy();
		mLocationManagerProxy.requestLocationData("lbs", -1, 15, this);
	}
	/**
	 * This overload and the provider callbacks below are required by the listener interface and do
	 * nothing; only the AMapLocation callback updates the screen.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
		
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
	 * 高德定位回调，获取位置信息
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A null result or a non-zero error code leaves the previous fields and label untouched;
		// on success the label shows province, city, district and address joined with no
		// separators.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {

			sheng = amapLocation.getProvince();//省信息
			shi =amapLocation.getCity();//城市信息
			qu = amapLocation.getDistrict();//城区信息
			addr = amapLocation.getAddress();//地址
			lat = amapLocation.getLatitude()+"";//纬度
			lon = amapLocation.getLongitude()+"";//经度
			locat.setText(sheng+shi+qu+addr);
		}
	}
	
	@Override
	public void onPause() {
		// Reports page visibility to the statistics service, so each onResume call is paired with
		// this onPause call.
		StatService.onPause(this);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
     
}

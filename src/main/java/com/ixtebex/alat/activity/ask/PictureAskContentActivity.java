/*
 * Lets a user write a question and attach up to three pictures before sending it. On start it asks
 * the server for a question id (maxid) for this user. That id then names every picture file, tags
 * each upload, and identifies the question when it is added or deleted. Picking a picture goes
 * through a two-choice dialog, then the camera or gallery, then a square crop whose bitmap is
 * saved and uploaded at once, filling slots img1 to img3 in turn. imgIndex and the files list
 * together track which slot comes next. Sending posts the text under maxid, while cancelling or
 * pressing back asks the server to delete that id.
 */
package com.ixtebex.alat.activity.ask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.RequestParams;
import com.ixtebex.alat.R;
import com.ixtebex.alat.json.SendQuestionStateJson;
import com.ixtebex.alat.portrait.ModifyAvatarDialog;
import com.ixtebex.alat.utils.UtilsGet;
import com.ixtebex.alat.utils.UtilsPost;
import com.ixtebex.alat.utils.ZoomBitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureAskContentActivity extends Activity implements
		View.OnClickListener 
{
	/**
	 * Request codes for onActivityResult. NONE equals Activity.RESULT_CANCELED (0), so a cancelled
	 * camera, gallery or crop result is ignored there.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;
	public static final int PHOTOZOOM = 2;
	public static final int PHOTORESOULT = 3;
	public static final String IMAGE_UNSPECIFIED = "image/*";

	private Button ok, cancel;
	private ImageView img1, img2, img3;
	private Context mCon;	
	private SharedPreferences preferences;
	private String username;
	/**
	 * Next picture slot, from 1 to 3. It reaches 4 after the third upload, which makes the onClick
	 * guards refuse further picks. It is also the first part of every picture file name.
	 */
	private int imgIndex = 1;
	private EditText et_picture_content;
	/**
	 * Path of the file to upload. It is set from the camera file, the gallery's media path or the
	 * saved crop, and it is kept between picks.
	 */
	private String picPath;
	private List<String> imgUrls;
	/**
	 * Question id from the initQuestion reply. It stays 0 until handler1 has run, so a picture or
	 * a send before then uses id 0.
	 */
	private int maxid ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_ask_content);
		mCon = this;
		imgUrls = new ArrayList<String>();
		preferences = getSharedPreferences("loginname", MODE_PRIVATE);
		username = preferences.getString("userName", null);
		String url = "http://203.0.113.10:8080/agriculturehelper/app/APPreply!initQuestion.action?user_id=" + username;
		// The reply arrives on handler1, which fills maxid.
		UtilsGet.doGet(url, handler1);
		init();
	}

	private void init()
	{
		ok = (Button) findViewById(R.id.bt_picture_ok);
		cancel = (Button) findViewById(R.id.bt_picutre_cancle);
		img1 = (ImageView) findViewById(R.id.iv_picture1);
		img2 = (ImageView) findViewById(R.id.iv_picture2);
		img3 = (ImageView) findViewById(R.id.iv_picture3);
		et_picture_content = (EditText) findViewById(R.id.et_picture_content);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			// Whichever of the three views is tapped, the pick targets slot imgIndex, not the
			// tapped view. After each upload only the next free slot is left clickable (see
			// onActivityResult).
			case R.id.iv_picture1:
				if(imgIndex<=3)
				{
				   chooesPicture(imgIndex);
				}
				break;
	
			case R.id.iv_picture2:
				if(imgIndex<=3)
				{
				   chooesPicture(imgIndex);
				}
				break;
	
			case R.id.iv_picture3:
				if(imgIndex<=3)
				{
				   chooesPicture(imgIndex);
				}
				break;
				
			case R.id.bt_picture_ok:
				String content = et_picture_content.getText().toString().trim();
				if("".equals(content))
				{
					Toast.makeText(getApplicationContext(), "输入的内容不能为空！", Toast.LENGTH_LONG).show();
				}
				else
				{
					String url = "http://203.0.113.10:8080/agriculturehelper/app/APPreply!addQuestion.action?";
					RequestParams params = new RequestParams();
					params.addBodyParameter("user_id",username);
					params.addBodyParameter("qt_content", content);
					params.addBodyParameter("qt_id", ""+maxid);
					Log.i("luan",url);
					// The reply is handled by handler, which finishes with result 1 on success.
					UtilsPost.doPost(url, params, handler);
					// When at least one picture was added, the slot state and the text are reset
					// right away, before the post's reply arrives.
					if(imgIndex!=1)
					{
						imgIndex = 1;
						cancelImage();
						et_picture_content.setText("");
					}
				}
				break;
				
			case R.id.bt_picutre_cancle:
				// The delete is sent and the activity finishes without waiting; the reply still
				// reaches handler.
				String url = "http://203.0.113.10:8080/agriculturehelper/app/APPreply!deletQuestion.action?qt_id=" + maxid;
				Log.i("luan", "delete"+maxid);
				UtilsGet.doGet(url, handler);
				finish();
				break;

		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	   // Back key: delete the question that was prepared on the server
	   if(event.getKeyCode()==KeyEvent.KEYCODE_BACK)
	   {			   
		    String url = "http://203.0.113.10:8080/agriculturehelper/app/APPreply!deletQuestion.action?qt_id=" + maxid;
			Log.i("luan", "delete"+maxid);
			UtilsGet.doGet(url, handler);
	   }
	   // Returning super's result lets the back key close the activity as usual after the delete
	   // is sent.
	   return super.onKeyDown(keyCode, event);
	}

	/**
	 * Puts the placeholder back on slot 1 and blanks slots 2 and 3. The files list and the
	 * clickable state of slots 2 and 3 are left as they are.
	 */
	private void cancelImage() {
		img1.setImageResource(R.drawable.picture_back);
		img1.setClickable(true);
		img2.setImageResource(0);
		img3.setImageResource(0);
	}

	/**
	 * Each value from 1 to 3 opens the picker with that index; any other value does nothing.
	 */
	private void addPicture(int imgIndex) {
		switch (imgIndex) 
		{
			case 1:
				chooesPicture(imgIndex);
				break;
	
			case 2:
				chooesPicture(imgIndex);
				break;
	
			case 3:
				chooesPicture(imgIndex);
				break;
		}

	}
	@Override
	protected void onRestart()
	{
		Log.i("luan","onRestart");
		super.onRestart();
	}
	public void chooesPicture(final int index) 
	{
		// The dialog subclass supplies the two actions, and both dismiss it before starting the
		// chosen activity.
		ModifyAvatarDialog modifyAvatarDialog = new ModifyAvatarDialog(mCon) 
		{
			@Override
			public void doGoToImg() 
			{
				dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType(IMAGE_UNSPECIFIED);
				startActivityForResult(intent, PHOTOZOOM);
			}

			@Override
			public void doGoToPhone() 
			{
				dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its photo to external storage as index_maxid_0.jpg; for
				// example, slot 2 of question 57 gives 2_57_0.jpg.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),index+"_"+maxid+"_0.jpg")));									
				System.out.println("============="+Environment.getExternalStorageDirectory());
				startActivityForResult(intent, PHOTOHRAPH);
			}
		};
		// Touching outside does not close the dialog; only its own choices do.
		modifyAvatarDialog.setCanceledOnTouchOutside(false);
		modifyAvatarDialog.show();
	}


	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (resultCode != NONE) 
		{
			if (requestCode == PHOTOHRAPH)
			{
				// This is the same name the camera was given in doGoToPhone, because index there
				// was imgIndex when the dialog opened.
				File picture = new File(Environment.getExternalStorageDirectory() + "/"+imgIndex+"_"+maxid+"_0.jpg");
				System.out.println("------------------------"+picture.getPath());
				picPath = picture.getPath();				
				startPhotoZoom(Uri.fromFile(picture));
			}
				
			// Without data nothing more can be read; the camera case has already started its crop
			// above.
			if (data == null) 
			{
				return;
			}
			if (requestCode == PHOTOZOOM) 
			{
				// The crop is started first. The lookup below only fills picPath, which
				// PHOTORESOULT uses if saving the crop fails.
				startPhotoZoom(data.getData());
				 Uri uri = data.getData();
				 String[] proj = {MediaStore.Images.Media.DATA};
				 Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);
				if(actualimagecursor!=null)
				{
					// Reads the file path column of the picked item; a null path keeps the earlier
					// picPath.
					int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor.getString(actual_image_column_index);
					if(img_path!=null)
					{
						   picPath = img_path;
					}
				}
				else
				{
					// "file://" URI: strip the scheme to get the path
					if(uri.toString().trim().substring(0, 1).equals("f"))
					{
						picPath = uri.toString().trim().substring(7);
					}
					
				}
			}

			if (requestCode == PHOTORESOULT) 
			{
				Bitmap photo = null;
				Bundle extras = data.getExtras();
				if (extras != null) 
				{
					// Because return-data is set in startPhotoZoom, the cropped 200 by 200 bitmap
					// comes back under the key data.
					photo = extras.getParcelable("data");
					// The cropped picture is the one uploaded, from a file of its own.
					File cropped = new File(getCacheDir(), imgIndex+"_"+maxid+"_0.jpg");
					if (ZoomBitmap.saveJpeg(photo, cropped, 75)) {
						picPath = cropped.getPath();
					}
				}

				if(picPath == null)
				{
					Toast.makeText(this, "未修改图片！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					File file = new File(picPath);
					Log.i("picPath", "******"+picPath);
					if (file != null) 
					{
						// picname repeats the imgIndex_maxid_0.jpg name, and qa_type 0 with
						// qt_qr_id ties the upload to this question.
						String requestURL = "http://203.0.113.10:8080/agriculturehelper/app/APPuploadPic!uploadFileByWeb.action?picname="+imgIndex+"_"+maxid+"_0.jpg&qa_type=0&qt_qr_id="+maxid;
						Log.i("luan",requestURL);
						RequestParams params = new RequestParams();
						params.addBodyParameter("file",file);
						UtilsPost.doPost(requestURL, params, handler3);
						files.add(file);
						// files.size() picks the slot. The n-th picture fills slot n, locks it and
						// opens slot n+1 with the placeholder; a fourth or later file changes
						// nothing on screen. For example, after the first upload files has one
						// entry, img1 shows the photo and imgIndex goes from 1 to 2.
						switch (files.size()) 
						{
							case 1:
								img1.setImageBitmap(photo);
								img1.setClickable(false);
								img2.setClickable(true);
								img2.setImageResource(R.drawable.picture_back);
								imgIndex = imgIndex + 1;
								break;
	
							case 2:
								img2.setImageBitmap(photo);
								img2.setClickable(false);
								img3.setClickable(true);
								img3.setImageResource(R.drawable.picture_back);
								imgIndex = imgIndex + 1;
								break;
	
							case 3:
								img3.setImageBitmap(photo);
								img3.setClickable(false);
								imgIndex = imgIndex + 1;
								break;
	
							default:
								break;
						}
					}	
				}
			}
			// Reached for crop and gallery results; a camera result with null data returns before
			// it.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Asks a crop activity for a square 1:1 crop scaled to 200 by 200. The crop comes back as a
	 * bitmap in the result data rather than as a file, under request code PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri) 
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
	/**
	 * Every file sent for upload; its size decides which slot the next cropped bitmap fills.
	 */
	List<File> files = new ArrayList<File>();
	/**
	 * Receives the replies to addQuestion and deletQuestion. On success it sets result code 1 and
	 * finishes; otherwise it shows a failure toast.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(SendQuestionStateJson.isSuccess(msg.obj.toString()))
			{
				Intent intent = new Intent();
				setResult(1,intent );
				Log.i("filesiez", ""+files.size());
				finish();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	/**
	 * Receives the upload reply. Only a successful reply shows a success toast, and nothing else
	 * changes.
	 */
	private Handler handler3 = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			String issuccess = (String) msg.obj;
			Log.i("luan", "issuccess"+issuccess);
			// A failed request brings "" (UtilsPost), which is no success either.
			if(issuccess == null || !SendQuestionStateJson.isSuccess(issuccess))
			{
				Toast.makeText(getApplicationContext(), "服务器返回数据为空，等待服务器接口准备好，才能上传头像", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
			}
		};
	};
	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	private Handler handler1 = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Parses the initQuestion reply into the id used by every later request.
			maxid = SendQuestionStateJson.getMaxId(msg.obj.toString());
			Log.i("luan", "maxid :"+maxid);
		};
	};
	
}

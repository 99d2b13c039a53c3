/*
 * Shows one question with its replies in a pull-to-refresh list and lets the user answer with text
 * or a picture. The question comes in through the launching intent, and createHead turns its
 * extras into the first list entry. Every reload clears the list, re-adds that entry and appends
 * the parsed replies, so the question always stays on top. A text reply or a picture upload is
 * sent with qt_id; handler2 checks the result and, on success, requests the reply list again,
 * which lands in handler. Pictures follow the same dialog, camera or gallery, and crop steps as
 * when asking, with a millisecond time in the file name.
 */
package com.ixtebex.alat.activity.ask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.RequestParams;
import com.ixtebex.alat.R;
import com.ixtebex.alat.adapter.AskDetilsAdapter;
import com.ixtebex.alat.info.PictureItemInfo;
import com.ixtebex.alat.json.PIctureReplyListJson;
import com.ixtebex.alat.json.SendQuestionStateJson;
import com.ixtebex.alat.portrait.ModifyAvatarDialog;
import com.ixtebex.alat.utils.UtilsGet;
import com.ixtebex.alat.utils.UtilsPost;
import com.ixtebex.alat.utils.ZoomBitmap;
import com.ixtebex.alat.view.XListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PictureDetilsActivity extends Activity implements View.OnClickListener ,XListView.IXListViewListener
{
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;
	public static final int PHOTOZOOM = 2;
	public static final int PHOTORESOULT = 3;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private XListView listdetils;
	private AskDetilsAdapter askAdapter;
	/**
	 * Backing list shared with askAdapter: entry 0 is the question and the rest are replies. Every
	 * change must be followed by notifyDataSetChanged.
	 */
	private List<PictureItemInfo> list = new ArrayList<PictureItemInfo>();
	private EditText input;
	private Button request, addpicture;
	private TextView content, name, time;
	private ImageView img, img1, img2;
	private Context mCon;
	private SharedPreferences preferences;
	private String username;
	/**
	 * Millisecond time of the latest add-picture tap, as text. It keeps picture file names from
	 * repeating between picks.
	 */
	private String index;
	private String picPath;
	/**
	 * Question id from the intent, used in every request on this screen.
	 */
	private String qt_id;
	private Intent intent;
	private PictureItemInfo info;
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_detils);
		mHandler = new Handler();
		intent = getIntent();
		createHead(intent);
		qt_id = intent.getStringExtra("qt_id");
		String url = "http://203.0.113.10:8080/agriculturehelper/app/APPreply!getReplyList.action?qt_id=" + qt_id;
		// The reply is handled by handler, which also uses the askAdapter that init creates.
		UtilsGet.doGet(url, handler);
		mCon = this;
		preferences = getSharedPreferences("loginname", MODE_PRIVATE);
		username = preferences.getString("userName", null);
		init();
	}
	// The question itself is always the first entry of the list
	private void createHead(Intent intent) 
	{
		info = new PictureItemInfo();
		info.setContent(intent.getStringExtra("content"));
		info.setName(intent.getStringExtra("name"));
		info.setTime(intent.getStringExtra("time"));
		info.setImg(intent.getStringExtra("img"));
		info.setImg1(intent.getStringExtra("img1"));
		info.setImg2(intent.getStringExtra("img2"));
		list.add(info);
	}
	

	private void init() 
	{
		input = (EditText)findViewById(R.id.et_picture_input);
		request = (Button)findViewById(R.id.bt_picture_request);
		addpicture  = (Button)findViewById(R.id.bt_picturedetils_add);
		listdetils = (XListView)findViewById(R.id.lv_picture_detils);
		// Pull-to-load-more is off, and pull-to-refresh reloads the replies through onRefresh.
		listdetils.setPullLoadEnable(false);
		listdetils.setXListViewListener(this);
		listdetils.setPullRefreshEnable(true);
		askAdapter = new AskDetilsAdapter(this, list);
		listdetils.setAdapter(askAdapter);
		request.setOnClickListener(this);
		addpicture.setOnClickListener(this);
	}

	/**
	 * Builds a header view from the same intent extras: the text, "name:time" and three pictures
	 * decoded from file paths. The picture views are shown only when the img extra is present.
	 */
	private View getHeadView() 
	{
		View view = LayoutInflater.from(this).inflate(R.layout.picture_request_item, null);
		content = (TextView) view.findViewById(R.id.tv_request_content);
		name = (TextView) view.findViewById(R.id.tv_request_name);
		time = (TextView) view.findViewById(R.id.tv_request_time);
		img = (ImageView) view.findViewById(R.id.iv_request_picture1);
		img1 = (ImageView) view.findViewById(R.id.iv_request_picture2);
		img2 = (ImageView) view.findViewById(R.id.iv_request_picture3);
		Intent intent = getIntent();
		content.setText(intent.getStringExtra("content"));
		name.setText(intent.getStringExtra("name") +":"+ intent.getStringExtra("time"));
		if(intent.getStringExtra("img")!=null)
		{
			img.setVisibility(View.VISIBLE);
			img1.setVisibility(View.VISIBLE);
			img2.setVisibility(View.VISIBLE);
			img.setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("img")));
			img1.setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("img1")));
			img2.setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("img2")));
		}
		else
		{
			img.setVisibility(View.GONE);
			img1.setVisibility(View.GONE);
			img2.setVisibility(View.GONE);
		}
		return view;
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.bt_picture_request:
				String content = input.getText().toString().trim();
				// Only a non-empty trimmed text is sent.
				if(!"".equals(content)&&content!=null)
				{
					// The list is cut back to the question at once, so old replies disappear until
					// the reload below arrives.
					list.clear();
					createHead(intent);
					askAdapter.notifyDataSetChanged();
					// The text is encoded because it goes in the query string; for example, a
					// space becomes %20.
					String url = "http://203.0.113.10:8080/agriculturehelper/app/APPreply!addReply.action?qt_id=" + qt_id+"&qr_content="+Uri.encode(content)+"&qr_userid="+username;
					UtilsGet.doGet(url, handler2);
					url = "http://203.0.113.10:8080/agriculturehelper/app/APPreply!getReplyList.action?qt_id=" + qt_id;
					// The reload is sent right after the reply without waiting for it, and
					// handler2 sends one more on success; whichever answer comes last fills the
					// list.
					UtilsGet.doGet(url, handler);
					input.setText("");
				}
				break;
				
			case R.id.bt_picturedetils_add:
				// Set before the dialog opens, so the camera file and onActivityResult both use
				// the same value.
				index = System.currentTimeMillis()+"";
				chooesPicture();
				break;

			
		}
	}
	public void chooesPicture() 
	{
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
				preferences.getInt("imgId",0);
				// Camera output goes to external storage as username_index_qt_id_1.jpg; for
				// example, user u, index 123 and question 9 give u_123_9_1.jpg.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),username+"_"+index+"_"+qt_id+"_"+"1.jpg")));									
				System.out.println("============="+Environment.getExternalStorageDirectory());
				startActivityForResult(intent, PHOTOHRAPH);
			}
		};
		modifyAvatarDialog.show();
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (resultCode != NONE) 
		{
			if (requestCode == PHOTOHRAPH)
			{
				preferences.getInt("imgId",0);
				// Same name as in doGoToPhone, because username, index and qt_id do not change in
				// between.
				File picture = new File(Environment.getExternalStorageDirectory() + "/"+username+"_"+index+"_"+qt_id+"_"+"1.jpg");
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
				// The crop starts first, and the path lookup only updates picPath, which is used
				// if saving the crop fails. A query that returns no cursor leaves picPath
				// unchanged.
				startPhotoZoom(data.getData());
				 Uri uri = data.getData();
				 String[] proj = {MediaStore.Images.Media.DATA};
				 Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);
				if(actualimagecursor!=null)
				{
					int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor.getString(actual_image_column_index);
					if(img_path!=null)
					{
						   picPath = img_path;
					}
				}
			}

			if (requestCode == PHOTORESOULT) 
			{
				Bundle extras = data.getExtras();
				if (extras != null) 
				{
					Bitmap photo = extras.getParcelable("data");
					// The cropped picture is the one uploaded, from a file of its own.
					File cropped = new File(getCacheDir(), username+"_"+index+"_"+"1.jpg");
					// Saved at quality 75. If saving fails, picPath keeps the camera or gallery
					// path.
					if (ZoomBitmap.saveJpeg(photo, cropped, 75)) {
						picPath = cropped.getPath();
					}
				}

				if(picPath == null)
				{
					Toast.makeText(this, "未修改图片！", 1000).show();
				}
				else
				{
					File file = new File(picPath);
					// The upload name leaves out qt_id, so the earlier example gives u_123_1.jpg.
					// qa_type 1 and qt_qr_id tie the upload to this question, qr_userid ties it to
					// the user, and the reply goes to handler2.
					String requestURL = "http://203.0.113.10:8080/agriculturehelper/app/APPuploadPic!uploadFileByWeb.action?picname="+username+"_"+index+"_"+"1.jpg&qa_type=1&qt_qr_id="+qt_id+"&qr_userid="+username;
					Log.i("luan",requestURL);
					RequestParams params = new RequestParams();
					params.addBodyParameter("file",file);
					UtilsPost.doPost(requestURL, params, handler2);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Requests a square crop scaled to 200 by 200 and returned as a bitmap in the result data,
	 * under request code PHOTORESOULT.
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
	 * Handles every reply-list response by rebuilding the list from the question entry plus the
	 * parsed replies; a null response leaves the list as it is.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(msg.obj!=null)
			{
				list.clear();
				createHead(intent);
				PIctureReplyListJson.getReplyList(msg.obj.toString(), list);
					Log.i("luan", msg.obj.toString());
					Log.i("luan", ""+list.size());
				askAdapter.notifyDataSetChanged();
			}
		};
	};
	/**
	 * Handles replies to addReply and to picture uploads. On success it shows a toast and reloads
	 * the reply list; otherwise it does nothing.
	 */
	private Handler handler2 = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// A failed request brings "" (UtilsGet, UtilsPost), which is no success either.
			if(msg.obj!=null && SendQuestionStateJson.isSuccess(msg.obj.toString()))
			{
				   Toast.makeText(getApplicationContext(), "发送了", Toast.LENGTH_SHORT).show();
				   String url = "http://203.0.113.10:8080/agriculturehelper/app/APPreply!getReplyList.action?qt_id=" + qt_id;
				   UtilsGet.doGet(url, handler);
			}
			
		};
	};
	@SuppressLint("SimpleDateFormat")
	private void onLoad() 
	{
		listdetils.stopRefresh();
		listdetils.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
	}

	@Override
	public void onRefresh()
	{
		// After a 2000 ms delay the reload is sent and the refresh ends at once; the list itself
		// updates later, when handler gets the response.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() 
			{
				   String url = "http://203.0.113.10:8080/agriculturehelper/app/APPreply!getReplyList.action?qt_id=" + qt_id;
				   UtilsGet.doGet(url, handler);
				   onLoad();
			}
		}, 2000);
		
	}
	/**
	 * Empty, because pull-to-load is switched off in init.
	 */
	@Override
	public void onLoadMore()
	{

	}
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
}

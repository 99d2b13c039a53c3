/*
 * Shows one lesson of the learning section. onCreate reads position and three type values from the
 * intent extras, requests the matching data through UtilsGet, and handler fills the title, time
 * and author once the reply arrives. type2 then decides what the screen offers: 1 shows HTML text,
 * 2 turns the button into a PPT download, and 3 into a video link. btnClick handles the back
 * button and that button, either downloading the PPT or opening htmlUrl in LearnWebViewActivity.
 */
package com.ixtebex.alat.activity.learn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ixtebex.alat.R;
import com.ixtebex.alat.json.LearnDetailsJson;
import com.ixtebex.alat.utils.UtilsDownloaded;
import com.ixtebex.alat.utils.UtilsGet;

import java.io.File;

/**
 * 学农课文详情页
 */
public class LearnDetalsActivity extends Activity{
	private TextView postTitle;
	private TextView postTime;
	private TextView postName;
	private TextView postContent;
	private int position;
	private int type1;
	private int type2;
	private int count;
	private String htmlUrl;
	private String content;
	private String uri;
	private Button button;
	private TextView downloaded;
	private String state="1";
	
	/**
	 * Runs on the main thread with the response text in msg.obj, and position is handed to both
	 * readers to pick the entry. htmlUrl and uri stay null until this has run.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String data = (String) msg.obj;
			htmlUrl = LearnDetailsJson.readLearnDetailsList(data, position, postTitle, postTime, postName);
			content = LearnDetailsJson.readLearnDetailsContent(data, position);
			if (type2 == 1) {
				postContent.setText(Html.fromHtml(content, null, null));
			}else if (type2 == 2) {
				button.setBackgroundResource(R.drawable.btn_shape);
				button.setText("下载PPT");
				// Only type 2 sets uri, from a fixed base plus the relative htmlUrl; btnClick
				// checks it before downloading.
				uri = "http://192.168.1.108:8080/agriculturehelper/" + htmlUrl;
			}else if (type2 == 3) {
				button.setBackgroundResource(R.drawable.btn_shape);
				button.setText("播放视频");
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_details);
		postTitle = (TextView) findViewById(R.id.learn_details_title);
		postTime = (TextView) findViewById(R.id.learn_details_time);
		postName = (TextView) findViewById(R.id.learn_details_user);
		postContent = (TextView) findViewById(R.id.learn_details_content);
		downloaded=(TextView)findViewById(R.id.tv_downloader_info);
		button = (Button) findViewById(R.id.learn_details_url);
		
		
		Bundle bundle = this.getIntent().getExtras();
		// The intent must carry extras, or getExtras() gives null here.
		position=bundle.getInt("position");
		type1=bundle.getInt("type1");
		type2=bundle.getInt("type2");
		count=bundle.getInt("count");
		
		// type1, type2 and count go into the query string exactly as received.
		String url = "http://www.farmapp.example/nong/app/APPstudy!selectByType.action?type1="+type1+"&type2="+type2+"&count="+count;
		UtilsGet.doGet(url, handler);
		
	}
	
	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_learn_back:
			finish();
			break;
			
		case R.id.learn_details_url:
			if(type2==2){                        //下载ppt
				// uri is null until the detail has arrived; there is nothing to download yet.
				if (uri == null) {
					break;
				}
				Log.i("uri", uri);
				// The file always goes to nongkeDownload/nongye.ppt under external storage. mkdirs
				// creates the folder if needed, and any earlier file of that name is deleted, so
				// each download replaces the last one.
				String str = Environment.getExternalStorageDirectory() + "";// SD卡文件
				String path = str + "/nongkeDownload/";
				File file = new File(path);
				file.mkdirs();
				String filename = "nongye.ppt";
				File newfile = new File(path, filename);
				if (newfile.exists()) {
					newfile.delete();
				}
				String filepath = path + filename;
				// state, still "1", is passed along with the label and button for UtilsDownloaded
				// to use.
				UtilsDownloaded.doDownloaded(uri, filepath,downloaded,button,state);
			}else{                              //跳转到浏览器网页
				// Types 1 and 3 both open htmlUrl in LearnWebViewActivity.
				Log.i("xiaoma", htmlUrl+"::2");
				Intent intent = new Intent(this, LearnWebViewActivity.class);
				intent.putExtra("url", htmlUrl);
				startActivity(intent);
			}
			break;
			
		default:
			break;
		}
	}
	
	// 页面暂停时候
	@Override
	public void onPause() {
		// Same analytics order as the other screens: report before pausing, after resuming.
		StatService.onPause(this);
		super.onPause();
	}

	// 页面继续时候
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
}

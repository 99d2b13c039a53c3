/*
 * Shows one encyclopedia entry chosen by the "id" extra. onCreate sends a GET for the entry, and
 * the handler parses the reply into the title, time and author views and records the entry's type
 * and file path. Type 1 shows its HTML body. Type 2 turns the button into a download that toggles
 * between start and pause through the state field. Any other known type opens the stored path in a
 * web view when the button is pressed. Downloads go under a nongkeDownload folder on external
 * storage, and a name that would resolve outside that folder is refused.
 */
package com.ixtebex.alat.activity.search;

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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.learn.LearnWebViewActivity;
import com.ixtebex.alat.json.SearchCyclopediaDetailsJson;
import com.ixtebex.alat.utils.UtilsGet;

import java.io.File;
import java.io.IOException;

public class SearchCyclopediaDetails extends Activity{

	private TextView postTitle, postTime, postName, postContent, downloaded;
	private Button button;
	private String htmlUrl, type, uri;
	/**
	 * Static, so the pause branch of btnClick can cancel the transfer started by an earlier click.
	 */
	private static  HttpHandler mhandler;
	/**
	 * Download button state: "1" means the next click starts a download, and "0" means one is
	 * running and the next click pauses it.
	 */
	private String state = "1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_details);
		postTitle = (TextView) findViewById(R.id.learn_details_title);
		postTime = (TextView) findViewById(R.id.learn_details_time);
		postName = (TextView) findViewById(R.id.learn_details_user);
		postContent = (TextView) findViewById(R.id.learn_details_content);
		button = (Button) findViewById(R.id.learn_details_url);
		downloaded = (TextView)findViewById(R.id.tv_downloader_info);
		
		Intent intent = getIntent();
		String id = intent.getStringExtra("id");
		String url = "http://www.farmapp.example/nong/app/APPquery!selectQueryOne.action?"+"type=2&queId="+id;
		UtilsGet.doGet(url, handler);
	}
	
	/**
	 * Gets the reply text as msg.obj. The JSON helper fills the title, time and author views and
	 * returns the relative file or page path, which is kept in htmlUrl for the button.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			
			String content = (String) msg.obj;
			htmlUrl = SearchCyclopediaDetailsJson.readSearchCyclopediaDetails(content, postTitle, postTime, postName);
			type = SearchCyclopediaDetailsJson.readSearchCyclopediaType(content);
			String str = SearchCyclopediaDetailsJson.readSearchCyclopediaContent(content);
			// The parsed type is null when the request failed or the reply has no "result"; then
			// nothing is shown, and btnClick does nothing.
			if("1".equals(type)){
				postContent.setText(Html.fromHtml(str, null, null));
			}else if("2".equals(type)){
				button.setBackgroundResource(R.drawable.btn_shape);
				button.setText("下载PPT");
				// The download URL joins the server's base path with the relative path from the
				// reply, so a path of files/a.ppt ends in /nong/files/a.ppt.
				uri = "http://203.0.113.10:80/nong/"+htmlUrl;
			}else if("3".equals(type)){
				button.setBackgroundResource(R.drawable.btn_shape);
				button.setText("播放视频");
			}
			
		}
	};
	
	public void btnClick(View v){
		switch (v.getId()) {
		case R.id.btn_learn_back:
			finish();
			break;
		case R.id.learn_details_url:
			// No entry yet: the reply has not arrived, or it failed.
			if(type == null){
				break;
			}
			if(type.equals("2")){
				Log.i("uri", uri);
				if(state.equals("1")){
					String sdcard = Environment.getExternalStorageDirectory()+"";
					String mPath = sdcard+"/nongkeDownload/";
					File file = new File(mPath);
					file.mkdirs();
					String name = htmlUrl;
					// The reply's path doubles as the local file name, so it must resolve inside
					// the download folder before anything is written.
					if (name == null || !isInside(file, new File(file, name))) {
						break;
					}
					
					File file2 = new File(name);
					if(file2.exists()){
						file2.delete();
					}
					// Right after starting, state becomes "0", so the next click takes the pause
					// branch.
					doDownloaded(mPath+name, uri, downloaded, button, state);
					button.setText("暂停下载");
					state = "0";
					break;
				}else if(state.equals("0")){
					state = "1";
					// Pausing returns state to "1". The next click starts the download again with
					// resume enabled, which is why the label offers to continue.
					mhandler.cancel();
					button.setText("继续下载");
					break;
				}
				
			}else{
				Intent intent = new Intent(this, LearnWebViewActivity.class);
				intent.putExtra("url", htmlUrl);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Compares canonical paths, so ".." segments and links are resolved first. The trailing
	 * separator stops a sibling such as nongkeDownloadX from counting as inside. For example, a
	 * name of ../x resolves beside the folder and gives false, and so does any path that cannot be
	 * resolved.
	 */
	private static boolean isInside(File base, File target) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	//下载功能
	private void doDownloaded(String mPath, String mUrl, final TextView tvInfo,final Button button, final String state){

		HttpUtils mUtils = new  HttpUtils();
		
		// The two true flags ask the library to resume from an existing partial file and to rename
		// the saved file from the server's reply. The callbacks write progress such as 2048/10240
		// into tvInfo, then the saved path or the failure message.
		mhandler=mUtils.download(mUrl, mPath, true, true, new RequestCallBack<File>() {

			@Override
			public void onStart() {
				tvInfo.setText("正在连接...");
			}
			
			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
				tvInfo.setText(current+"/"+total);
			}
			
			@Override
			public void onSuccess(ResponseInfo<File> t) {
				tvInfo.setText("存储地址:" + t.result.getPath());
				button.setText("下载ppt");
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				tvInfo.setText(msg);
			}
		});
		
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

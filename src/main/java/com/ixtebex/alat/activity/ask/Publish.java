/*
 * Lets the user fill in a question, contact, title and name and posts them to the server. btnClick
 * trims and checks the four fields, shows a progress dialog, puts uid and token from the
 * "loginname" preferences into params, then calls commitInfo. commitInfo sends params as a POST
 * and reads the JSON reply by its status: 1 shows the info and closes the screen, -1 only shows
 * the info, and 0 clears the saved login and opens CustomDialog. dialog and params are set in
 * btnClick before commitInfo reads them, so commitInfo depends on that call order.
 */
package com.ixtebex.alat.activity.ask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.json.ServeJson;
import com.ixtebex.alat.view.CustomDialog;

import org.json.JSONObject;

public class Publish extends Activity {

	private EditText publishWenTi;
	private EditText publishLianXiFS;
	private EditText publish_title;
	private EditText publish_name;

	private String wenti;
	private String lxfs;
	private ProgressDialog dialog;
	private String username;
	/**
	 * Built anew on each valid submit and read by commitInfo; it stays null until the first valid
	 * submit.
	 */
	RequestParams params;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish);

		publishWenTi = (EditText) findViewById(R.id.publish_wenti);
		publishLianXiFS = (EditText) findViewById(R.id.publish_lianxifangshi);
		publish_title = (EditText) findViewById(R.id.publish_title);
		publish_name = (EditText) findViewById(R.id.publish_name);

		// username is null when no "userName" key has been saved.
		SharedPreferences loginname = getSharedPreferences("loginname", MODE_PRIVATE);
		username = loginname.getString("userName", null);

		Log.i("xiaoma", "username" + username);

	}

	/**
	 * Expects msg.obj to be a String reply. The literal failure text shows a send-failed toast;
	 * any other text goes through ServeJson.ServeJsonContent, and a result of "1" returns result
	 * code 2 to the caller and closes the screen. It dismisses dialog first, so it relies on
	 * btnClick having created the dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String msg1 = (String) msg.obj;
			Log.i("xiaoma", "----------------" + msg1);
			dialog.dismiss();
			if ("失败".equals(msg1)) {
				Toast.makeText(getApplicationContext(), "发送失败",
						Toast.LENGTH_SHORT).show();

			} else {
				if ("1".equals(ServeJson.ServeJsonContent(msg1))) {
					Intent intent = new Intent();
					Publish.this.setResult(2, intent);
					finish();
					Toast.makeText(getApplicationContext(), "发送成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "发送失败，网络连接异常",
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	};

	/**
	 * Dispatches by the clicked view's id: back and cancel both just close the screen, and submit
	 * validates the fields and sends them.
	 */
	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.publish_fanhui:
			finish();
			break;
		case R.id.publish_tijiao:

			 wenti = publishWenTi.getText().toString().trim();
			 lxfs = publishLianXiFS.getText().toString().trim();
			String title = publish_title.getText().toString().trim();
			String name = publish_name.getText().toString().trim();
			Log.i("xiaoma", String.valueOf(username));
			// Each of the four trimmed values must be non-empty, so whitespace-only input counts
			// as blank. If any is blank, only the toast is shown and no request is made.
			if (!"".equals(wenti) != false && !"".equals(lxfs) != false
					&& !"".equals(title) != false && !"".equals(name) != false) {

				dialog = new ProgressDialog(Publish.this);
				dialog.setMessage("发送中...");
				dialog.show();

				SharedPreferences spread=getSharedPreferences("loginname", MODE_PRIVATE);
				// A missing uid or token is sent as an empty string rather than left out of the
				// request.
				String uid=spread.getString("uid", "");
				String token=spread.getString("token", "");

				params = new RequestParams();
				params.addBodyParameter("intro", wenti+"");
				params.addBodyParameter("phone", lxfs+"");
				params.addBodyParameter("title", title+"");
				params.addBodyParameter("name", name+"");
				params.addBodyParameter("uid", uid);
				params.addBodyParameter("token", token);
			
				commitInfo();
			} else {
				Toast.makeText(getApplicationContext(), "标题、问题或联系方式不能为空",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.publish_quxiao:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	public void commitInfo(){
    	HttpUtils http = new HttpUtils();
    	String url = DBConfig.SERVER_SHANGMEN;
    	
    	// Both the success and the failure callback dismiss the progress dialog that btnClick
    	// showed.
    	http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				//关闭进度表
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					// A reply without status throws and lands in the catch, which shows the data
					// error toast. A status other than 1, -1 or 0 shows nothing and keeps the
					// screen open.
					if(obj.getString("status").equals("1")){
						Toast.makeText(Publish.this, obj.getString("info"), Toast.LENGTH_SHORT).show();
						 finish();
					}else if(obj.getString("status").equals("-1")){
						
						Toast.makeText(Publish.this, obj.getString("info"), Toast.LENGTH_SHORT).show();
						
					}else if(obj.getString("status").equals("0")){
						
						// optString gives an empty string when info is absent, so this branch
						// still goes on to clear the session instead of falling into the catch.
						Toast.makeText(Publish.this, obj.optString("info"), Toast.LENGTH_SHORT).show();
						// Blanking uid and token here means the next submit from btnClick sends
						// them empty, and logid is set to -1.
						SharedPreferences sp=getSharedPreferences("loginname", MODE_PRIVATE);
						 SharedPreferences.Editor editor=sp.edit();
						 editor.putString("uid", "");
						 editor.putString("logid", "-1");
						 editor.putString("token", "");
						 editor.commit();
						Intent intent = new Intent(Publish.this,CustomDialog.class);
						startActivity(intent);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(Publish.this, "数据异常！", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();//关闭进度表
				Toast.makeText(Publish.this, "网络错误", Toast.LENGTH_SHORT).show();
			}
		});
    }



	/**
	 * StatService is told of the pause before the platform pause runs.
	 */
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	/**
	 * The resume is reported to StatService only after the platform resume, mirroring onPause.
	 */
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}

/*
 * Shows one expert's profile and lets the user chat with or question that expert. onCreate binds
 * the views, reads the expert id from the launching intent and the user's uid and logid from the
 * "loginname" preferences, then calls setdata. setdata posts the id to the detail endpoint and
 * fills the text views and avatar from the JSON reply. btnClick routes taps: back finishes, chat
 * logs into the chat service and opens ChatceActivity, ask opens AskActivity, and both fall back
 * to a login prompt when uid is empty. Baidu statistics are told about every pause and resume.
 */
package com.ixtebex.alat.activity.ask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.chat.ChatceActivity;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.database.DBHelper;
import com.ixtebex.alat.database.DBOperator;
import com.ixtebex.alat.json.ExpertDetailsJson;
import com.ixtebex.alat.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpertDetailsActivity extends Activity{
	private TextView expert_name,expert_workunit,expert_post,expert_phone,
	expert_experience,expert_performance;
	private DBHelper helper;
	private SQLiteDatabase db; 
	private DBOperator operator;
	private ImageView img;
	private String expertName,expertIcon;
	private String expert_id="";
	private String uid = "";
	private String token="";
	private String account;
	private String username;
	/**
	 * Static reference to the most recently created instance of this screen, set in onCreate and
	 * never cleared here.
	 */
	public static  Context instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expert_details);
		instance=this;
		
		
		init();
		
		// The id comes from the "expertID" extra and is sent to the detail endpoint,
		// ChatceActivity and AskActivity; if the extra is absent it becomes null, not the initial
		// "".
		expert_id=getIntent().getStringExtra("expertID");
		BitmapUtils bitmapUtils=new BitmapUtils(this);
		bitmapUtils.display(img, expertIcon);
		
		// uid defaults to "" and logid to null, so btnClick can tell a missing uid (login prompt)
		// from a missing logid (toast).
		SharedPreferences preferences = getSharedPreferences("loginname", MODE_PRIVATE);
		uid = preferences.getString("uid", "");
		account = preferences.getString("logid", null);
		
		// Runs after init because its callback writes straight into the bound views.
		setdata();
	}

	public void init(){
		img=(ImageView) findViewById(R.id.expert_details_icon);
		expert_name=(TextView) findViewById(R.id.expert_details_name);
		
		//联系电话***********
		expert_phone=(TextView) findViewById(R.id.expert_details_tel);
		expert_workunit=(TextView) findViewById(R.id.expert_details_workunit);
		expert_post=(TextView) findViewById(R.id.expert_details_post);
		expert_experience=(TextView) findViewById(R.id.expert_details_experience);
		expert_performance=(TextView) findViewById(R.id.expert_details_performance);
	}
	/**
	 * Dispatches on the tapped view's id; any other id does nothing.
	 */
	public void btnClick(View v){
		switch (v.getId()) {
		case R.id.expert_back:
			
			finish();
			
			break;

		case R.id.expert_chat_btn:
			//点击聊天按钮进行的操作
			try {
				// Chat needs both values: a null logid shows a toast, an empty uid shows the login
				// prompt, and only with both present is the chat screen opened.
				if(account!=null){
					if(!"".equals(uid)){
						Intent intent = new Intent(this,ChatceActivity.class);
						intent.putExtra("userid", expert_id);
						Log.i("chatlog", "account1:"+expert_id);
						// The chat account is the user's own uid, the id the chat addresses users by
						// (as it does the expert here); "logid" holds the login status, the same for all.
						loginChat(uid, "CHAT_PASSWORD");
						// Login is asynchronous, so ChatceActivity starts without waiting for its
						// result.
						startActivity(intent);
					}
					else{
						showMessageDialog();
					}
				}
				else{
					Toast.makeText(getApplicationContext(),"该专家暂未开启app", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}
			break;
		case R.id.expert_ask_btn:
			if(!"".equals(uid)){
				Intent intent = new Intent(this, AskActivity.class);
				intent.putExtra("expert_id", expert_id);
				startActivity(intent);
			}
			else{
				showMessageDialog();
			}
			break;

		default:
			break;
		}
	}
    
	/**
	 * Opens CustomDialog as an activity, tagged with "cox"="expert".
	 */
	private void showMessageDialog(){
		Intent m = new Intent(this, CustomDialog.class);
		m.putExtra("cox", "expert");
		startActivity(m);
	}
	/**
	 * 登陆环信服务器
	 */
	private void loginChat(String username, String password) {
		// The result arrives through the callback: on success the group list is loaded on the UI
		// thread, while failures and progress updates are ignored.
		EMChatManager.getInstance().login(username, password, new EMCallBack() {

			// 登陆成功
			@Override
			public void onSuccess() {
				// 刷新群聊列表
				runOnUiThread(new Runnable() {
					public void run() {
						EMGroupManager.getInstance().loadAllGroups();

					}
				});
			}

			// 登陆失败
			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					public void run() {
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

		});
	}
	/**
	 * Posts the expert id as user_id and fills the views only when the reply's status is "1"; any
	 * other status, a parse error or a network failure leaves the layout's default text in place.
	 */
	public void setdata(){
		HttpUtils http=new HttpUtils();
		String data_url=DBConfig.USER_DETAIL;
	    RequestParams params=new RequestParams();
	    params.addBodyParameter("user_id",expert_id);
	    http.send(HttpRequest.HttpMethod.POST, data_url, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj=new JSONObject(responseInfo.result);
					if(obj.getString("status").equals("1")){
						// The data field is read as a string and parsed again, so it must itself
						// hold a JSON object.
						JSONObject object=new JSONObject(obj.getString("data"));
						
						// optString gives "" for absent keys, so a missing field shows only its
						// label.
						String workUnit=object.optString("expert_unit");
						String aptPost=object.optString("expert_post");
						String tel=object.optString("phone");
						String experience=object.optString("expert_intro");
						// A JSON null read through optString comes back as the text "null", so the
						// phone is blanked rather than shown as that word.
						if(tel.equals("null")){
							tel="";
						}
						
						expertName=object.optString("username");
						expertIcon=object.optString("user_header_pic");
						expert_name.setText("专家姓名："+expertName);
						Log.i("devlog", expertIcon);
						// Falls back to the bundled avatar for "", "null", or the upload folder
						// path with nothing or "null" after it; any other value is treated as a
						// relative path and prefixed with the server host, so "/static/x.png"
						// becomes the host followed by that path.
						if(expertIcon.equals("null")||"".equals(expertIcon)||"/static/home/upload/user_header/null".equals(expertIcon)||"/static/home/upload/user_header/".equals(expertIcon)){
							img.setImageResource(R.drawable.user_img);
						}else{
							BitmapUtils bitmapUtils=new BitmapUtils(ExpertDetailsActivity.this);
							bitmapUtils.display(img, "http://test.agri-app.example"+expertIcon);
						}
						expert_workunit.setText("所在院校："+workUnit);
						expert_post.setText("所在职位："+aptPost);
						expert_phone.setText("联系电话："+tel);
						// The intro is stored as HTML and is rendered to styled text before the
						// label is prepended.
						expert_experience.setText("专家经历："+Html.fromHtml(experience, null, null));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message m) {
			String str=(String)m.obj;
			ExpertDetailsJson.expertDetails(str, expert_workunit, expert_post, expert_phone, expert_experience, expert_performance);
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onPause() {
		// Statistics calls are paired: the pause is reported before the framework pause, the
		// resume after the framework resume.
		StatService.onPause(this); 
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this); 
	}
}

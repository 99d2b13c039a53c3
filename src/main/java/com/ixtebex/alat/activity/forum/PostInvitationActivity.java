/*
 * Lets a logged-in user write a new forum post: the caller passes spaceID and fid in the extras,
 * and phone, uid and token are read from the "loginname" preferences. A spinner picks the section,
 * and its id replaces fid. Pressing the post button checks that title and content are not empty,
 * shows a progress dialog and hands the form to UtilsPost.doPost with handler as the callback.
 * handler closes that dialog first, so it relies on btnClick having created it. It then reads the
 * JSON status and either finishes, shows the server's message, or clears the stored login and
 * opens CustomDialog.
 */
package com.ixtebex.alat.activity.forum;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.RequestParams;
import com.ixtebex.alat.R;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.utils.UtilsPost;
import com.ixtebex.alat.view.CustomDialog;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PostInvitationActivity extends Activity {

	private Button postImg;
	private Spinner spinner;
	private EditText postTitle, postContent;
	/**
	 * fid starts as the caller's extra and is replaced by the spinner's choice; whatever it holds
	 * when the button is pressed is the section the post is sent to.
	 */
	private String result, spaceID, username, fid = "", phone;
	private String uid = "", token = "";
	private ProgressDialog dialog;
	ArrayAdapter _Adapter;
	/**
	 * Parallel lists: index i of list_post_type is the label the spinner shows and index i of
	 * list_post_typeId is the id sent, so entries must always be added in pairs.
	 */
	private ArrayList<String> list_post_type = new ArrayList<String>();
	private ArrayList<String> list_post_typeId = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_forum_activity);
		postTitle = (EditText) findViewById(R.id.post_forum_title);
		postContent = (EditText) findViewById(R.id.post_forum_content);
		Bundle bundle = getIntent().getExtras();

		spaceID = bundle.getString("spaceID");
		fid = bundle.getString("fid");

		// 读取登录信息
		SharedPreferences preferences = getSharedPreferences("loginname",
				Activity.MODE_PRIVATE);
		phone = preferences.getString("phone", "");
		uid = preferences.getString("uid", "");
		token = preferences.getString("token", "");

		// 论坛类型
		spinner = (Spinner) findViewById(R.id.post_type);
		// 类型
		initListPost();
		_Adapter = new ArrayAdapter<String>(this, R.layout.mail_item,
				list_post_type);
		spinner.setAdapter(_Adapter);
		// Every selection the spinner reports, including the first one after the adapter is set,
		// writes the matching id into fid. From then on the caller's fid no longer decides the
		// section.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				fid = list_post_typeId.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	// 论坛类型初始
	private void initListPost() {
		// The order of these pairs is the order shown in the spinner; each label is followed at
		// once by its id so positions stay aligned.
		list_post_type.add("果品市场");
		list_post_typeId.add("66");
		list_post_type.add("蔬菜专区");
		list_post_typeId.add("36");
		list_post_type.add("种苗点评");
		list_post_typeId.add("37");
		list_post_type.add("农药点评");
		list_post_typeId.add("38");
		list_post_type.add("肥料点评");
		list_post_typeId.add("39");
		list_post_type.add("农产品安全");
		list_post_typeId.add("67");
		list_post_type.add("果树专区");
		list_post_typeId.add("2");
		list_post_type.add("中草药专区");
		list_post_typeId.add("40");
		list_post_type.add("人才招聘");
		list_post_typeId.add("69");
		list_post_type.add("花卉专区");
		list_post_typeId.add("65");
		list_post_type.add("大田作物专区");
		list_post_typeId.add("64");
		list_post_type.add("农业研究");
		list_post_typeId.add("68");
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.post_forum_back: // 返回按钮
			finish();
			break;
		case R.id.post_forum_btn: // 确定发布
			String title = postTitle.getText().toString();
			String content = postContent.getText().toString();
			// Only exactly empty text is rejected; a title or content made only of spaces is still
			// sent.
			if (title == null || "".equals(title) || content == null
					|| "".equals(content)) {
				Toast.makeText(PostInvitationActivity.this, "标题和内容不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				dialog = new ProgressDialog(PostInvitationActivity.this);
				dialog.setMessage("发送中...");
				dialog.show();
				String url = DBConfig.DOPOST;
				RequestParams params = new RequestParams();
				params.addBodyParameter("fid", fid); // 贴吧ID
				// Current time in milliseconds since the epoch, sent as a decimal string.
				params.addBodyParameter("dateline", (new Date().getTime() + ""));// 时间戳
				params.addBodyParameter("author", phone); // 用户名
				params.addBodyParameter("uid", uid);
				// ip and code are always sent as empty strings.
				params.addBodyParameter("ip", "");
				params.addBodyParameter("code", "");
				params.addBodyParameter("title", title);
				params.addBodyParameter("message", content);
				UtilsPost.doPost(url, params, handler);
			}
			break;
		default:
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			// what 1 carries the response body in obj and -1 means the request failed; any other
			// value only closes the dialog. A status other than 1, -1 or 0 shows nothing and
			// leaves the screen open.
			switch (msg.what) {
			case 1:
				result = (String) msg.obj;
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					// A body that is not JSON or has no "status" key throws JSONException and is
					// reported as a network error.
					if (obj.getString("status").equals("1")) {
						finish();
						Toast.makeText(PostInvitationActivity.this, "发帖成功",
								Toast.LENGTH_SHORT).show();
					} else if (obj.getString("status").equals("-1")) {
						Toast.makeText(PostInvitationActivity.this,
								obj.getString("info"), Toast.LENGTH_SHORT)
								.show();
					} else if (obj.getString("status").equals("0")) {
						Toast.makeText(PostInvitationActivity.this, "登录过期！",
								Toast.LENGTH_SHORT).show();
						// Status 0: uid and token are blanked and logid is set to "-1" in the
						// shared login preferences. commit writes them synchronously before
						// CustomDialog opens, so screens that read these keys later see no login.
						SharedPreferences sp = getSharedPreferences("loginname",
								Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("uid", "");
						editor.putString("logid", "-1");
						editor.putString("token", "");
						editor.commit();
						Intent intent = new Intent(PostInvitationActivity.this,
								CustomDialog.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "网络错误！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:
				Toast.makeText(getApplicationContext(), "网络错误！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onPause() {
		StatService.onPause(this); // 百度统计用户时长
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this); // 百度统计用户时长
	}
}

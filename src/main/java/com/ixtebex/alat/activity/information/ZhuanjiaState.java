/*
 * Loads the signed-in user's expert-application status and shows it on screen. onCreate shows a
 * progress dialog, reads uid and token from the "loginname" preferences, binds the views in init,
 * and then calls userDetail, which posts the uid to the user-detail endpoint. The reply's status
 * decides what happens next: the parsed ExpertStateInfo is shown, the server message is toasted,
 * or the stored login is cleared and CustomDialog is opened. When data is shown, user_type decides
 * which rows stay visible and whether the button opens Zhuanjia. For a pending application, the
 * button passes the current data along.
 */
package com.ixtebex.alat.activity.information;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.ixtebex.alat.info.ExpertStateInfo;
import com.ixtebex.alat.json.ExpertJson;
import com.ixtebex.alat.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhuanjiaState extends Activity {
	private String token = "";
	private String uid = "";
	private ProgressDialog dialog;
	/**
	 * Each label's text from the layout serves as a prefix, because onSuccess appends the fetched
	 * value to whatever text the view already holds.
	 */
	private TextView trueName, apt_work_unit, apt_post, apt_title, agro_name,
			inf_experience, jifen, addr,state;
	/**
	 * Starts as an empty instance that is handed to ExpertJson.getExpert, whose return value
	 * replaces it. The click listener created in onSuccess reads it later.
	 */
	private ExpertStateInfo info;
	private Button button;
	private LinearLayout layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuanjia_yishenqing);
		// The progress dialog is shown before the request starts and is cancelled in onSuccess or
		// onFailure.
		dialog = new ProgressDialog(this);
		dialog.setMessage("请稍后...");
		dialog.show();
		info = new ExpertStateInfo();
		// getString falls back to null when a key is absent, so uid and token can be null if no
		// login was stored.
		SharedPreferences sp = ZhuanjiaState.this.getSharedPreferences("loginname", ZhuanjiaState.this.MODE_PRIVATE);
		token = sp.getString("token", null);
		uid = sp.getString("uid",null);
		// init must run before userDetail, because the request callback writes straight into the
		// bound view fields.
		init();
		userDetail();
	}
	private void init(){
		layout = (LinearLayout) findViewById(R.id.zjsp_layout);
		trueName = (TextView)findViewById(R.id.sq_trueName);
		apt_work_unit = (TextView)findViewById(R.id.sq_work);
		apt_post = (TextView)findViewById(R.id.sq_post);
		apt_title = (TextView)findViewById(R.id.sq_title_);
		agro_name = (TextView)findViewById(R.id.sq_agro);
		inf_experience = (TextView)findViewById(R.id.sq_experience);
		button = (Button)findViewById(R.id.sq_button);
		jifen = (TextView)findViewById(R.id.sq_jifen);
		addr = (TextView)findViewById(R.id.sq_addr);
		state = (TextView)findViewById(R.id.sq_state);
	}
	private void userDetail(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", uid);
		String url = DBConfig.USER_DETAIL;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				// The content layout is revealed on every successful HTTP reply, whatever the
				// status. The failure path never reveals it.
				layout.setVisibility(View.VISIBLE);
				dialog.cancel();
				try {
					JSONObject obj = new JSONObject(res.result);
					// Status "1" renders the data, "-1" toasts the server's message, and "0"
					// resets the session. Any other status only hides the dialog. A missing
					// "status" key throws JSONException, which is caught below.
					if(obj.getString("status").equals("1")){
						info = ExpertJson.getExpert(obj, info);
						// Guards against ExpertJson.getExpert returning null; in that case the
						// labels keep only their prefixes.
						if(info!=null){
							trueName.setText(trueName.getText() + info.getTname());
							apt_work_unit.setText(apt_work_unit.getText() + info.getUnit());
							apt_post.setText(apt_post.getText() + info.getPost());
							apt_title.setText(apt_title.getText() + info.getZhicheng());
							agro_name.setText(agro_name.getText() + info.getTypeName());
							inf_experience.setText(inf_experience.getText() + info.getIntro());
							jifen.setText(jifen.getText() + info.getJifen());
							// The address parts are joined with no separator, province then city
							// then region then street. For example, a province of A, a city of B,
							// a region of C and a street of D yield the suffix ABCD.
							addr.setText(addr.getText() + info.getProvince() + info.getCity() + info.getRegion() + info.getAddr());
							// For user_type "1", every detail row is hidden, including state. The
							// name label's text is replaced instead of appended, and the button
							// opens Zhuanjia with status 1 and closes this screen.
							if("1".equals(info.getUser_type())){
								apt_work_unit.setVisibility(View.GONE);
								apt_post.setVisibility(View.GONE);
								apt_title.setVisibility(View.GONE);
								agro_name.setVisibility(View.GONE);
								jifen.setVisibility(View.GONE);
								inf_experience.setVisibility(View.GONE);
								addr.setVisibility(View.GONE);
								state.setVisibility(View.GONE);
								trueName.setText("您是普通用户");
								button.setText("申请专家");
								button.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(ZhuanjiaState.this,Zhuanjia.class);
										intent.putExtra("status", 1);
										startActivity(intent);
										finish();
									}
								});
							}else if("10".equals(info.getUser_type())){
								// For user_type "10", the button copies the stored application
								// fields, images and coordinates into extras. Zhuanjia receives
								// them together with status 10.
								button.setText("重新申请");
								state.setText(state.getText() +"专家审核中");
								button.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(ZhuanjiaState.this,Zhuanjia.class);
										intent.putExtra("status", 10);
										intent.putExtra("tname", info.getTname());
										intent.putExtra("province", info.getProvince());
										intent.putExtra("city", info.getCity());
										intent.putExtra("region", info.getRegion());
										intent.putExtra("post", info.getPost());
										intent.putExtra("zhicheng", info.getZhicheng());
										intent.putExtra("addr", info.getAddr());
										intent.putExtra("intro", info.getIntro());
										intent.putExtra("unit", info.getUnit());
										intent.putExtra("pic1", info.getPic1());
										intent.putExtra("pic2", info.getPic2());
										intent.putExtra("type", info.getType());
										intent.putExtra("lon", info.getLon());
										intent.putExtra("lat", info.getLat());
										startActivity(intent);
										finish();
									}
								});
							}else if("11".equals(info.getUser_type())){
								// Types "11" and "99" hide the button and only append a role to
								// the state label. Any other user_type leaves the button with its
								// layout text and no listener set here.
								button.setVisibility(View.GONE);
								state.setText(state.getText() +"专家");
							}else if("99".equals(info.getUser_type())){
								button.setVisibility(View.GONE);
								state.setText(state.getText() +"管理员");
							}
						}
					}else if(obj.getString("status").equals("-1")){
						Toast.makeText(ZhuanjiaState.this,obj.getString("info"),Toast.LENGTH_SHORT).show();
					}else if(obj.getString("status").equals("0")){
						Toast.makeText(ZhuanjiaState.this,obj.getString("info"),Toast.LENGTH_SHORT).show();
						// Status "0" blanks the login keys and commits them synchronously before
						// launching CustomDialog. This activity is not finished, so it stays
						// behind the new one.
						SharedPreferences sp = ZhuanjiaState.this.getSharedPreferences("loginname", ZhuanjiaState.this.MODE_PRIVATE);
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("uid", "");
						edit.putString("logid", "-1");
						edit.putString("token", "");
						edit.putString("username", "");
						edit.putString("user_header_pic", "");
						edit.putString("user_type", "");
						edit.commit();
						Intent intent = new Intent(ZhuanjiaState.this, CustomDialog.class);
						ZhuanjiaState.this.startActivity(intent);
					}
				} catch (JSONException e) {
					// Parse errors are only logged. The dialog is already cancelled and the layout
					// already visible, so the labels show just their prefixes.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Cancels the dialog and toasts. The content layout stays in whatever visibility
				// the XML gave it.
				dialog.cancel();
				Toast.makeText(ZhuanjiaState.this, "网络错误！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	public void btnClick(View view) {
		// Only sq_fanhui is handled; clicks from any other id do nothing.
		switch (view.getId()) {
		case R.id.sq_fanhui:
			finish();
			break;
		}
	}
	public void onPause() {
		// The StatService pause and resume calls are paired so that time on this screen is
		// recorded between them.
		StatService.onPause(this);

		super.onPause();
	}

	public void onResume() {
		super.onResume();

		StatService.onResume(this);
	}
}

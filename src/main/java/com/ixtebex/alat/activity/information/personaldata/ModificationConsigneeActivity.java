/*
 * Edits or deletes one saved consignee address. onCreate copies the address from the launching
 * intent's extras into fields, and init shows them in edit boxes. On save, btnClick reads the
 * boxes back and rejects the save if any box is empty. Otherwise it packs them with the record id,
 * the default flag and the stored uid and token into the shared params field, and commitInfo posts
 * it. On delete, a confirmation dialog leads to delete, which posts the id, uid and token. Both
 * replies are handled the same way by status code, and a status of "0" clears the stored login.
 */
package com.ixtebex.alat.activity.information.personaldata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.ixtebex.alat.view.CustomDialog;

import org.json.JSONObject;

/**
 * 用来修改收货人信息/删除收货人地址
 *
 */
@SuppressLint("ShowToast")
public class ModificationConsigneeActivity extends Activity{
    /**
     * Edit boxes bound in init; on save their text is read back into the string fields below.
     */
    private EditText modificationName;
    private EditText modificationMobile;
    private EditText modificationPhone;
    private EditText modificationAddress ;
    private CheckBox modificationDefault;
    private EditText edit_consignee_province;
    private EditText edit_consignee_city;
    private EditText edit_consignee_region;
    private EditText modificationZip;
    /**
     * Values as received in the launching intent's extras; on save, name through zip are
     * overwritten with the edited text before being sent.
     */
    private String name ;
    private String mobile ;
    private String phone ;
    private String address ;
    private String consigneeDefault;
    /**
     * consigneeProvince, consigneeCity and consigneeRegion only seed the edit boxes; the edited
     * text goes to province, city and region instead, which are what the update request sends.
     */
    private String consigneeProvince = "";
    private String consigneeCity = "";
    private String consigneeRegion = "";
    private String zip ;
    /**
     * Record id from the extras; both the update and the delete request send it unchanged, since
     * no box edits it.
     */
    private String id;
    /**
     * Sent as isDefault; starts as "n" and only the checkbox listener changes it, so it reads "n"
     * unless the box is ticked on this screen.
     */
    private String isDefault = "n";
    private String province = "";
    private String city = "";
    private String region = "";
    /**
     * Filled by btnClick just before commitInfo, which reads it; commitInfo must not run before it
     * is built.
     */
    private RequestParams params ;
    private String uid = "";
    private String token = "";

    /**
     * Maps the checkbox state to the "y"/"n" strings the server receives.
     */
    CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				isDefault = "y";
			}else{
				isDefault = "n";
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modification_consignee);
		// Each extra is read with getString, so a key absent from the intent leaves its field
		// null; setText with null shows an empty box.
		Bundle bundle = this.getIntent().getExtras();
        name = bundle.getString("consigneeName");
        mobile = bundle.getString("consigneeMobile");
        phone = bundle.getString("consigneePhone");
        address = bundle.getString("consigneeAddress");
        consigneeProvince = bundle.getString("consigneeProvince");
        consigneeCity = bundle.getString("consigneeCity");
        consigneeRegion = bundle.getString("consigneeRegion");
        zip = bundle.getString("consigneeZip");
        id = bundle.getString("consigneeID");
		init();
	}
	/**
	 * 初始化界面（输入框）
	 */
	private void init(){
		modificationName = (EditText)findViewById(R.id.modification_consignee_name);
		modificationMobile = (EditText)findViewById(R.id.modification_consignee_mobile);
		modificationPhone = (EditText)findViewById(R.id.modification_consignee_phone);
		modificationAddress = (EditText)findViewById(R.id.modification_consignee_address);
		edit_consignee_province = (EditText)findViewById(R.id.edit_consignee_province);
		edit_consignee_city = (EditText)findViewById(R.id.edit_consignee_city);
		edit_consignee_region = (EditText)findViewById(R.id.edit_consignee_region);
		
		modificationZip = (EditText)findViewById(R.id.modification_consignee_zip);
		modificationDefault = (CheckBox)findViewById(R.id.modification_consignee_default);
		// Registering here means every later tick updates isDefault; the box's starting state is
		// not taken from the extras.
		modificationDefault.setOnCheckedChangeListener(changeListener);

		modificationName.setText(name);
		modificationMobile.setText(mobile);
		modificationPhone.setText(phone);
		modificationAddress.setText(address);
		edit_consignee_province.setText(consigneeProvince);
		edit_consignee_city.setText(consigneeCity);
		edit_consignee_region.setText(consigneeRegion);
		modificationZip.setText(zip);
		}
		
	/**
	 * 界面内所有按钮的点击事件
	 * @param view
	 */
	@SuppressLint({ "NewApi", "ShowToast" })
	public void btnClick(View view){
		// Dispatches on the clicked view's id: delete asks for confirmation first, save validates
		// and submits, back closes the screen without sending anything; other ids are ignored.
		switch (view.getId()) {
		case R.id.modification_consignee_delete:
			showMessageDialog();
			break;
		case R.id.modification_consignee:
			// Edited text replaces the values that came from the extras, so after a failed request
			// the fields hold the edits, not the originals.
			name = modificationName.getText().toString();
	        mobile = modificationMobile.getText().toString();
	        phone = modificationPhone.getText().toString();
	        address = modificationAddress.getText().toString();
	        province = edit_consignee_province.getText().toString();
	        city = edit_consignee_city.getText().toString();
	        region = edit_consignee_region.getText().toString();
	        zip = modificationZip.getText().toString();
	        
			// All eight fields must be non-empty. A field holding only spaces passes this check
			// and is sent as typed. The default checkbox value is not part of this check; it is sent
			// as isDefault ("y" or "n").
			if((name == null||name.equals(""))||(mobile == null||mobile.equals(""))||(phone == null||phone.equals(""))||(address == null||address.equals(""))||(province.equals(""))||(city.equals(""))||(region.equals(""))||(zip == null||zip.equals(""))){
				Toast.makeText(getApplicationContext(), "信息不能为空", Toast.LENGTH_SHORT).show();
			}else{
				 // uid and token are read fresh from the login preferences on every save; if
				 // absent they default to empty strings and are still sent.
				 SharedPreferences spread = getSharedPreferences("loginname", Activity.MODE_PRIVATE);
				 uid = spread.getString("uid", "");
				 token = spread.getString("token", "");
				params = new RequestParams();
				
				params = new RequestParams();
				params.addBodyParameter("receive_name", name);
				params.addBodyParameter("mobile", mobile);
				params.addBodyParameter("phone", phone);
				params.addBodyParameter("addr", address);
				params.addBodyParameter("province", province);
				params.addBodyParameter("city", city);
				params.addBodyParameter("region", region);
				params.addBodyParameter("id", id);
				params.addBodyParameter("zip", zip);
				params.addBodyParameter("isDefault", isDefault);
				params.addBodyParameter("uid", uid);
				params.addBodyParameter("token", token);
				// Starts an asynchronous POST; this method returns before the reply, and the
				// screen stays open until the callback decides.
				commitInfo();
			}
			break;
		case R.id.modification_btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	 /**
     * 显示删除确认对话框
     */
    private void showMessageDialog() {
    	
        // Cancel does nothing but let the dialog close; only the confirm button calls delete, so
        // no delete request goes out without confirmation.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("是否删除");

        builder.setTitle("提示");

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                	     delete();
            }
        });

        builder.create().show();

    }
	
	
	
	/**
	 * 上传信息
	 */
	public void commitInfo(){
		// Sends the params field built by btnClick to the update URL; the reply is expected to be
		// a JSON object with a status field.
		HttpUtils http = new HttpUtils();
		String url = DBConfig.UPD_ORDER_ADDR;
		http.send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							// Status "1": toast and finish; "-1": show the server's info text and
							// stay; "0": treat the login as expired; any other status does
							// nothing. A reply that is not JSON, or lacks status, lands in the
							// catch below.
							if (obj.getString("status").equals("1")) {
							    	Toast.makeText(ModificationConsigneeActivity.this,
							    			"修改配送地址成功", Toast.LENGTH_SHORT).show();
									ModificationConsigneeActivity.this.finish();
								} else if (obj.getString("status").equals("-1")) {
									Toast.makeText(ModificationConsigneeActivity.this,
											obj.getString("info"), Toast.LENGTH_SHORT)
											.show();
								} else if (obj.getString("status").equals("0")) {
									Toast.makeText(ModificationConsigneeActivity.this,
											"登录过期！", Toast.LENGTH_SHORT)
											.show();
									// Clears uid and token and sets logid to "-1" in the login
									// preferences, then starts the CustomDialog activity; this
									// screen itself stays open.
									SharedPreferences sp = getSharedPreferences(
											"loginname",
											Activity.MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("uid", "");
									editor.putString("logid", "-1");
									editor.putString("token", "");
									editor.commit();
									Intent intent = new Intent(
											ModificationConsigneeActivity.this,
											CustomDialog.class);
									startActivity(intent);
								}
						} catch (Exception e) {
							// Covers both unparsable JSON and a missing status or info key, since
							// JSONObject.getString throws for a missing key.
							e.printStackTrace();
							Toast.makeText(ModificationConsigneeActivity.this,
									"数据异常！", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Transport failure only shows a toast: no retry, and the screen stays
						// open with the edits.
						Toast.makeText(ModificationConsigneeActivity.this, "网络错误",Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	
	/**
	 * Posts only id, uid and token to the delete URL using a local params object; reply handling
	 * matches commitInfo, except that success shows the server's info text instead of a fixed
	 * message.
	 */
	public void delete(){
	 SharedPreferences spread = getSharedPreferences("loginname", Activity.MODE_PRIVATE);
	 uid = spread.getString("uid", "");
	 token = spread.getString("token", "");
	params = new RequestParams();
	
	RequestParams  mparams = new RequestParams();
	mparams.addBodyParameter("id",id);
	mparams.addBodyParameter("uid",uid);
	mparams.addBodyParameter("token",token);
	HttpUtils http = new HttpUtils();
		String url = DBConfig.DET_ORDER_ADDR;
		http.send(HttpRequest.HttpMethod.POST, url,
				mparams, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							if (obj.getString("status").equals("1")) {
							    	Toast.makeText(ModificationConsigneeActivity.this,
							    			obj.getString("info"), Toast.LENGTH_SHORT).show();
							    	ModificationConsigneeActivity.this.finish();
								} else if (obj.getString("status").equals("-1")) {
									Toast.makeText(ModificationConsigneeActivity.this,
											obj.getString("info"), Toast.LENGTH_SHORT)
											.show();
								} else if (obj.getString("status").equals("0")) {
									Toast.makeText(ModificationConsigneeActivity.this,
											"登录过期！", Toast.LENGTH_SHORT)
											.show();
									SharedPreferences sp = getSharedPreferences(
											"loginname",
											Activity.MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("uid", "");
									editor.putString("logid", "-1");
									editor.putString("token", "");
									editor.commit();
									Intent intent = new Intent(
											ModificationConsigneeActivity.this,
											CustomDialog.class);
									startActivity(intent);
								} 	    	
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(ModificationConsigneeActivity.this,
									"数据异常！", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ModificationConsigneeActivity.this, "网络错误",Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Pauses statistics tracking for this screen, mirrored by onResume.
	 */
	@Override  
    public void onPause() {  
        StatService.onPause(this); // 作为第一个调用统计代码的函数
        super.onPause();  
    }  
    @Override  
    public void onResume() {  
        super.onResume();  
        StatService.onResume(this); // 作为最后一个调用统计代码的函数
    } 
	
	
}

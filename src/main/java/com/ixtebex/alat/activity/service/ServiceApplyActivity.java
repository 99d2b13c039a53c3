/*
 * Lets the logged-in user check the status of their service-station application or fill in and
 * submit one. On creation it reads uid, token and saved coordinates from the "loginname"
 * preferences and posts them to the station-info endpoint. The reply either shows a status panel
 * (status "1") or switches to the form (status "2"). At the same time it loads province/city/area
 * data, from a cached string or from the network, and builds a three-level picker popup whose taps
 * fill province_text, city_text and area_text. The picture buttons set num before opening a
 * camera/gallery chooser; onActivityResult shrinks the returned image into bitimg1 or bitimg2,
 * which commitInfo turns into Base64 text just before submission. isFirst, cleared by the reapply
 * button, selects the first-application or reapply endpoint.
 */
package com.ixtebex.alat.activity.service;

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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.adapter.AreaAdapter;
import com.ixtebex.alat.adapter.CityAdapter;
import com.ixtebex.alat.adapter.ProvinceAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.eneity.Area;
import com.ixtebex.alat.eneity.City;
import com.ixtebex.alat.eneity.Province;
import com.ixtebex.alat.info.ServiceInfo;
import com.ixtebex.alat.json.StationStateJson;
import com.ixtebex.alat.utils.Base64Coder;
import com.ixtebex.alat.utils.ZoomBitmap;
import com.ixtebex.alat.view.CustomDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick below serves the two add-picture buttons and the region label, which intView registers
 * with this activity; the remaining buttons go through btnClick.
 */
public class ServiceApplyActivity extends Activity implements View.OnClickListener{

    private ScrollView mScrollView;
    private LinearLayout mLinearLayout;
    private TextView mTitle;
    private Button mMyShop;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvStatus;
    private Button mBtn;
    private Button infoBtn;
    private Button picBtn;
    private EditText applyName;
    private EditText applyPhone;
    private EditText applyBase;
    private EditText applySite;
    private EditText applyRemark;
    private TextView applyLocation;
    private Button button;
    private ImageView infoImg;
    private ImageView shopImg;
    private Spinner mSpinner;
    private Spinner mSpinner2;
    private Spinner mSpinner3;
    /**
     * Replaced by StationStateJson.readStation when the station-info request succeeds; supplies
     * the station id for reapplying, the prefill values for the form and the extras passed to
     * MyShop.
     */
    private ServiceInfo info;
    /**
     * The region picker popup; stays null until initListview runs, so onClick checks it before
     * showing.
     */
    private PopupWindow window;
    LayoutInflater inflater;
    /**
     * Start as the saved preference strings, are cut to two decimals by formatLocation, may be
     * replaced by the map screen's result, and are sent as "lat" and "lon".
     */
    private String latitude ="";
    private String lontitude ="";
    
    /**
     * Used as both the request code and the expected result code for the map-picking screen.
     */
    protected static final int SELECTLOCATION=111;
    
    BitmapUtils bitmapUtils;

    private int state;
    
    /**
     * Chosen in btnClick just before HTTPUtilService reads it, so it must be set before that call.
     */
    private String url;
    /**
     * Base64 JPEG text filled by commitInfo; stays empty for a slot whose bitmap was never picked,
     * including when the form shows server pictures loaded through bitmapUtils.
     */
    private String img1="";
    private String img2="";
    SharedPreferences preferences;
    private String uid = "";
    private String token = "";
    /**
     * Folder under external storage where the camera is told to write its full-size photo.
     */
    private String localTempImgDir = "nongk";
    private String localTempImgFileName = "";
    private ProgressDialog dialog ;
    /**
     * bitimg1 holds the owner picture shown in infoImg and sent as owner_pic; bitimg2 holds the
     * station picture shown in shopImg and sent as station_pic.
     */
    Bitmap bitimg1=null;
    Bitmap bitimg2=null;
    
    /**
     * Set to 1 or 2 by the add-picture buttons, before the chooser opens; kept across a re-creation.
     */
    int num=0;  
    private TextView pca_d;
    private TextView service_apply_title;
    
    /**
     * Filled by the picker listeners or, on reapply, from info; submission is refused while any of
     * the three is empty.
     */
    private String province_text = "";
    private String city_text = "";
    private String area_text = "";
    /**
     * Builds the region label across the province, city and area taps; reset to empty once an area
     * is chosen.
     */
    private String from_d="";
    
    /**
     * true submits to the first-application endpoint; the reapply button sets it false so
     * station_id is added and the reapply endpoint is used.
     */
    private boolean isFirst = true;
    
    private ListView provinceLsitview;
    private ListView cityLsitview;
    private ListView areaLsitview;
    
    /**
     * The three lists are created once in initPCAcode and handed to the adapters. The city and
     * area lists are then cleared and refilled in place, so the adapters keep seeing the same
     * objects.
     */
    private ArrayList<Province> provinceList;
    private ArrayList<City> cityList;
    private ArrayList<Area> areaList;
    
    private ProvinceAdapter provinceAdaper;
    private CityAdapter cityAdaper;
    private AreaAdapter areaAdaper;
    /**
     * Written only by readFromRaw; initPCAcode works from its own parameter instead.
     */
    String PCAcodeTreeList="";
    

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_apply_station);
        // Created empty so its getters can be called before, or without, a successful station-info
        // reply.
        info = new ServiceInfo (); 
        // Re-created while the camera was in front: the photo's file name and slot come back.
        if (savedInstanceState != null) {
            localTempImgFileName = savedInstanceState.getString("localTempImgFileName");
            num = savedInstanceState.getInt("num");
        }
        
        // The same preferences file is emptied of uid and token when a reply reports status "0".
        preferences = getSharedPreferences("loginname", MODE_PRIVATE);
        uid = preferences.getString("uid", "");
        token = preferences.getString("token", "");
        latitude = preferences.getString("latitude", "");
        lontitude = preferences.getString("lontitude", "");
        
        // Must follow the preference reads, because intView calls formatLocation on latitude and
        // lontitude.
        intView();
        
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("uid", uid);
        
        String url = DBConfig.GET_STATION_INFO;
        // Held in a field so the HTTPUtilState callbacks can dismiss it on success or failure.
        dialog = new ProgressDialog(this);
        dialog.setMessage("请稍后...");
        dialog.show();
        HTTPUtilState(params,url);
        
        // Starts independently of the station-info request; the region popup becomes usable
        // whenever this data is parsed.
        getProvinceData();
        
    }
    

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate, so a camera result that arrives after the activity is re-created
        // still finds its file and slot.
        outState.putString("localTempImgFileName", localTempImgFileName);
        outState.putInt("num", num);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bitmapUtils is created only by the reapply button, so it is usually null here.
        if (bitmapUtils != null) {  
            bitmapUtils.clearCache();  
            bitmapUtils.cancel();  
        }  
    }
    
    private void intView(){
        mScrollView = (ScrollView) findViewById(R.id.service_apply_scrollview);
        mLinearLayout = (LinearLayout) findViewById(R.id.service_apply_layout);
        mTitle = (TextView) findViewById(R.id.service_apply_title);
        mMyShop = (Button) findViewById(R.id.service_apply_myshop);
        tvName = (TextView) findViewById(R.id.service_apply_shopname);
        tvTime = (TextView) findViewById(R.id.service_apply_time);
        tvStatus = (TextView) findViewById(R.id.service_apply_status);
        mBtn = (Button) findViewById(R.id.service_apply_again);
        infoImg = (ImageView) findViewById(R.id.service_apply_pictureinfo);
        shopImg = (ImageView) findViewById(R.id.service_apply_picinfo);
        infoBtn = (Button) findViewById(R.id.apply_addpicture_btn);
        picBtn = (Button) findViewById(R.id.apply_addpicture_shop_btn);
        applyName = (EditText) findViewById(R.id.service_apply_name);
        applyPhone = (EditText) findViewById(R.id.service_apply_phone);
        applyBase = (EditText) findViewById(R.id.service_apply_base);
        applySite = (EditText) findViewById(R.id.service_apply_site);
        applyRemark = (EditText) findViewById(R.id.service_apply_remark);
        applyLocation =(TextView) findViewById(R.id.service_apply_location);
        button = (Button) findViewById(R.id.service_apply_btn);
  
        
        inflater = LayoutInflater.from(this);
        
        
        pca_d = (TextView) findViewById(R.id.pca_d);
        pca_d.setOnClickListener(this);
        
        service_apply_title = (TextView) findViewById(R.id.service_apply_title);
        
        infoBtn.setOnClickListener(this);
        picBtn.setOnClickListener(this);
        
        // A non-numeric stored coordinate makes Float.valueOf throw NumberFormatException, which
        // nothing here catches.
        formatLocation();
        Log.i("xxxx", "东经:"+latitude+"；北纬:"+lontitude);
        // The chosen point comes back in onActivityResult under SELECTLOCATION.
        applyLocation.setOnClickListener(new View.OnClickListener() {
            
           @Override
            public void onClick(View arg0) {
                Intent intent =new Intent();
                intent.setClass(ServiceApplyActivity.this, BaiduMapActivity.class);
                startActivityForResult(intent,SELECTLOCATION);
               
            }
        });
        
    }
    
//将获取的地址保留两位小数
    private void formatLocation() {
       
        // Runs only when both strings are non-empty. For example "39.915123" becomes 39.92 as a
        // float and formats to "39.92". The pattern ".00" has no required integer digit, so 0.5
        // would format as ".50".
        if(latitude!=null&&!"".equals(latitude)&&lontitude != null&&!"".equals(lontitude)){
            float lati = Float.valueOf(latitude);
            DecimalFormat decimalFormat=new DecimalFormat(".00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
            latitude = decimalFormat.format(lati);
            float lonti = Float.valueOf(lontitude);
            lontitude = decimalFormat.format(lonti);
        }
        
    }
    
    /**
     * Dispatches by the id of the tapped view: back, my shop, submit and reapply.
     */
    public void btnClick(View view){
        switch (view.getId()) {
        case R.id.service_apply_back:
            
            finish();
            
            break;
        case R.id.service_apply_myshop:
            
            Intent intent = new Intent(this,MyShop.class);
            // MyShop receives the station id, name and products as read from the last station-info
            // reply.
            intent.putExtra("id", info.getId());
            intent.putExtra("name", info.getName());
            intent.putExtra("products", info.getProducts());
            startActivity(intent);
            
            break;
        case R.id.service_apply_btn:
            
            String name = applyName.getText().toString();
            String phone = applyPhone.getText().toString();
            String baseName = applyBase.getText().toString();
            String site = applySite.getText().toString();
            String remark = applyRemark.getText().toString();
            
            // The owner name, phone, address and remark may be empty. The station name, both
            // pictures and all three region names are required. Pictures count if their ImageView
            // has any drawable, including one loaded by bitmapUtils on reapply.
            if (baseName == null||baseName.equals("")||infoImg.getDrawable() == null||shopImg.getDrawable() == null||"".equals(province_text)||"".equals(city_text)||"".equals(area_text)) {
                Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
                break;
            } 
            
            // Replaces the field so HTTPUtilService's callbacks dismiss this submission dialog.
            dialog = new ProgressDialog(this);
            dialog.setMessage("提交中...");
            dialog.show();
            // Must run before the params are built, since it fills img1 and img2 from the current
            // bitmaps.
            commitInfo();
            RequestParams params = new RequestParams();
            params.addBodyParameter("token", token);
            params.addBodyParameter("uid", uid);
            params.addBodyParameter("owner_name", name);
            params.addBodyParameter("name", baseName);
            params.addBodyParameter("phone", phone);
            params.addBodyParameter("addr", site);
            params.addBodyParameter("intro", remark);
            params.addBodyParameter("lat", latitude);
            params.addBodyParameter("lon", lontitude);
            params.addBodyParameter("province", province_text);
            params.addBodyParameter("city", city_text);
            params.addBodyParameter("region", area_text);
            params.addBodyParameter("owner_pic", img1);
            params.addBodyParameter("station_pic", img2);
            Log.i("xiaoma11", img1);
            Log.i("xiaoma22", img2);
            
            
            // On reapply the station id read from the server is sent so the existing record is
            // targeted.
            if (isFirst) {
              url = DBConfig.APPLY_STATION;
              
          } else {
              url = DBConfig.APPLY_STATION_AGAIN;
              params.addBodyParameter("station_id", info.getId());
          }
          // HTTPUtilService reads the url field set just above.
          HTTPUtilService(params);
            
            break;
        case R.id.service_apply_again:
            Log.i("xxxx", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");   
            Log.i("xxxx", info.getStation_pic());   
            Log.i("xxxx", info.getOwner_pic());   
            // From here on a submit goes to the reapply endpoint; the form is prefilled from info.
            isFirst = false;
            mTitle.setText("填写资料");
            mLinearLayout.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
            
            bitmapUtils =new BitmapUtils(this);
            // The server returns relative picture paths, which are appended to a fixed host prefix
            // and loaded asynchronously into the two image views.
            bitmapUtils.display(shopImg, "http://test.apphost.example"+info.getStation_pic());
            bitmapUtils.display(infoImg, "http://test.apphost.example"+info.getOwner_pic());
           
            
            applyName.setText(info.getOwner_name());
            applyPhone.setText(info.getPhone());
            applyBase.setText(info.getName());
            applyRemark.setText(info.getIntro());
            applySite.setText(info.getAddr());
            // 省市区赋值
            province_text = info.getProvince();
            city_text = info.getCity();
            area_text = info.getRegion();
            // Restores the region label so the user need not pick the region again; the three text
            // fields already satisfy the submit check.
            pca_d.setText(province_text+" "+city_text+" "+area_text);
            // 经纬度赋值
            if (latitude!=null&&lontitude!=null&&!"0.0".equals(latitude)&&!"0.0".equals(lontitude)) {
                
                // Skipped when either value is "0.0", the text String.valueOf produces for a zero
                // double.
                applyLocation.setText("东经:"
                        + lontitude + "；北纬："+ latitude);
                
            }
            break;
            
        default:
            break;
        }
    }
    
    /**
     * Posts the form to the url field. A reply of "1" closes the screen. "0" clears the stored
     * login and opens CustomDialog. "-1" only shows the server message so the user can correct the
     * form. Any other status does nothing visible.
     */
    private void HTTPUtilService(RequestParams params) {
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
            
            
                    
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        
                        // Dismissed before parsing so the dialog goes away even when the reply is
                        // not valid JSON.
                        dialog.dismiss();
                        try {
                            JSONObject data = new JSONObject(responseInfo.result);
                            if (data.getString("status").equals("1")) {
                              Toast.makeText(getApplicationContext(), data.getString("info"), Toast.LENGTH_SHORT).show();
                              finish();

                            } else if (data.getString("status").equals("0")) {
                              Toast.makeText(ServiceApplyActivity.this, data.getString("info"),
                                      Toast.LENGTH_SHORT).show();
                              //重新登录
                              SharedPreferences sp = getSharedPreferences("loginname",MODE_PRIVATE);
                              SharedPreferences.Editor editor = sp.edit();
                              editor.putString("uid", "");   //第一个参数为key值
                              editor.putString("logid", "-1");   //第一个参数为key值
                              editor.putString("token", "");   //第一个参数为key值
                              // commit writes synchronously, so the cleared uid and token are
                              // stored before CustomDialog starts.
                              editor.commit();
                              Intent intent=new Intent(ServiceApplyActivity.this,CustomDialog.class);
                              startActivity(intent);
                            } else if (data.getString("status").equals("-1")) {
                              Toast.makeText(getApplicationContext(), data.getString("info"), Toast.LENGTH_SHORT).show();

                            }
                          } catch (JSONException e) {
                            e.printStackTrace();
                          }
                        
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Any network failure also closes the screen, discarding the typed form.
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
        
    }
    
    /**
     * Handles the station-info reply. "1" means a station record exists and shows its status
     * panel; "2" opens the empty form; "0" logs the user out as in HTTPUtilService.
     */
    private void HTTPUtilState(RequestParams params,String url) {

        // 读取
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        // json读取用网络获得的数据获取用户信息
                        try {
                            JSONObject data = new JSONObject(responseInfo.result);
                            // shopState switches panels first, then readStation fills info from
                            // the whole reply before the labels are set.
                            if (data.getString("status").equals("1")) {
                                shopState();
                                //获得服务站请求状态参数
                                info = StationStateJson.readStation(
                                        data.toString(), info);
                                tvName.setText("服务站名称："+info.getName());
                                tvTime.setText("申请时间："+info.getCreate_dt());
                                // "1" (approved) offers the shop button; "0" (pending) and any
                                // other value (rejected) offer the reapply button instead.
                                String status = info.getChecked();
                                if ("1".equals(status)) {
                                    tvStatus.setText("服务站状态：审核通过");
                                    mBtn.setVisibility(View.GONE);
                                    mMyShop.setVisibility(View.VISIBLE);
                                }else if("0".equals(status)){
                                    tvStatus.setText("服务站状态：审核中");
                                    mBtn.setVisibility(View.VISIBLE);
                                    mMyShop.setVisibility(View.GONE);
                                }else {
                                    tvStatus.setText("服务站状态：审核失败");
                                    mBtn.setVisibility(View.VISIBLE);
                                    mMyShop.setVisibility(View.GONE);
                                }

                            } else if (data.getString("status").equals("0")) {
                                Toast.makeText(ServiceApplyActivity.this, data.getString("info"),
                                        Toast.LENGTH_SHORT).show();
                                //重新登录
                                SharedPreferences sp = getSharedPreferences("loginname",MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("uid", "");   //第一个参数为key值
                                editor.putString("logid", "-1");   //第一个参数为key值
                                editor.putString("token", "");   //第一个参数为key值
                                editor.commit();
                                Intent intent=new Intent(ServiceApplyActivity.this,CustomDialog.class);
                                startActivity(intent);
                            } else if (data.getString("status").equals("2")) {
                                Toast.makeText(ServiceApplyActivity.this, data.getString("info"),
                                        Toast.LENGTH_SHORT).show();
                                // Marks the no-station case before apply shows the form; isFirst
                                // stays true, so the first-application endpoint is used.
                                state = 2;
                                apply();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Failure dismisses the loading dialog and closes the screen, since
                        // neither panel can be filled.
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }
    
    /**
     * apply and shopState toggle the same two containers: mLinearLayout is the status panel and
     * mScrollView is the form.
     */
    private void apply() {
        mTitle.setText("填写资料");
        mLinearLayout.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
    }
    private void shopState() {
        mTitle.setText("店铺状态");
        mLinearLayout.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        
        case R.id.apply_addpicture_btn:
            // num must be set before the chooser opens, because onActivityResult uses it to pick
            // the slot.
            num=1;
            addPicture();
            break;
            
            
        case R.id.pca_d:

            
            // window is built only in initListview, which runs after the region data has been
            // parsed, whether from the cache or the network; until then a tap does nothing.
            if (window != null) {
                window.setAnimationStyle(R.style.select_city_popup);
                window.showAsDropDown(service_apply_title);
            }

            break;

        case R.id.apply_addpicture_shop_btn:
            num=2;
            addPicture();
            break;
            
        default:
            break;
        }
        
    }
    
    /**
     * Shows a small dialog offering gallery, camera or back. The local final Dialog is separate
     * from the progress-dialog field.
     */
    private void addPicture() {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.select_pop, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(view);
        view.findViewById(R.id.select_photo).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        // Request code 2 makes onActivityResult resolve the picked content URI to
                        // a file path.
                        startActivityForResult(intent, 2);
                        dialog.cancel();
                    }
                });

        view.findViewById(R.id.take).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                // With storage mounted, the camera writes a full-size file at a path this class
                // can rebuild. Without it, the camera returns only a small bitmap in the result's
                // "data" extra.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    try {
                        File dir = new File(
                                Environment.getExternalStorageDirectory() + "/"
                                        + localTempImgDir);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // Kept in a field (and saved with the instance state) so onActivityResult
                        // can rebuild the same path when the camera returns.
                        localTempImgFileName = System.currentTimeMillis()
                                + ".jpg";
                        File f = new File(dir, localTempImgFileName);
                        Uri u = Uri.fromFile(f);
                        intent.putExtra("orientation", 0);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                        startActivityForResult(intent, 1);
                    } catch (ActivityNotFoundException e) {

                        // Thrown when no app handles the capture intent; it is only logged, and
                        // the chooser still closes below.
                        e.printStackTrace();
                    }
                } else {
                    intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, 1);
                }
                dialog.cancel();
            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Stays null if decoding fails, which the null checks below rely on.
        Bitmap bitmap = null;
        // Request code 1 is the camera capture started by addPicture and 2 is the gallery pick.
        if (resultCode == RESULT_OK) {

           

            switch (requestCode) {
            case 1:
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // The bounds-only decode fills outWidth and outHeight without allocating
                    // pixels.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(Environment
                            .getExternalStorageDirectory()
                            + "/"
                            + localTempImgDir
                            + "/"
                            + localTempImgFileName, opts);
                    // A 3264×2448 photo exceeds 1280 and is decoded at half size, 1632×1224, using
                    // inSampleSize 2; a 1280×960 photo is decoded at full size. dealBitmap may
                    // shrink the result further.
                    if (opts.outHeight > 1280 || opts.outWidth > 1280) {
                        opts.inJustDecodeBounds = false;
                        opts.inSampleSize = 2;
                        bitmap = BitmapFactory.decodeFile(
                                Environment.getExternalStorageDirectory()
                                        + "/" + localTempImgDir + "/"
                                        + localTempImgFileName, opts);
                    } else {
                        bitmap = BitmapFactory.decodeFile(Environment
                                .getExternalStorageDirectory()
                                + "/"
                                + localTempImgDir
                                + "/"
                                + localTempImgFileName);
                    }
                } else {
                    // Matches the unmounted capture branch, where the camera returned its
                    // thumbnail in the result extras.
                    Bundle bundle = data.getExtras();
                    bitmap = (Bitmap) bundle.get("data");
                }
                if (bitmap != null && !bitmap.equals("")) {

                    // A num other than 1 or 2 leaves both slots unchanged; the add button of the
                    // filled slot is hidden.
                    if (num==1) {
                        bitimg1 = dealBitmap(bitmap);
                        infoImg.setImageBitmap(bitimg1);
                        infoBtn.setVisibility(View.GONE);
                    }else if(num==2){
                         bitimg2 = dealBitmap(bitmap);
                        shopImg.setImageBitmap(bitimg2);
                        picBtn.setVisibility(View.GONE);
                    }

                }
                break;
            case 2:

                // The selection arrives as a content URI, which getAbsoluteImagePath turns into a
                // file path before each decode.
                if (data != null) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(
                            getAbsoluteImagePath(data.getData()), opts);
                    if (opts.outHeight > 1280 || opts.outWidth > 1280) {
                        opts.inJustDecodeBounds = false;
                        opts.inSampleSize = 2;
                        bitmap = BitmapFactory.decodeFile(
                                getAbsoluteImagePath(data.getData()), opts);
                    } else {
                        bitmap = BitmapFactory
                                .decodeFile(getAbsoluteImagePath(data.getData()));
                    }
                    // 图片无法解码时不处理
                    if (bitmap == null) {
                        break;
                    }
                    if (num==1) {
                        bitimg1 = dealBitmap(bitmap);
                        infoImg.setImageBitmap(bitimg1);
                        infoBtn.setVisibility(View.GONE);
                    }else if(num==2){
                         bitimg2 = dealBitmap(bitmap);
                        shopImg.setImageBitmap(bitimg2);
                        picBtn.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
            }
        }
        // Requires the map screen to return SELECTLOCATION as its result code as well as the
        // request code; the two doubles become the new lat/lon strings.
        if(resultCode==SELECTLOCATION&& requestCode==SELECTLOCATION){
            
            Bundle b = data.getExtras(); // data为B中回传的Intent
            latitude = String.valueOf(b.getDouble("selectlat"));
            lontitude = String.valueOf(b.getDouble("selectlng"));
            if (latitude!=null&&lontitude!=null&&!"0.0".equals(latitude)&&!"0.0".equals(lontitude)) {
                
                applyLocation.setText("东经:"
                        + lontitude + "；北纬："+ latitude);
                
            }
            
        }
    }

    /**
     * Queries the DATA column for the URI and returns the first row's file path. managedQuery ties
     * the cursor to this activity's lifecycle, so it is not closed here.
     */
    protected String getAbsoluteImagePath(Uri uri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
    
    
    /**
     * Each non-null bitmap is re-encoded as JPEG at quality 60 and stored as Base64 text; a null
     * bitmap leaves the previous img value.
     */
    public void commitInfo() {
        if (bitimg1 != null) {
            ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
            bitimg1.compress(Bitmap.CompressFormat.JPEG, 60,
                    imageStream);
            byte[] imageBytes = imageStream.toByteArray();
            img1 = new String(Base64Coder.encodeLines(imageBytes));
        }
        if (bitimg2 != null) {
            ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
            bitimg2.compress(Bitmap.CompressFormat.JPEG, 60,
                    imageStream);
            byte[] imageBytes = imageStream.toByteArray();
            img2 = new String(Base64Coder.encodeLines(imageBytes));
        }
    }
    
    /**
     * Re-encodes at quality 100 to measure the JPEG size. If that exceeds 1000 KB, each side is
     * divided by the square root of the ratio, which divides the pixel count by about the ratio.
     * For example, 4,096,000 bytes gives 4000 KB and a ratio of 4, so 2000×1500 is scaled to
     * 1000×750.
     */
    private Bitmap dealBitmap(Bitmap bitmap){
        double maxSize =1000.00;
//      将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
//      将字节换成KB
        double mid = b.length/1024;
//      判断bitmap占用空间是否大于允许最大空间 如果大于则压缩 小于则不压缩
        if (mid > maxSize) {
           
//          获取bitmap大小 是允许最大大小的多少倍
          double i = mid / ( maxSize );
          bitmap = ZoomBitmap.zoomImage(bitmap, bitmap.getWidth() / Math.sqrt(i),
            bitmap.getHeight() / Math.sqrt(i));
        }
        return bitmap;
    }
    
//  读取raw文件夹中的pcacode
  private void readFromRaw(){
      // Any failure to open or read the raw resource is logged and leaves PCAcodeTreeList
      // unchanged.
      InputStream is;
      try {
          is = getResources().openRawResource(R.raw.pcacode);
          String text = readTextFromSDcard(is);
          PCAcodeTreeList=text;
      } catch (Exception e) {
          e.printStackTrace();
      }
  }
  
  /**
   * Joins the lines with "\n" after each, so the result always ends with a newline when any line
   * was read.
   */
  private String readTextFromSDcard(InputStream is) throws Exception {
      InputStreamReader reader = new InputStreamReader(is);
      BufferedReader bufferedReader = new BufferedReader(reader);
      StringBuffer buffer = new StringBuffer("");
      String str;
      while ((str = bufferedReader.readLine()) != null) {
          buffer.append(str);
          buffer.append("\n");
      }
      return buffer.toString();
  }
  
  /**
   * The region tree is cached as text under "PCAcode" in the "getPCA" preferences; "none" marks it
   * as not cached yet, which triggers a network fetch.
   */
  private void getProvinceData(){
     
      final SharedPreferences sp = getSharedPreferences("getPCA", MODE_PRIVATE);
      String proStr=sp.getString("PCAcode","none");
      
      if(proStr.equals("none")){
          HttpUtils http = new HttpUtils();
          String getProvinceCodUrl = DBConfig.GET_PCA_CODE;
          http.send(HttpRequest.HttpMethod.POST, getProvinceCodUrl
                  , new RequestCallBack<String>() {
          @Override
          public void onStart() {
             
          }
          
          @Override
          public void onLoading(long total, long current, boolean isUploading) {
              
          }
          
          @Override
          public void onSuccess(ResponseInfo<String> responseInfo) {
              String spca="";
              try {
                  JSONObject textJson = new JSONObject(responseInfo.result);
                  // The "data" field is saved before it is parsed, so later launches reuse it
                  // without a request.
                  spca = textJson.getString("data");
                  
//              保存信息
                  SharedPreferences.Editor editor = sp.edit();
                  editor.putString("PCAcode", spca);
                  editor.commit();
                  
              } catch (JSONException e) {
                  e.printStackTrace();
              }
              // If the reply was not valid JSON, spca is still "" here; initPCAcode then fails to
              // parse it, logs the error and never builds the popup.
              initPCAcode(spca);
              
              
          }
          
          @Override
          public void onFailure(HttpException error, String msg) {
              // Only a message is shown; window stays null, so taps on the region label do
              // nothing.
              Toast.makeText(ServiceApplyActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
          }
      }); 
      }else{
          initPCAcode(proStr);
      }
      
  }
  
  /**
   * The parameter shadows the field of the same name. Each entry gives "v" as code and "n" as
   * name. Its "s" children are kept as raw JSON text and parsed only when that province is tapped.
   */
  private void initPCAcode(String PCAcodeTreeList){
    provinceList = new ArrayList<Province>();
    cityList = new ArrayList<City>();
    areaList = new ArrayList<Area>();
      try {
          JSONArray provinceJA = new JSONArray(PCAcodeTreeList);
          for(int i=0;i<provinceJA.length();i++){
              Province province = new Province ();
              JSONObject pcacode = provinceJA.getJSONObject(i);
              province.setCode(pcacode.getString("v"));
              province.setName(pcacode.getString("n"));
              province.setChildCity(pcacode.getString("s"));
              provinceList.add(province);
              
          }
          
          // Reached only when the whole array parsed, so a malformed tree leaves window null.
          initListview();
      
      } catch (JSONException e) {
          e.printStackTrace();
      }
     
  }
  
      
  /**
   * The three adapters receive the same list objects that the listeners later clear and refill,
   * which is why notifyDataSetChanged is enough to refresh them.
   */
  private void initListview(){
    
    View view = LayoutInflater.from(this)
            .inflate(R.layout.pop_select_city, null);

      provinceLsitview = (ListView) view.findViewById(R.id.province_listview);
      cityLsitview = (ListView) view.findViewById(R.id.city_listview);
      areaLsitview = (ListView) view.findViewById(R.id.area_listview);
      provinceAdaper = new ProvinceAdapter(provinceList, this);
      provinceLsitview.setAdapter(provinceAdaper);
      cityAdaper = new CityAdapter(cityList, this);
      cityLsitview.setAdapter(cityAdaper);
      areaAdaper = new AreaAdapter(areaList, this);
      areaLsitview.setAdapter(areaAdaper);
      provinceLsitview.setOnItemClickListener(provinceListener);
      cityLsitview.setOnItemClickListener(cityListener);
      areaLsitview.setOnItemClickListener(areaListener);


          
          // A focusable popup with a background drawable and outside-touchable set is dismissed by
          // a tap outside it or by the back key.
          window = new PopupWindow(view,
                  LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          window.setFocusable(true);
          window.setOutsideTouchable(true);
          window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

  }
  
  
  AdapterView.OnItemClickListener provinceListener =new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
          provinceAdaper.SetFocus(position);
          
          //刷新
          cityList.clear();
          // from_d restarts with the province name, so re-picking a province does not pile up
          // names. city_text and area_text keep their earlier values until new taps replace them.
          province_text=provinceList.get(position).getName();
          from_d = provinceList.get(position).getName();
          try {
              // The province's raw "s" text becomes the city list; a parse failure leaves whatever
              // cities were added before it.
              JSONArray childCity = new JSONArray(provinceList.get(position).getChildCity());
              for(int i=0;i<childCity.length();i++){
                  City c = new City ();
                  JSONObject cityOb = childCity.getJSONObject(i);
                  c.setCode(cityOb.getString("v"));
                  c.setName(cityOb.getString("n"));
                  c.setChildArea(cityOb.getString("s"));
                  cityList.add(c);
              }
              
          } catch (JSONException e1) {
              e1.printStackTrace();
          }

          
          cityAdaper.notifyDataSetChanged();
          
      }
  };
  
  AdapterView.OnItemClickListener cityListener =new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
          cityAdaper.SetFocus(position);
          
          //刷新
          areaList.clear();
          city_text=cityList.get(position).getName();
          // Appends the city to the label being built.
          from_d = from_d+" "+cityList.get(position).getName();
          try {
              // Each city's "s" text holds its areas as code/name pairs; areas have no further
              // children.
              JSONArray childArea = new JSONArray(cityList.get(position).getChildArea());
              for(int i=0;i<childArea.length();i++){
                  Area area = new Area ();
                  JSONObject areaOb = childArea.getJSONObject(i);
                  area.setCode(areaOb.getString("v"));
                  area.setName(areaOb.getString("n"));
                  areaList.add(area);
              }
              
          } catch (JSONException e1) {
              e1.printStackTrace();
          }
          areaAdaper.notifyDataSetChanged();
      }
  };
  
  AdapterView.OnItemClickListener areaListener =new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
          
        
          // Completes the label: province P, city C and area R give "P C R" on pca_d, then from_d
          // is cleared for the next pick.
          area_text=areaList.get(position).getName();
          areaAdaper.SetFocus(position);
          from_d = from_d+" "+areaList.get(position).getName();

          //刷新
          pca_d.setText(from_d);
          from_d = "";
          window.dismiss();
      }
  };

  
  

  
	@Override
	public void onPause() {
		// The statistics pause call comes before super.onPause, and the resume call after
		// super.onResume, so each pair brackets the visible period.
		StatService.onPause(this);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}  

}

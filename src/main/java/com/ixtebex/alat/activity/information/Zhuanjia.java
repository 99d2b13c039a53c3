/*
 * Shows a form for creating or editing an expert profile and posts it to the server. onCreate
 * reads uid and token from the "loginname" preferences, starts an asynchronous request for expert
 * types, binds the views, and fills the form when the intent carries status 10. Tapping either
 * image opens a chooser for the gallery or the camera. onActivityResult then scales the returned
 * picture into the slot named by num, or takes coordinates back from the map screen. The save
 * button shows a progress dialog and calls commit, which checks the required fields and
 * Base64-encodes the chosen pictures before posting everything with the session credentials.
 */
package com.ixtebex.alat.activity.information;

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
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.ixtebex.alat.activity.service.BaiduMapActivity;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.info.ExpertInfo;
import com.ixtebex.alat.utils.Base64Coder;
import com.ixtebex.alat.utils.ZoomBitmap;
import com.ixtebex.alat.view.CustomDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Zhuanjia extends Activity implements View.OnClickListener {
    /**
     * Folder under external storage where camera shots are written; localTempImgFileName holds the
     * name of the latest shot so onActivityResult can reopen that same file.
     */
    String localTempImgDir = "nongk";
    String localTempImgFileName = "";
    private Spinner mZJSpinner;
    private String token = "";
    private String uid = "";
    /**
     * Form inputs; commit reads each of them again at submit time, so what the user typed
     * overrides any values prefilled by data.
     */
    private EditText mZJjianjie, mZJpost, mZJtitle, mZJname, mZJwork_unit,
            mProvince, mCity, mDistrict, mAddrET;
    /**
     * mSpinner holds the agro_id of the selected expert type, which the spinner listener sets and
     * commit sends as expert_type.
     */
    private String mSpinner, provence = "", city = "", district = "";
    private ImageView imgone, imgtwo;
    Intent intent;
    /**
     * Image slot that the pending photo request targets: 1 for imgone, 2 for imgtwo, set in
     * onClick before getphoto runs.
     */
    private int num;
    /**
     * Scaled pictures picked in this session; only non-null ones are encoded and uploaded by
     * commit.
     */
    Bitmap bitimg1 = null, bitimg2 = null;
    private TextView lonandlat;
    /**
     * lat/lon are the starting point handed to the map screen, while latitude/lontitude are the
     * values sent to the server; "0.0" is the unset marker.
     */
    private String lat = "0.0", lon = "0.0", latitude = "0.0", lontitude = "0.0";

    /**
     * Parallel lists from the expert-type response: index i of list_id is the id for the name at
     * index i of list_name shown in the spinner.
     */
    private ArrayList<String> list_id = new ArrayList<String>();
    private ArrayList<String> list_name = new ArrayList<String>();
    private TextView textView;
    ExpertInfo info;
    private ProgressDialog dialog;
    private String tname;
    private String unit;
    private String post;
    private String zhicheng;
    private String addr;
    private String intro;
    private String pic1;
    private String pic2;
    private String user_type;
    private String type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhuan_jia);
        info = new ExpertInfo();
        SharedPreferences preferences = getSharedPreferences("loginname",
                MODE_PRIVATE);
        token = preferences.getString("token", "");
        uid = preferences.getString("uid", "");
        zhuanjiatype();
        init();
        data();
    }

    private void data() {
        intent = getIntent();
        // Status 10 means edit mode: the intent carries the existing profile. Any other status
        // leaves the form empty and the coordinates at "0.0".
        if (intent.getIntExtra("status", 0) == 10) {
            // The literal text "null" from the caller is turned into an empty field, so the word
            // is never shown or sent back on save.
            tname = intent.getStringExtra("tname").equals("null") ? "" : intent.getStringExtra("tname");
            provence = intent.getStringExtra("province").equals("null") ? "" : intent.getStringExtra("province");
            city = intent.getStringExtra("city").equals("null") ? "" : intent.getStringExtra("city");
            district = intent.getStringExtra("region").equals("null") ? "" : intent.getStringExtra("region");
            post = intent.getStringExtra("post").equals("null") ? "" : intent.getStringExtra("post");
            zhicheng = intent.getStringExtra("zhicheng").equals("null") ? "" : intent.getStringExtra("zhicheng");
            addr = intent.getStringExtra("addr").equals("null") ? "" : intent.getStringExtra("addr");
            intro = intent.getStringExtra("intro").equals("null") ? "" : intent.getStringExtra("intro");
            unit = intent.getStringExtra("unit").equals("null") ? "" : intent.getStringExtra("unit");
            pic1 = intent.getStringExtra("pic1");
            pic2 = intent.getStringExtra("pic2");
            // Expert type id; the expert-type callback uses it to preselect the matching spinner
            // entry once the list arrives.
            type = intent.getStringExtra("type");
            lon = intent.getStringExtra("lon");
            lat = intent.getStringExtra("lat");
            // Edit mode starts the submitted coordinates at the stored ones, so saving without
            // opening the map keeps the old location.
            latitude = lat;
            lontitude = lon;
            mProvince.setText(provence);
            mCity.setText(city);
            mDistrict.setText(district);
            mAddrET.setText(addr);
            mZJname.setText(tname);
            mZJwork_unit.setText(unit);
            mZJpost.setText(post);
            mZJtitle.setText(zhicheng);
            // The intro is stored as HTML, so it is rendered into styled text before it goes into
            // the editor.
            mZJjianjie.setText(Html.fromHtml(intro, null, null));
            lonandlat.setText("经度:" + lon + ";维度:" + lat);
            // pic1 and pic2 are server-relative paths appended to the base host; with both caches
            // turned off, the current image is fetched again each time.
            if (pic1 != null) {
                BitmapUtils bitmap = new BitmapUtils(Zhuanjia.this);
                bitmap.configMemoryCacheEnabled(false);// 不使用内存缓存
                bitmap.configDiskCacheEnabled(false);
                bitmap.display(imgone, "http://test.agri-app.example" + pic1);
            }
            if (pic2 != null) {
                BitmapUtils bitmap = new BitmapUtils(Zhuanjia.this);
                bitmap.configMemoryCacheEnabled(false);// 不使用内存缓存
                bitmap.configDiskCacheEnabled(false);
                bitmap.display(imgtwo, "http://test.agri-app.example" + pic2);
            }
        }
    }

    private void zhuanjiatype() {//专家类型
        // Asks for up to 100 expert types (page 1). The request is asynchronous, so the spinner is
        // filled only after the reply arrives.
        HttpUtils http = new HttpUtils();
        String getUrl = DBConfig.EXPERT_TYPE;
        RequestParams params = new RequestParams();
        params.addBodyParameter("limit", "100");
        params.addBodyParameter("page", "1");
        http.send(HttpRequest.HttpMethod.POST, getUrl, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            // Status "1" carries data.list; "-1" and "0" carry a message in info,
                            // and "0" also ends the local session.
                            if (obj.getString("status").equals("1")) {
                                JSONObject oobj = new JSONObject(obj.getString("data"));
                                JSONArray expertTypes = new JSONArray(oobj.getString("list"));
                                for (int i = 0; i < expertTypes.length(); i++) {
                                    JSONObject object = expertTypes.getJSONObject(i);
                                    list_id.add(object.getString("agro_id"));
                                    list_name.add(object.getString("agro_name"));
                                }
                                // The adapter is set only after both lists are complete, so
                                // spinner positions match list_id indexes.
                                Spinner();
                                if (type != null) {
                                    for (int i = 0; i < list_id.size(); i++) {
                                        if (list_id.get(i).equals(type)) {
                                            // Selecting the entry whose id equals the profile's
                                            // type fires the item listener, which copies that id
                                            // into mSpinner.
                                            mZJSpinner.setSelection(i, true);
                                        }
                                    }
                                }
                            } else if (obj.getString("status").equals("-1")) {
                                Toast.makeText(Zhuanjia.this, obj.getString("info"),
                                        Toast.LENGTH_SHORT).show();
                            } else if (obj.getString("status").equals("0")) {
                                Toast.makeText(Zhuanjia.this, obj.getString("info"),
                                        Toast.LENGTH_SHORT).show();
                                // Clears the stored login so later screens see no session, then
                                // opens CustomDialog as an activity.
                                SharedPreferences sp = getSharedPreferences("loginname",
                                        MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("uid", "");
                                editor.putString("logid", "-1");
                                editor.putString("token", "");
                                editor.putString("username", "");
                                editor.putString("user_header_pic", "");
                                editor.putString("user_type", "");
                                editor.commit();
                                Intent intent = new Intent(Zhuanjia.this,
                                        CustomDialog.class);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Zhuanjia.this, "数据异常！", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(Zhuanjia.this, "网络错误！", Toast.LENGTH_LONG)
                                .show();
                    }
                });
    }

    private void init() {
        mProvince = (EditText) findViewById(R.id.zj_province);
        mCity = (EditText) findViewById(R.id.zj_city);
        mDistrict = (EditText) findViewById(R.id.zj_district);
        mAddrET = (EditText) findViewById(R.id.zj_addr);
        imgone = (ImageView) findViewById(R.id.imgone);
        imgtwo = (ImageView) findViewById(R.id.imgtwo);
        mZJname = (EditText) findViewById(R.id.zj_name);
        mZJwork_unit = (EditText) findViewById(R.id.zj_work_unit);
        mZJpost = (EditText) findViewById(R.id.zj_post);
        mZJtitle = (EditText) findViewById(R.id.zj_title);
        mZJjianjie = (EditText) findViewById(R.id.zj_jianjie);
        mZJSpinner = (Spinner) findViewById(R.id.zj_agro_id);
        textView = (TextView) findViewById(R.id.zj_save);
        lonandlat = (TextView) findViewById(R.id.lonandlat);
        imgone.setOnClickListener(this);
        imgtwo.setOnClickListener(this);
        mZJSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Maps the chosen position back to its agro_id through the parallel list.
                mSpinner = list_id.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        textView.setOnClickListener(this);
        lonandlat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the map screen centred on lat/lon; the result comes back to
                // onActivityResult as resultCode 111.
                Intent intent = new Intent(Zhuanjia.this, BaiduMapActivity.class);
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lon);
                startActivityForResult(intent, 111);
            }
        });
    }

    private void Spinner() {
        // Shows list_name through the zhuanjia_itme row layout; selection indexes line up with
        // list_id.
        ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this,
                R.layout.zhuanjia_itme, list_name);
        mZJSpinner.setAdapter(_Adapter);
    }

    public void btnClick(View view) {
        // Only zj_fanhui is handled: it closes the screen without saving. Other ids are ignored.
        switch (view.getId()) {
            case R.id.zj_fanhui:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picture results arrive with RESULT_OK and request code 1 for the camera or 2 for the
        // gallery; the map screen is recognised by resultCode 111 instead.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Bitmap bmp;
                    // Must match the check in getphoto: with storage mounted the camera wrote the
                    // full image to the temp file; otherwise only the thumbnail in the "data"
                    // extra is returned.
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // This first decode only fills outWidth and outHeight, so the size can be
                        // checked before any pixels are loaded.
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(
                                Environment.getExternalStorageDirectory() + "/"
                                        + localTempImgDir + "/" + localTempImgFileName,
                                opts);
                        // Any side over 1280 pixels decodes at half size on each axis, e.g.
                        // 4000x3000 loads as 2000x1500; smaller images load at full size.
                        if (opts.outHeight > 1280 || opts.outWidth > 1280) {
                            opts.inJustDecodeBounds = false;
                            opts.inSampleSize = 2;
                            bmp = BitmapFactory.decodeFile(Environment
                                            .getExternalStorageDirectory() + "/"
                                            + localTempImgDir + "/" + localTempImgFileName,
                                    opts);
                        } else {
                            bmp = BitmapFactory.decodeFile(Environment
                                    .getExternalStorageDirectory() + "/"
                                    + localTempImgDir + "/" + localTempImgFileName);
                        }
                    } else {
                        bmp = (Bitmap) data.getExtras().get("data");
                    }
                    if (bmp != null && !bmp.equals("")) {
                        // The image goes to the slot recorded in num and is scaled by dealBitmap
                        // before it is shown and kept for upload.
                        if (num == 1) {
                            bitimg1 = dealBitmap(bmp);
                            imgone.setImageBitmap(bitimg1);
                        } else if (num == 2) {
                            bitimg2 = dealBitmap(bmp);
                            imgtwo.setImageBitmap(bitimg2);
                        }
                    }

                    break;
                case 2:
                    // Gallery picks give a content Uri, which getAbsoluteImagePath turns into a
                    // file path, decoded with the same 1280-pixel rule as camera shots.
                    if (data != null) {
                        Bitmap bit;
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(
                                getAbsoluteImagePath(data.getData()), opts);
                        if (opts.outHeight > 1280 || opts.outWidth > 1280) {
                            opts.inJustDecodeBounds = false;
                            opts.inSampleSize = 2;
                            bit = BitmapFactory.decodeFile(
                                    getAbsoluteImagePath(data.getData()), opts);
                        } else {
                            bit = BitmapFactory.decodeFile(getAbsoluteImagePath(data
                                    .getData()));
                        }
                        if (bit != null) {
                            if (num == 1) {
                                bitimg1 = dealBitmap(bit);
                                imgone.setImageBitmap(bitimg1);
                            } else if (num == 2) {
                                bitimg2 = dealBitmap(bit);
                                imgtwo.setImageBitmap(bitimg2);
                            }
                        }

                    }
                    break;
            }
        } else if (resultCode == 111) {
            // The doubles are turned into strings for the form, e.g. 34.75 becomes "34.75"; a
            // missing extra defaults to 0.0 and becomes "0.0".
            latitude = data.getDoubleExtra("selectlat", 0.0) + "";
            lontitude = data.getDoubleExtra("selectlng", 0.0) + "";
            // A zero coordinate shows a warning, but the label is still updated and the zero value
            // will still be submitted.
            if ("0.0".equals(latitude) || "0.0".equals(lontitude)) {
                Toast.makeText(this, "定位失败！", Toast.LENGTH_SHORT).show();
            }
            lonandlat.setText("经度:" + lontitude + ";维度:" + latitude);
        }
    }

    public void placeClick(View view) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgone:
                num = 1;
                getphoto();
                break;
            case R.id.imgtwo:
                num = 2;
                getphoto();
                break;
            case R.id.zj_save://提交到服务器
                // The progress dialog is dismissed on every path out of commit: a validation
                // failure, a server reply, or a network error.
                dialog = new ProgressDialog(this);
                dialog.setMessage("请稍后...");
                dialog.show();
                commit();
                break;
        }
    }

    private void commit() {//提交到服务器
        String simg1 = "", simg2 = "";
        if (bitimg1 != null) {
            ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
            // Each picture is compressed again as JPEG at quality 60 and sent as Base64 text
            // rather than as a file part.
            bitimg1.compress(Bitmap.CompressFormat.JPEG, 60, imageStream);
            byte[] imageBytes = imageStream.toByteArray();
            simg1 = new String(Base64Coder.encodeLines(imageBytes));
        }
        if (bitimg2 != null) {
            ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
            bitimg2.compress(Bitmap.CompressFormat.JPEG, 60, imageStream);
            byte[] imageBytes = imageStream.toByteArray();
            simg2 = new String(Base64Coder.encodeLines(imageBytes));
        }
        tname = mZJname.getText().toString();
        unit = mZJwork_unit.getText().toString();
        post = mZJpost.getText().toString();
        zhicheng = mZJtitle.getText().toString();
        intro = mZJjianjie.getText().toString();

        provence = mProvince.getText().toString();
        city = mCity.getText().toString();
        district = mDistrict.getText().toString();
        addr = mAddrET.getText().toString();

        // Only the real name and work unit must be non-blank after trimming; all other fields may
        // be empty.
        if (!"".equals(tname.trim()) && tname != null && !"".equals(unit.trim()) && unit != null && !"".equals(tname.trim()) && tname != null && !"".equals(tname.trim()) && tname != null && !"".equals(tname.trim()) && tname != null) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("uid", uid);
            params.addBodyParameter("token", token);
            params.addBodyParameter("tname", tname);
            params.addBodyParameter("expert_intro", intro);
            params.addBodyParameter("expert_province", provence);
            params.addBodyParameter("expert_city", city);
            params.addBodyParameter("expert_region", district);
            params.addBodyParameter("expert_unit", unit);
            params.addBodyParameter("expert_post", post);
            params.addBodyParameter("expert_type", mSpinner);
            params.addBodyParameter("expert_zhicheng", zhicheng);
            params.addBodyParameter("expert_addr", addr);
            // latitude and lontitude start from the lat and lon of the intent in edit mode ("0.0"
            // otherwise) and change when a map result comes back.
            params.addBodyParameter("expert_lat", latitude);
            params.addBodyParameter("expert_lon", lontitude);
            // Picture parameters are added only for slots chosen in this session, so editing
            // without new pictures sends no picture fields.
            if (!"".equals(simg1)) {
                params.addBodyParameter("expert_pic1", simg1);
            }
            if (!"".equals(simg2)) {
                params.addBodyParameter("expert_pic2", simg2);
            }
            String url = DBConfig.APP_EXPERT;
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        // On status "1" the server's message is shown and the screen closes.
                        if (object.optString("status").equals("1")) {
                            Toast.makeText(Zhuanjia.this, object.optString("info"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (object.getString("status").equals("-1")) {
                            Toast.makeText(Zhuanjia.this, object.optString("info"), Toast.LENGTH_SHORT).show();
                        } else if (object.optString("status").equals("0")) {
                            // Status "0" clears the uid, logid and token, then opens CustomDialog,
                            // the same as the expert-type handler does.
                            SharedPreferences sp = getSharedPreferences("loginname", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("uid", "");
                            editor.putString("logid", "-1");
                            editor.putString("token", "");
                            editor.commit();
                            Intent intent = new Intent(Zhuanjia.this, CustomDialog.class);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the try block whether parsing worked or not, so a malformed reply
                    // still closes the progress dialog.
                    dialog.dismiss();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    dialog.dismiss();
                    Toast.makeText(Zhuanjia.this, "网络错误！", Toast.LENGTH_LONG).show();
                }


            });

        } else {
            dialog.dismiss();
            Toast.makeText(this, "真实姓名或工作单位不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    public void getphoto() {
        // Builds a chooser dialog from select_pop with three actions: gallery, camera, and cancel.
        // Each one closes the dialog.
        LayoutInflater inflater = LayoutInflater.from(Zhuanjia.this);
        final View view = inflater.inflate(R.layout.select_pop, null);
        final Dialog dialog = new AlertDialog.Builder(Zhuanjia.this).create();
        dialog.show();
        dialog.setContentView(view);
        view.findViewById(R.id.select_photo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // ACTION_PICK on the external images collection lets the user choose an
                        // existing picture; request code 2 routes the result to the gallery
                        // branch.
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(intent, 2);
                        dialog.cancel();
                    }
                });
        view.findViewById(R.id.take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    try {
                        File dir = new File(
                                Environment.getExternalStorageDirectory() + "/"
                                        + localTempImgDir);
                        // The temp folder is created on demand so the camera has somewhere to
                        // write its output.
                        if (!dir.exists())
                            dir.mkdirs();
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // A millisecond timestamp gives each shot its own name. The field is
                        // updated before the camera starts, so onActivityResult reads back this
                        // exact file.
                        localTempImgFileName = System.currentTimeMillis() + ".jpg";
                        File f = new File(dir, localTempImgFileName);
                        Uri u = Uri.fromFile(f);
                        intent.putExtra("orientation", 0);
                        // EXTRA_OUTPUT makes the camera write its full-size image to this file
                        // rather than returning it in the result intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                        startActivityForResult(intent, 1);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without external storage no output file is given, so the camera returns only
                    // a small bitmap in the result extras.
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    startActivityForResult(intent, 1);
                }
                dialog.cancel();
            }
        });
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    protected String getAbsoluteImagePath(Uri uri) {
        // Asks the media provider for the DATA column of the picked image and returns it from the
        // first row as a file path.
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
        Cursor cursor = managedQuery(uri, proj, // Which columns to return
                null, // WHERE clause; which rows to return (all rows)
                null, // WHERE clause selection arguments (none)
                null); // Order-by clause (ascending by name)
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * 照片大于1000k时按比例缩小
     *
     * @param bitmap 原照片
     */
    private Bitmap dealBitmap(Bitmap bitmap) {
        // The size is checked on a JPEG encoded at quality 100. Dividing both sides by sqrt(ratio)
        // cuts the pixel count by that ratio.
        double maxSize = 1000.00;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        // Integer division: 2,500,000 bytes gives 2441 KB, so ratio 2.441 and sqrt about 1.562
        // scale 4000x3000 to about 2560x1920 through ZoomBitmap.zoomImage.
        double mid = b.length / 1024;
        if (mid > maxSize) {
            double i = mid / maxSize;
            bitmap = ZoomBitmap.zoomImage(bitmap, bitmap.getWidth()
                    / Math.sqrt(i), bitmap.getHeight() / Math.sqrt(i));
            return bitmap;
        }
        return bitmap;
    }

    @Override
    public void onPause() {
        // Reports the page pause and resume to the analytics service so the time spent on this
        // screen is recorded.
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}

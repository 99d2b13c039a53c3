/*
 * Loads a list of expert categories from the server in one request and shows it in a list. When a
 * category is tapped, it opens ExpertListActivity with that category's name and id. The request is
 * a POST for page 1 with a limit of 100. The JSON reply is handled by its status: "1" fills mList,
 * "-1" shows the server's message, and "0" clears the stored login and opens CustomDialog. mList
 * is the same list the adapter was built on, so adding to it and notifying the adapter updates the
 * view.
 */
package com.ixtebex.alat.activity.ask;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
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
import com.ixtebex.alat.adapter.ExpertsAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.info.ExpertManagementInfo;
import com.ixtebex.alat.view.CustomDialog;
import com.ixtebex.alat.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreExpertActivity2 extends Activity {
    private CustomListView mCustomListView;
    private ExpertsAdapter expertAdapter;
    private TextView mExpertListName ;

    private ProgressBar init_progree;
    private TextView init_text;
    /**
     * The backing list passed to the adapter; the success callback appends to it and notifies the
     * adapter.
     */
    List<ExpertManagementInfo> mList;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_expert_list);
        // Must run before the progress bar and message text are used below, because it looks them
        // up.
        init();
        intent = getIntent();
        mList = new ArrayList<ExpertManagementInfo>();
        expertAdapter = new ExpertsAdapter(MoreExpertActivity2.this , mList);
        mCustomListView = (CustomListView) findViewById(R.id.list_more_expert);
        mCustomListView.setOnItemClickListener(itemClickListener);
        mCustomListView.setAdapter(expertAdapter);
        init_progree.setVisibility(View.VISIBLE);
        init_text.setVisibility(View.GONE);
        getExpertType();
    }

    private void init() {
        init_text = (TextView) findViewById(R.id.init_text);
        init_progree = (ProgressBar) findViewById(R.id.init_progree);
        mExpertListName = (TextView) findViewById(R.id.expert_list_name);
        mExpertListName.setText("专家分科");
    }

    private void getExpertType() {
        HttpUtils http = new HttpUtils();
        String getUrl = DBConfig.EXPERT_TYPE;
        RequestParams params = new RequestParams();
        // Only one request is made, so at most the first 100 categories come back as the server
        // pages them.
        params.addBodyParameter("limit", "100");
        params.addBodyParameter("page", "1");
        Log.i("AppLog", getUrl);
        http.send(HttpRequest.HttpMethod.POST, getUrl, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            // Only status "1" and the parse-error branch hide the progress bar.
                            // Any status other than "1", "-1" or "0" changes nothing.
                            if (obj.getString("status").equals("1")) {
                                JSONObject oobj = new JSONObject(obj.getString("data"));
                                JSONArray orders = new JSONArray(oobj.getString("list"));
                                for (int i = 0; i < orders.length(); i++) {
                                    JSONObject item = orders.getJSONObject(i);
                                    ExpertManagementInfo info = new ExpertManagementInfo();
                                    // Each field is set only when its key is present. A missing
                                    // key leaves that field as ExpertManagementInfo sets it.
                                    if (item.has("agro_ico")){
                                        // The icon value is a path; a fixed host is put in front
                                        // of it to make a full URL.
                                        info.setAgro_ico("http://img.example"+item.optString("agro_ico"));
                                    }
                                    if (item.has("agro_id")){
                                        info.setAgro_id(item.optString("agro_id"));
                                    }
                                    if (item.has("agro_name")) {
                                        info.setAgro_name(item.optString("agro_name"));
                                    }
                                    mList.add(info);
                                }
                                init_progree.setVisibility(View.GONE);
                                expertAdapter.notifyDataSetChanged();
                            } else if (obj.getString("status").equals("-1")) {
                                Toast.makeText(MoreExpertActivity2.this,
                                        obj.getString("info"), Toast.LENGTH_SHORT)
                                        .show();
                            } else if (obj.getString("status").equals("0")) {
                                Toast.makeText(MoreExpertActivity2.this, "登录过期！",
                                        Toast.LENGTH_SHORT).show();
                                // This is the same "loginname" preferences file that
                                // PictureAskActivity reads for "userName".
                                SharedPreferences sp = getSharedPreferences(
                                        "loginname", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("uid", "");
                                // The stored login is cleared by blanking uid and token and
                                // setting logid to "-1". commit writes this before the dialog
                                // opens.
                                editor.putString("logid", "-1");
                                editor.putString("token", "");
                                editor.commit();
                                Intent intent = new Intent(MoreExpertActivity2.this,
                                        CustomDialog.class);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            init_text.setVisibility(View.VISIBLE);
                            init_text.setText("数据异常，请联系客服！");
                            init_progree.setVisibility(View.GONE);
                            Toast.makeText(MoreExpertActivity2.this, "数据异常！", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network failure only shows a toast; the progress bar is left as it is.
                        Toast.makeText(MoreExpertActivity2.this, "网络错误！", Toast.LENGTH_LONG).show();
                    }

                });
    }

    /**
     * hot is "1" only when type equals 1. type is an int field that defaults to 0 and is not
     * assigned here, so hot is "2" unless that changes.
     */
    AdapterView.OnItemClickListener itemClickListener =new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            String hot = "2";
            if (type == 1) {
                hot = "1";
            }
            Intent intent = new Intent(MoreExpertActivity2.this, ExpertListActivity.class);
            // The row position is used directly as the index into mList, with no header offset.
            ExpertManagementInfo info = mList.get(i);
            intent.putExtra("name", info.getAgro_name());
            // The same agro_id is sent under both "sore" and "expert_type".
            intent.putExtra("sore", info.getAgro_id());
            intent.putExtra("hot", hot);
            intent.putExtra("expert_type", info.getAgro_id());
            // Passes on the "isgold" extra from the intent that started this screen, unchanged.
            intent.putExtra("isgold", getIntent().getStringExtra("isgold"));
            startActivity(intent);
        }
    };

    int type;

    /**
     * Closes the screen whichever view is clicked.
     */
    public void btnClick(View view) {

        finish();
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

/*
 * Lists learning items of three categories in a pull-to-refresh XListView and opens the clicked
 * one in another screen. getdata fills the first batch from a form POST whose JSON reply becomes
 * Info objects. Category switches, refresh and load-more send query-string GETs by passing handler
 * or handler2 to UtilsGet.doGet: handler empties list before parsing the reply text, while
 * handler2 keeps the list. All these paths share list, adapter, index, pageSize and src_type_id.
 */
package com.ixtebex.alat.activity.learn;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.service.RecommendWebActivity;
import com.ixtebex.alat.adapter.LearnClassAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.json.LearnListJson;
import com.ixtebex.alat.utils.UtilsGet;
import com.ixtebex.alat.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearnShucaiFragment extends Fragment implements XListView.IXListViewListener
{
    private LearnClassAdapter adapter;
    private ProgressBar bar;
    private XListView mListView;

    private Handler mHandler;

    private ProgressBar init_progree;

    private RadioGroup classgroup;

    private String data;

    private String url;

    private List<Info> list;

    /**
     * Start position passed to LearnListJson.readLearnList and the first array index in getdata.
     * It is 0 for a new view, a category switch or a refresh, and the old pageSize after a
     * load-more.
     */
    private int index = 0;
    private int offset = 0;
    /**
     * Items asked for per GET. Category switches and refresh reset it to 4, and each load-more
     * raises it by 4, so batches grow 4, 8, 12 while offset stays put.
     */
    private int pageSize = 4;

    /**
     * src_content_type is sent unchanged with every GET. src_type_id is set to 3, 2 or 1 by the
     * radio cases and also decides which screen an item click opens.
     */
    private int src_content_type = 2;
    private int src_type_id = 1;


    /**
     * The base ends in offset=, so offset is appended directly; offset is never reassigned here
     * and stays 0.
     */
    private String urll = "http://192.168.31.169:8080/agriculturehelper/app/apStudy!selectList.action?offset="; //urll后面是offset的值

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.learn_class_fragment, container, false);

        // Both fields are looked up by R.id.progess, so they are the same ProgressBar: getdata
        // hides it as init_progree, and the GET paths hide it as bar.
        bar = (ProgressBar) view.findViewById(R.id.progess);
        init_progree = (ProgressBar) view.findViewById(R.id.progess);
        classgroup = (RadioGroup) view.findViewById(R.id.learn_class_group);
        mListView = (XListView) view.findViewById(R.id.learn_class_list);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        mListView.setOnItemClickListener(listener);

        mHandler = new Handler();
        classgroup.setOnCheckedChangeListener(checked);
        // The adapter wraps this exact list, and all later changes happen in place before
        // notifyDataSetChanged, so list must not be replaced by a new object.
        list = new ArrayList<Info>();
        // a new view's list is filled from its start
        index = 0;
        adapter = new LearnClassAdapter(getActivity(), list);
        mListView.setAdapter(adapter);
        getdata();
        return view;
    }

    /**
     * Also shows the progress bar and hides the list until handler or handler2 restores them. With
     * offset 0, pageSize 4 and src_type_id 3, the URL ends
     * 0&pageSize=4&src_content_type=2&src_type_id=3.
     */
    private String buildUrl(int pageSize2, int src_type_id2){
        bar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        return urll+offset+"&pageSize="+pageSize2+"&src_content_type="+src_content_type+"&src_type_id="+src_type_id2;
    }

    RadioGroup.OnCheckedChangeListener checked= new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkId) {
            // Every case resets index and pageSize so that a switch starts at the first batch; the
            // reply goes to handler, which clears the list first.
            switch (checkId) {
                case R.id.learn_class_video:
                    /**
                     *  网路请求视频列表
                     */
                    index = 0;
                    src_type_id = 3;
                    pageSize = 4;
                    url = buildUrl(pageSize,src_type_id);
                    UtilsGet.doGet(url, handler);
                    break;

                case R.id.learn_class_ppt:
                    /**
                     *  网路请求ppt
                     */
                    index = 0;
                    src_type_id = 2;
                    pageSize = 4;
                    url = buildUrl(pageSize,src_type_id);
                    UtilsGet.doGet(url, handler);

                    break;

                case R.id.learn_class_article:
                    /**
                     * 	网路请求文章列表
                     */
                    index = 0;
                    src_type_id =1;
                    pageSize = 4;
                    url = buildUrl(pageSize,src_type_id);
                    UtilsGet.doGet(url, handler);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Gets the reply text in msg.obj; clearing list before parsing makes the new batch take the
     * place of the shown items rather than join them.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            data = (String) msg.obj;
            list.clear();
            if (adapter == null && data != null) {
                adapter = new LearnClassAdapter(getActivity(), list);
                mListView.setAdapter(adapter);
            }
            LearnListJson.readLearnList(data, list, index);
            adapter.notifyDataSetChanged();
            // Restores the list that buildUrl hid.
            if (bar != null) {
                bar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }

        };
    };

    /**
     * Category 3 sends the item's source URL to the video player. Categories 1 and 2 send a page
     * URL built from the study id to a web screen. Both go in the url extra.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            Info info =list.get(position-2);
            String sid = info.getStudyId();
            String url = "";
            if(src_type_id==3){
                url = info.getSrcUrl();
                intent.setClass(getActivity(), PlayVideoActivity.class);
            }else{
                if(src_type_id==1){
                    url = "http://192.168.31.169:8080/agriculturehelper/study!selectOne.action?studyId="+sid ;
                }else if(src_type_id==2){
                    url = "http://192.168.31.169:8080/agriculturehelper/apStudy!showPptContent.action?srcId="+sid;
                }

                intent.setClass(getActivity(), RecommendWebActivity.class);
            }

            intent.putExtra("url",url);
            startActivity(intent);
        }
    };

    /**
     * Handles load-more replies: list is not cleared, and index holds the old pageSize when the
     * parse runs.
     */
    Handler handler2 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            data = (String) msg.obj;
            if (adapter == null&&data!=null) {
                adapter = new LearnClassAdapter(getActivity(), list);
                mListView.setAdapter(adapter);
            }
            LearnListJson.readLearnList(data, list,index);
            adapter.notifyDataSetChanged();
            if(bar!=null){
                bar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        };
    };

    /**
     * After 2000 ms the list is emptied and shown empty at once, and paging returns to the first
     * batch of the current category. The reply goes to handler, and onLoad stops the header
     * without waiting for it.
     */
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                list.clear();
                adapter.notifyDataSetChanged();
                index = 0;
                pageSize = 4;
                url = urll+offset+"&pageSize="+pageSize+"&src_content_type="+src_content_type+"&src_type_id="+src_type_id;
                UtilsGet.doGet(url, handler);
                onLoad();
            }
        }, 2000);
    }

    /**
     * After 2000 ms, index takes the old pageSize before pageSize grows: 4 gives index 4 and
     * pageSize 8, then index 8 and pageSize 12. The URL is built inline, so the list stays
     * visible, and the reply goes to handler2.
     */
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                index = pageSize;
                pageSize += 4;
                url = urll+offset+"&pageSize="+pageSize+"&src_content_type="+src_content_type+"&src_type_id="+src_type_id;
                UtilsGet.doGet(url, handler2);
                onLoad();
            }
        }, 2000);
    }

    /**
     * Ends both the refresh header and the load-more footer animation.
     */
    @SuppressLint("SimpleDateFormat")
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis())));
    }


    private int limit = 10;
    private int page = 1;
    private int total = 0;
    /**
     * Posts type_id 320, limit 10 and page 1. With status "1" it reads data, its list array and
     * allnum into total, and appends one Info per element; other statuses only refresh the
     * adapter. JSON errors and network failures empty the list, and every path hides the progress
     * bar.
     */
    private void getdata() {


        HttpUtils http = new HttpUtils();
        String requestUrl = DBConfig.LEARN_LISTS;
        RequestParams params = new RequestParams();
        params.addBodyParameter("type_id", 320+"");
        params.addBodyParameter("limit", limit+"");
        params.addBodyParameter("page", page+"");
        http.send(HttpRequest.HttpMethod.POST,requestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    if (obj.getString("status").equals("1")){
                        JSONObject oobj = new JSONObject(obj.getString("data"));
                        JSONArray lists = new JSONArray(oobj.getString("list"));
                         total =  oobj.getInt("allnum");
                        // Starts at index, which onCreateView set to 0; optString gives an empty
                        // string for a missing field.
                        for (int i = index; i < lists.length(); i++) {
                            Info info = new Info();
                            JSONObject object = lists.getJSONObject(i);
                            String title1 = object.optString("title");
                            String create_dt1 = object.optString("create_dt");
                            String studyId1 = object.optString("id");
                            String srcUrl1 = object.optString("ppt_path");

                            Log.i("dev",title1);
                            Log.i("dev",studyId1);
                            Log.i("dev",srcUrl1);
                            info.setPostTitle(title1);
                            info.setPostTime(create_dt1);
                            info.setStudyId(studyId1);
                            info.setSrcUrl(srcUrl1);
                            list.add(info);
                        }
                        init_progree.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }else {
                        adapter.notifyDataSetChanged();
                        init_progree.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    list.clear();
                    init_progree.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A late reply can find the fragment detached; getActivity is then null and the
                // toast is skipped.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络错误！", Toast.LENGTH_LONG).show();
                }
                list.clear();
                init_progree.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPause() {
        StatService.onPause(this);  //统计时长
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);  //统计时长
    }
}

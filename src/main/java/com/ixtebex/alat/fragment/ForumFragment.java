/*
 * Shows a pull-to-refresh list of hot forum posts loaded page by page from a server, with buttons
 * that open per-board post lists and a popup for starting a new post. Pulling down resets page to
 * 1 and reloads; pulling up advances page and fetches only while it stays within the page count
 * derived from the server's total. getdata appends each page's posts to the list that backs the
 * adapter, and its callback steps page back after a failed next-page request. Posting needs a uid
 * saved in the loginname preferences; without one a dialog activity is opened instead.
 */
package com.ixtebex.alat.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.forum.PostDetailsActivity;
import com.ixtebex.alat.activity.forum.PostInvitationActivity;
import com.ixtebex.alat.activity.forum.PostListActivity;
import com.ixtebex.alat.adapter.PostListAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.json.UserNameImgJson;
import com.ixtebex.alat.view.CustomDialog;
import com.ixtebex.alat.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumFragment extends Fragment {
    private View view;
    private ListView mListView;
    private PullToRefreshListView myRefreshListview;
    private ListView mlistview;
    private PostListAdapter adapter;
    private PopupWindow popupwindow;
    private List<Info> list;
    private Intent intent;
    private String url;
    private String spaceID;
    private RoundImageView img;
    private int index = 0;
    private String uid="";
    private String token="";
    /**
     * Recomputed from total on every pull-up.
     */
    private int pageCount;
    /**
     * Post count from allnum in the last successful reply; it stays 0 before any reply, so an
     * early pull-up finds no further page.
     */
    private int total;
    //当前页码
    public int page = 1;
    /**
     * Posts per page sent to the server; onPullUpToRefresh divides total by a literal 10, so the
     * two must stay equal for the page count to match.
     */
    private String limit = "10";
    private TextView init_text;
    private Button btn_manure,btn_pesticide,btn_fruit,btn_vegetable,btn_safety,btn_germchit;
    private ProgressBar init_progree;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.forum_fragment, container, false);
        myRefreshListview = (PullToRefreshListView) view.findViewById(R.id.hotcon_pullListview);
        // The adapter goes on the inner ListView, which the pull-to-refresh view wraps.
        mlistview = myRefreshListview.getRefreshableView();
        init_text= (TextView) view.findViewById(R.id.init_text);
        init_progree= (ProgressBar) view.findViewById(R.id.init_progree);
        list = new ArrayList<Info>();
        adapter = new PostListAdapter(getActivity(), list);
        mlistview.setAdapter(adapter);
        // BOTH enables pull-down for a reload from page 1 and pull-up for the next page.
        myRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
        // The first load runs with page 1 before the refresh listener is attached.
        getdata();


        myRefreshListview.setOnRefreshListener(new PullToRefreshBase. OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes getdata clear the list before requesting, so the reload
                // replaces rather than appends.
                page = 1;
                getdata();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                // Ceiling division of total by 10: with total 23 the remainder is 3, so pageCount
                // is 3; a pull-up from page 3 makes page 4, which exceeds 3, so page returns to 3
                // and no request is sent. With total 20 pageCount is 2.
                int remainder = total % 10;

                if (remainder == 0){
                    pageCount = total / 10;
                }else {
                    pageCount = total / 10 + 1;
                }
                if (page<=pageCount){
                    getdata();
                }else {
                    page = page - 1;
                    // Ending the refresh goes through the handler rather than a direct call, so
                    // the footer reset runs on a later turn of the main loop.
                    Message m = new Message();
                    m.what = 1;
                    handler.sendMessage(m);
                }
            }
        });
        mlistview.setOnItemClickListener(itemClickListener);
        init();
        // imgicon also loads uid, which the posting buttons check, so it must run before those
        // buttons are used.
        imgicon();
        return view;
    }

    private void init() {
        img = (RoundImageView) view.findViewById(R.id.slide_icon);
        view.findViewById(R.id.forum_safety).setOnClickListener(listener);
        view.findViewById(R.id.forum_germchit).setOnClickListener(listener);
        view.findViewById(R.id.forum_manure).setOnClickListener(listener);
        view.findViewById(R.id.forum_pesticide).setOnClickListener(listener);
        view.findViewById(R.id.forum_send).setOnClickListener(listener);
    }
    private void  imgicon(){
        SharedPreferences preferences = getActivity().
                getSharedPreferences("loginname",
                        getActivity().MODE_PRIVATE);
        String header_pic_url = preferences.getString("user_header_pic","");
        uid = preferences.getString("uid","");
        img = (RoundImageView) view.findViewById(R.id.slide_icon);
        // Both an empty value and the text null mean no picture, and the bundled avatar is used.
        if("".equals(header_pic_url)||"null".equals(header_pic_url)){
            img.setImageResource(R.drawable.user_img);
        }else {
            BitmapUtils bitmapUtils = new BitmapUtils(
                    getActivity());
            // With both caches off, the avatar is downloaded on every call instead of being taken
            // from a cache.
            bitmapUtils.configMemoryCacheEnabled(false);
            bitmapUtils.configDiskCacheEnabled(false);
            // The stored value is a path appended to a fixed host.
            bitmapUtils.display(img, "http://test.forum.example"+header_pic_url);
        }
    }

    private void showMessageDialog(){
        // Opened in place of posting when no uid is saved, with the extra cox set to forum.
        Intent intent = new Intent(getActivity(), CustomDialog.class);
        intent.putExtra("cox", "forum");
        startActivity(intent);
    }
    /**
     * Builds a new popup each time forum_send opens one; 250 and 380 are the width and height in
     * pixels, and true makes the popup focusable.
     */
    public void initmPopupWindowView() {

        // 获取自定义布局文件的视图
        View customView = getActivity().getLayoutInflater().inflate(R.layout.popview_item,
                null, false);
        // 创建PopupWindow实例,250,380分别是宽度和高度
        popupwindow = new PopupWindow(customView, 250, 380,
                true);
        // 设置动画效果
        popupwindow.setAnimationStyle(R.style.AnimationFade);
        popupwindow.setOutsideTouchable(true);
        // 自定义view添加触摸事件
        customView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch on the popup's own view dismisses it and drops the reference, so the
                // next forum_send press builds a fresh one; returning false leaves the event
                // unconsumed.
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }

                return false;
            }
        });
        // The four popup buttons share listener, which opens the post editor with a different fid
        // for each.
        Button btton2 = (Button) customView.findViewById(R.id.button2);
        Button btton3 = (Button) customView.findViewById(R.id.button3);
        Button btton4 = (Button) customView.findViewById(R.id.button4);
        Button btton5 = (Button) customView.findViewById(R.id.button5);
        btton2.setOnClickListener(listener);
        btton3.setOnClickListener(listener);
        btton4.setOnClickListener(listener);
        btton5.setOnClickListener(listener);
    }

    private void getdata() {
        // Page 1 means a reload: old posts are cleared and the empty list shown before the
        // request; later pages append to what is there.
        if (page == 1) {
            list.clear();
            adapter.notifyDataSetChanged();
        }
        HttpUtils http = new HttpUtils();
        String getUrl = DBConfig.HOTCON_LISTS;
        RequestParams params = new RequestParams();
        // Sent as a POST body with the page size, the current page and an empty keyWord.
        params.addBodyParameter("limit", ""+ limit);
        params.addBodyParameter("page", ""+page);
        params.addBodyParameter("keyWord","");
        http.send(HttpRequest.HttpMethod.POST, getUrl, params,
                new RequestCallBack<String>() {
                    /**下载中**/
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    /**开始**/
                    public void onStart() {
                    }


                    /**下载成功**/
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            /** 返回的json字符串 **/
                            JSONObject obj = new JSONObject(responseInfo.result);
                            // getString turns a numeric status into text too, so a status of 1
                            // sent as a number also matches.
                            if (obj.getString("status").equals("1")) {
                                // data and list are read as strings and parsed again, which
                                // accepts them either as nested JSON or as JSON text inside a
                                // string.
                                JSONObject oobj = new JSONObject(obj.getString("data"));
                                JSONArray lists=new JSONArray(oobj.getString("list"));
                                // This total drives the next pull-up's pageCount.
                                total = oobj.getInt("allnum");

                                for (int i = 0; i < lists.length(); i++) {
                                    Info info = new Info();
                                    JSONObject object = lists.getJSONObject(i);
                                    // optString gives an empty string for a missing field, so a
                                    // post lacking one still appears.
                                    info.setPostTitle(object.optString("subject"));
                                    info.setPostHeader(object.optString("user_header_pic"));
                                    info.setPostText(object.optString("message"));
                                    info.setUserName(object.optString("author"));
                                    info.setPostTime("  "+object.optString("dateline"));
                                    info.setPostReply("  "+object.optString("replycredit"));
                                    info.setId(object.optString("tid"));
                                    list.add(info);
                                }
                                init_progree.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                                // list holds every page loaded so far, so the empty notice shows
                                // only when no posts have been loaded at all.
                                if (list.size() == 0) {
                                    init_text.setVisibility(View.VISIBLE);
                                    init_text.setText("暂无热门话题！");
                                } else {
                                    init_text.setVisibility(View.GONE);
                                }
                                myRefreshListview.onRefreshComplete();
                            }else{
                                // A status other than 1 shows the empty notice but keeps posts
                                // already listed; page 1 was cleared before the request.
                                init_text.setVisibility(View.VISIBLE);
                                init_text.setText("暂无热门话题！");
                                adapter.notifyDataSetChanged();
                                myRefreshListview.onRefreshComplete();
                                init_progree.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // A malformed reply discards every loaded page, not only the page being
                            // requested.
                            e.printStackTrace();
                            list.clear();
                            init_text.setVisibility(View.VISIBLE);
                            init_text.setText("数据异常，请联系客服！");
                            init_progree.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            myRefreshListview.onRefreshComplete();
                        }
                    }

                    public void onFailure(HttpException error, String msg) {
                        // No activity once the user has left the screen: no toast then.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "网络错误！", Toast.LENGTH_LONG).show();
                        }
                        // A failed next page keeps the pages shown and steps the page back, so
                        // the next pull-up asks for it again.
                        if (page == 1) {
                            list.clear();
                        } else {
                            page--;
                        }
                        // The network notice appears even when earlier pages remain in the list.
                        init_text.setVisibility(View.VISIBLE);
                        init_text.setText("网络错误，请检查网络！");
                        init_progree.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        myRefreshListview.onRefreshComplete();

                    }
                });
    }

    @Override
    public void onStop() {
        // A popup still showing is closed so it does not stay on screen once the fragment stops.
        if (popupwindow!=null){
            popupwindow.dismiss();
        }
        super.onStop();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            intent = new Intent(getActivity(), PostDetailsActivity.class);
            Log.i("position", "**********"+(position));
            // The pull-to-refresh list puts a header row at position 0, so the data index is
            // position minus one: tapping position 3 opens list item 2.
            Info info = list.get(position - 1);
            String tid = info.getId();
            intent.putExtra("tid", tid);
            intent.putExtra("postTitle", info.getPostTitle());
            startActivity(intent);
        }

    };
    /**
     * One listener serves the four board buttons, forum_send and the four popup buttons,
     * dispatching on view id.
     */
    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //获取当前按钮id
            Intent intent=new Intent(getActivity(), PostListActivity.class);
            Bundle bundle=new Bundle();
            switch (v.getId()){
                case R.id.forum_safety:
                    // Each board button passes PostListActivity a fixed pair of tag and fid.
                    bundle.putInt("tag", 10);
                    bundle.putString("fid", "69");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.forum_germchit:
                    bundle.putInt("tag", 4);
                    bundle.putString("fid", "37");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.forum_manure:
                    bundle.putInt("tag", 8);
                    bundle.putString("fid", "39");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.forum_pesticide:
                    bundle.putInt("tag", 5);
                    bundle.putString("fid", "38");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.forum_send:
                    // Pressing forum_send while the popup shows closes it; otherwise a new popup
                    // is built and shown 5 pixels below the button.
                    if(!"".equals(uid)) {
                        if (popupwindow != null && popupwindow.isShowing()) {
                            popupwindow.dismiss();
                        } else {
                            initmPopupWindowView();
                            popupwindow.showAsDropDown(v, 0, 5);
                        }
                    }else {
                        showMessageDialog();
                    }
                    break;
                case R.id.button2:
                    if(!"".equals(uid)) {
                        intent = new Intent(getActivity(), PostInvitationActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("spaceID", spaceID);
                        // Each popup button reuses the fid of one board button: button2 uses 38
                        // like forum_pesticide, button3 39 like forum_manure, button4 37 like
                        // forum_germchit, and button5 69 like forum_safety.
                        bundle1.putString("fid", "38");
                        intent.putExtras(bundle1);
                        startActivity(intent);
                    }else {
                        showMessageDialog();
                    }
                    break;
                case R.id.button3:
                    if(!"".equals(uid)) {
                        intent = new Intent(getActivity(), PostInvitationActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("spaceID", spaceID);
                        bundle1.putString("fid", "39");
                        intent.putExtras(bundle1);
                        startActivity(intent);
                    }else {
                        showMessageDialog();
                    }
                    break;
                case R.id.button4:
                    if(!"".equals(uid)) {
                        intent = new Intent(getActivity(), PostInvitationActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("spaceID", spaceID);
                        bundle1.putString("fid", "37");
                        intent.putExtras(bundle1);
                        startActivity(intent);
                    }else {
                        showMessageDialog();
                    }
                    break;
                case R.id.button5:
                    if(!"".equals(uid)) {
                        intent = new Intent(getActivity(), PostInvitationActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("spaceID", spaceID);
                        bundle1.putString("fid", "69");
                        intent.putExtras(bundle1);
                        startActivity(intent);
                    }else {
                        showMessageDialog();
                    }
                    break;
            }
        }
    };
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // what 1 ends the refresh animation when there is no further page; what 2 sets the
            // label shown while refreshing.
            switch (msg.what) {
                case 1:
                    myRefreshListview.onRefreshComplete();
                    break;
                case 2:
                    myRefreshListview.getLoadingLayoutProxy().setRefreshingLabel("正在加载数据...");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    Handler handlerImg = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj must be a String; it is passed with the avatar view and the activity to
            // UserNameImgJson.readUserInfo.
            String data = (String) msg.obj;
            UserNameImgJson.readUserInfo(data,img,getActivity());
        }
    };
}

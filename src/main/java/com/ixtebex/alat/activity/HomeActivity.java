/*
 * Runs the app's main screen: a slide-out side menu plus a tab bar whose radio buttons swap
 * fragments in one container, while a location client streams position fixes to a listener for the
 * activity's lifetime. onCreate opens the location client, the database and the fragment manager,
 * then init shows the first fragment and finds the views, getIcon fills the menu header from the
 * "loginname" preferences, and refresh installs chat notification hooks when the stored login name
 * is known to the database. Most side-menu entries in slideClick act only when uid is non-empty,
 * and getIcon reloads uid on every resume, so a login or logout on another screen shows up on
 * return. Back must be pressed twice within two seconds to leave.
 */
package com.ixtebex.alat.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.information.MyBbsActivity;
import com.ixtebex.alat.activity.information.MyDemandActivity;
import com.ixtebex.alat.activity.information.MyOrderActivity;
import com.ixtebex.alat.activity.information.MyQuestionsActivity;
import com.ixtebex.alat.activity.information.ZhuanjiaState;
import com.ixtebex.alat.activity.information.personaldata.MyPersonalDataActivity;
import com.ixtebex.alat.activity.login.LoginActivity;
import com.ixtebex.alat.activity.login.RegistActivity;
import com.ixtebex.alat.chat.ChatceActivity;
import com.ixtebex.alat.database.DBHelper;
import com.ixtebex.alat.database.DBOperator;
import com.ixtebex.alat.fragment.AskFragment;
import com.ixtebex.alat.fragment.ForumFragment;
import com.ixtebex.alat.fragment.LearnFragment;
import com.ixtebex.alat.fragment.SearchFragment;
import com.ixtebex.alat.fragment.ServiceFragment;
import com.ixtebex.alat.info.UpdateInfo;
import com.ixtebex.alat.utils.MyLocationListener;
import com.ixtebex.alat.view.CustomDialog;
import com.ixtebex.alat.view.RoundImageView;
import com.ixtebex.alat.view.XCSlideMenu;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends FragmentActivity{
    private AskFragment ask;
    private ForumFragment forum;
    private ServiceFragment service;
    private SearchFragment search;
    private LearnFragment learn;
    private RadioGroup viewGroup;
    /**
     * Fragment now visible in the container; switchContent hides it, so init must set it before
     * any tab change.
     */
    private Fragment curr;
    private FragmentManager manager;
    private XCSlideMenu menu;
    private RoundImageView img;
    private TextView user;
    /**
     * Snapshot of menu.isShow() taken at the start of each slideClick; the menu entries do nothing
     * unless the menu was open at click time.
     */
    private boolean isSlideOut;
    private Intent intent;
    SharedPreferences preferences;
    private UpdateInfo info;
    ProgressDialog dialog;
    private String url = "http://farm.example/app/APPVersion!updateDownload.action?version=";
    /**
     * Empty string means logged out; getIcon reloads it from preferences, and slideClick uses it
     * to choose between opening a screen and showing the login dialog.
     */
    private String uid="";
    private String user_type;
    private String header_pic_url="";
    private String account;
    private String token="";
    private String username;
    private SQLiteDatabase db;
    private DBHelper helper;
    private DBOperator operator;
    List<String> list;
    private String state;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first back
     * press after launch always shows the toast.
     */
    private long mExitTime;
    private RelativeLayout infoImg;
    /**
     * Static reference set in onCreate to this activity.
     */
    public static  Context instance;
    private LocationClient mLocationClient = null;
    private BDLocationListener myListener ;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slide_layout);
        // The same "loginname" file is read by getIcon and refresh and rewritten by the logout
        // entry in slideClick.
        preferences=getSharedPreferences("loginname",MODE_PRIVATE);
        mLocationClient = new LocationClient( getApplicationContext() );
        // initLocation calls setLocOption on mLocationClient, so it has to follow the client's
        // construction on the line above.
        initLocation();
        myListener = new MyLocationListener(this);
        instance=HomeActivity.this;
        // The listener is registered before start so the client has somewhere to deliver its fixes
        // from the first one on.
        mLocationClient.registerLocationListener(myListener);
        mLocationClient.start();
        list = new ArrayList<String>();
        Log.i("luan", "account:"+account);
        helper = new DBHelper(HomeActivity.this);
        // This handle is shared with DBOperator and closed by onKeyDown on the confirming back
        // press.
        db = helper.getReadableDatabase();
        operator = new DBOperator(HomeActivity.this,db);
        manager = this.getSupportFragmentManager();
        init();
        // init() has to run before getIcon(), because getIcon writes to user and infoImg, which
        // init() looks up. Swapping the two calls throws a NullPointerException.
        getIcon();
        refresh();
    }
    /**
     * Reloads token, uid, picture path, name and user type from preferences, then updates the
     * header views. Both an empty string and the literal text "null" count as absent, giving the
     * default avatar and a blank name. It runs from onCreate and again from onResume, so on first
     * launch it runs twice.
     */
    private void getIcon(){
        token=preferences.getString("token", "");
        uid=preferences.getString("uid","");
        header_pic_url=preferences.getString("user_header_pic", "");
        username=preferences.getString("username", "");
        user_type=preferences.getString("user_type", "");
        img=(RoundImageView) findViewById(R.id.info_icon);
        if("".equals(header_pic_url) || "null".equals(header_pic_url)){
            img.setImageResource(R.drawable.user_img);
        }else{
            BitmapUtils bitmapUtils=new BitmapUtils(this);
            // The stored path is appended directly to a fixed host string, so it must carry its
            // own leading slash, e.g. "/img/a.png".
            bitmapUtils.display(img, "http://test.farm.example"+header_pic_url);
        }
        if("".equals(username) || "null".equals(username)){
            user.setText("");
        }else{
            user.setText(username);
        }
        // A user_type of "11" sets the badge on info_zhuanjia_img; any other value, including the
        // empty one left by logout, sets the title background on infoImg instead.
        if("11".equals(user_type)){
            findViewById(R.id.info_zhuanjia_img).setBackgroundResource(R.drawable.info_zhuanjia_img);
        }else{
            infoImg.setBackgroundResource(R.drawable.info_title);
        }

    }
    /**
     * Undoes the register and start done in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
    }
    /**
     * Asks for high-accuracy fixes in bd09ll coordinates with GPS on, address, location
     * description and nearby POI list included. The 1000 ms scan span requests repeated fixes
     * about once a second rather than a single one.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
    }

    /**
     * Adds an AskFragment as the first content and records it in curr, then finds the views that
     * getIcon and slideClick use. The tab listener is attached last, after the first fragment
     * exists.
     */
    public void init(){
        FragmentTransaction ft = manager.beginTransaction();
        ask = new AskFragment();
        ft.add(R.id.slide_fragment, ask).commit();
        curr = ask;

        menu=(XCSlideMenu) findViewById(R.id.side_menu);
        user=(TextView) findViewById(R.id.btn_personal_data);
        img=(RoundImageView) findViewById(R.id.info_icon);
        infoImg=(RelativeLayout) findViewById(R.id.info_title_img);

        viewGroup = (RadioGroup) findViewById(R.id.view_group);

        viewGroup.setOnCheckedChangeListener(changeListener);
    }
    /**
     * Each tab check builds a new fragment instance, so isAdded is false and switchContent adds
     * it. Fragments hidden earlier stay in the manager. For example, Ask then Search then Ask
     * leaves the first Ask hidden and adds a second one. An id that matches no case changes
     * nothing.
     */
    RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkId) {
            switch (checkId) {
                case R.id.view_ask:
                    ask = new AskFragment();
                    switchContent(curr, ask);
                    curr = ask;
                    break;
                case R.id.view_search:
                    search = new SearchFragment();
                    switchContent(curr, search);
                    curr = search;
                    break;
                case R.id.view_learn:
                    learn = new LearnFragment();
                    switchContent(curr, learn);
                    curr = learn;
                    break;
                case R.id.view_forum:
                    forum = new ForumFragment();
                    switchContent(curr, forum);
                    curr = forum;
                    break;
                case R.id.view_service:
                    service = new ServiceFragment();
                    switchContent(curr, service);
                    curr = service;
                    break;
            }
        }
    };
    /**
     * Hides from and either adds to into slide_fragment or, if to is already attached, just shows
     * it, all in one committed transaction. from must be non-null, which init guarantees through
     * curr.
     */
    public void switchContent(Fragment from, Fragment to) {
        FragmentTransaction ft = manager.beginTransaction();
        if (!to.isAdded()) {
            ft.hide(from).add(R.id.slide_fragment, to).commit();
        } else {
            ft.hide(from).show(to).commit();
        }
    }


    private void refresh(){
        // The chat notification hooks are only installed when useraccount returns true for the
        // typed login name that LoginActivity stores under "userName" and inserts into the database.
        boolean ops=operator.useraccount(preferences.getString("userName", ""));
        if(ops){
            fresh();
        }
    }

    /**
     * Installs new notification-text and notification-click listeners on the chat library's shared
     * options each time it is called.
     */
    private void fresh(){
        sendNotification();
        skipChat();
    }
    /**
     * onClick handler wired from the layout. slide_icon and slide_ziliao toggle the menu and call
     * fresh without the useraccount check that refresh applies. The other entries need the menu
     * open. Most of them also need a non-empty uid, and without one they show the login dialog.
     * info_login works the other way round, and info_register needs no uid.
     */
    public void slideClick(View view) {
        isSlideOut=menu.isShow();
        switch (view.getId()) {
            case R.id.slide_icon:
                fresh();
                menu.switchMenu();
                break;
            case R.id.slide_ziliao:
                fresh();
                menu.switchMenu();
                break;
            case R.id.info_icon:
            case R.id.btn_personal_data:
                if(isSlideOut){
                    if(!"".equals(uid)){
                        fresh();
                        intent=new Intent(HomeActivity.this,MyPersonalDataActivity.class);
                        startActivity(intent);
                    }else{
                        showMessageDialog();
                    }
                }
                break;
            case R.id.info_login:
                if(isSlideOut){
                    if(!"".equals(uid)){
                        Toast.makeText(HomeActivity.this, "您已登录成功，无需重复登录", Toast.LENGTH_SHORT).show();
                    }else{
                        intent=new Intent(HomeActivity.this,LoginActivity.class);
                        startActivity(intent);
                    }
                }
                break;

            case R.id.info_question:
                if(isSlideOut){
                    if(!"".equals(uid)){
                        fresh();
                        intent=new Intent(HomeActivity.this,MyQuestionsActivity.class);
                        startActivity(intent);
                    }else{
                        showMessageDialog();
                    }
                }
                break;

            case R.id.info_bbs:
                if(isSlideOut){
                    if(!"".equals(uid)){
                        fresh();
                        intent=new Intent(HomeActivity.this,MyBbsActivity.class);
                        startActivity(intent);
                    }else{
                        showMessageDialog();
                    }
                }
                break;
            case R.id.info_demand:
                if(isSlideOut){
                    if(!"".equals(uid)){
                        fresh();
                        intent=new Intent(HomeActivity.this,MyDemandActivity.class);
                        startActivity(intent);
                    }else{
                        showMessageDialog();
                    }
                }
                break;
            case R.id.info_order:
                if(isSlideOut){
                    if(!"".equals(uid)){
                        intent=new Intent(HomeActivity.this,MyOrderActivity.class);
                        startActivity(intent);
                    }else{
                        showMessageDialog();
                    }
                }
                break;
            case R.id.info_zhuanjia:
                if(isSlideOut){
                    if(!"".equals(uid)){
                        intent=new Intent(HomeActivity.this,ZhuanjiaState.class);
                        startActivity(intent);
                    }else{
                        showMessageDialog();
                    }
                }
                break;
            case R.id.info_register:
                if(isSlideOut){
                    intent=new Intent(HomeActivity.this,RegistActivity.class);
                    startActivity(intent);
                }
                break;
            // Logout clears the stored identity, sets logid to "-1" and opens LoginActivity. The
            // uid field keeps its old value until onResume calls getIcon and reads the cleared
            // preferences.
            case R.id.info_id:
                if(isSlideOut){
                    if(!"".equals(uid)){
                        // Same preferences file as the preferences field, edited through a new
                        // handle.
                        SharedPreferences sp = getSharedPreferences("loginname", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("uid","");
                        editor.putString("logid", "-1");
                        editor.putString("token", "");
                        editor.putString("username", "");
                        editor.putString("user_header_pic", "");
                        editor.putString("user_type", "");
                        // commit writes synchronously, so the cleared values are on disk before
                        // LoginActivity starts.
                        editor.commit();
                        intent=new Intent(HomeActivity.this,LoginActivity.class);
                        startActivity(intent);

                    }else{
                        showMessageDialog();
                    }
                }
                break;
            default:
                break;
        }

    }
    /**
     * Worked example: first back at t=10000 with mExitTime 0 gives a difference over 2000, so the
     * toast shows and mExitTime becomes 10000. A press at 11500 gives 1500, so the database closes
     * and the activity finishes. A press at 12500 instead would show the toast again. Back is
     * consumed in both branches.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(System.currentTimeMillis()-mExitTime>2000){
                Toast.makeText(HomeActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime=System.currentTimeMillis();
            }else{
                db.close();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Supplies notification texts: the title hook returns null and the icon hook 0, a single
     * message reads as the sender id plus a fixed phrase, and the summary combines the counts,
     * e.g. 3 users and 5 messages.
     */
    private void sendNotification(){
        EMChatOptions chatOptions=EMChatManager.getInstance().getChatOptions();
        chatOptions.setNotifyText(new OnMessageNotifyListener() {

            @Override
            public String onSetNotificationTitle(EMMessage message) {
                return null;
            }

            @Override
            public int onSetSmallIcon(EMMessage message) {
                return 0;
            }

            @Override
            public String onNewMessageNotify(EMMessage message) {

                return message.getFrom() + "发来了一条消息";
            }

            @Override
            public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
                return fromUsersNum+"个用户，发来了"+messageNum+"条消息";
            }
        });
    }
    /**
     * Tapping a chat notification opens ChatceActivity. A one-to-one chat passes the sender as
     * "userid", and any other chat type passes the message's recipient as "groupId".
     */
    private void skipChat(){
        EMChatOptions chatOptions=EMChatManager.getInstance().getChatOptions();
        chatOptions.setOnNotificationClickListener(new OnNotificationClickListener() {
            @Override
            public Intent onNotificationClick(EMMessage message) {

                Intent intent=new Intent(getApplicationContext(),ChatceActivity.class);
                EMMessage.ChatType chatType=message.getChatType();
                if(chatType==EMMessage.ChatType.Chat){

                    intent.putExtra("userid",message.getFrom());
                }else{
                    intent.putExtra("groupId",message.getTo());
                }
                return intent;
            }
        });
    }
    /**
     * Opens CustomDialog, the screen slideClick shows when an entry needs a logged-in user.
     */
    private void showMessageDialog(){
        Intent intent1 = new Intent(this, CustomDialog.class);
        startActivity(intent1);
    }

    /**
     * Logs into the chat service with the given credentials. On success it loads all groups on the
     * UI thread and logs the result. The progress and error callbacks produce no output.
     */
    private void loginChat(final String userName,String passWord){
        EMChatManager.getInstance().login(userName, passWord, new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EMGroupManager.getInstance().loadAllGroups();
                        Log.i("denglu", "*******成功");
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }


    /**
     * The statistics pause is recorded before the framework's own pause handling.
     */
    public void onPause(){
        StatService.onPause(this);
        super.onPause();
    }

    /**
     * getIcon runs here so the header and uid follow preference changes made by the login, logout
     * or profile screens while this activity was in the background.
     */
    public void onResume(){
        super.onResume();
        StatService.onResume(this);
        getIcon();
    }
}

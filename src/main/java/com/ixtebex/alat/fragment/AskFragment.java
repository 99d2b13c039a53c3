/*
 * Builds the home screen for asking experts. It shows a row of up to four featured experts, an
 * advert gallery that advances on its own, shortcut tiles and an unread marker on the
 * personal-center label. onCreateView binds the views and reads the "loginname" preferences, then
 * sends three requests: gold experts go through UtilsPost to handler1, and expert types and
 * adverts use xUtils callbacks, with a successful expert-type response going on to getNews. The
 * advert request fills the shared imgurls and urls lists, which ImageAdapter and the gallery click
 * listener both read. A Timer task, held back when timeFlag is cleared, moves the gallery every 5
 * s through autoGalleryHandler, while a one-shot location fix stores the province, city, area and
 * coordinates back into the same preferences.
 */
package com.ixtebex.alat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.ask.ExpertDetailsActivity;
import com.ixtebex.alat.activity.ask.ExpertListActivity;
import com.ixtebex.alat.activity.ask.MoreExpertActivity2;
import com.ixtebex.alat.activity.ask.QuestionsActivity;
import com.ixtebex.alat.activity.information.MyDemandActivity;
import com.ixtebex.alat.activity.product.FarmerListActivity;
import com.ixtebex.alat.activity.service.RecommendWebActivity;
import com.ixtebex.alat.adapter.ExpertsAdapter;
import com.ixtebex.alat.adapter.ImageAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.database.DBHelper;
import com.ixtebex.alat.database.DBOperator;
import com.ixtebex.alat.info.ExpertManagementInfo;
import com.ixtebex.alat.utils.UpdateManager;
import com.ixtebex.alat.utils.UtilsPost;
import com.ixtebex.alat.view.CustomDialog;
import com.ixtebex.alat.view.GuideGallery;
import com.ixtebex.alat.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskFragment extends Fragment implements AMapLocationListener {
	/**
	 * Slot n (1 to 4) shows entry n-1 of the gold-expert list; the medal, name and ImageView
	 * fields follow the same numbering.
	 */
	private RoundImageView expert1, expert2, expert3, expert4;
	private ImageView gold_medal1, gold_medal2, gold_medal3, gold_medal4;
	private TextView name1, name2, name3, name4;
	private Button expert_more;
	private LinearLayout icon_expert1, icon_expert2, icon_expert3, icon_expert4; 
	private ExpertsAdapter adapter;
	private SQLiteDatabase db;
	private DBHelper helper;
	private DBOperator operator;
	private TextView tv_fragment_ask_city;
	/**
	 * An empty uid means nobody is logged in; tiles 1 to 3 check it before opening their screens.
	 */
	private String  province, city, district,uid = "";
	private View view;
	private List<ExpertManagementInfo> types;
	/**
	 * Expert ids in slot order, filled by handler1; the click listener reads index 0 to 3 for
	 * expert icons 1 to 4.
	 */
	private List<String> listId;
	private String url1;
	private Intent intent;
	private Thread  timeThread = null;
	/**
	 * Volatile so that timeThread, which polls it, sees the write made in onDestroy on the main
	 * thread.
	 */
	private volatile boolean isExit = false;
	private int gallerypisition = 0;
	/**
	 * Set back to true by timeThread on every pass; nothing in this class sets it to false, so a
	 * hold on the gallery has to come from outside.
	 */
	public boolean timeFlag = true;
	public ImageTimerTask timeTaks = null;
	private String advertUrl;
	/**
	 * Index of the dot that changePointView currently shows as selected.
	 */
	private int positon = 0;
	private ImageAdapter imageAdapter;
	private LinearLayout translucence;
	private TextView slide_ziliao;
	/**
	 * Parallel to urls: index i holds the image for the advert whose link is urls.get(i), because
	 * getImages appends to both in the same loop step.
	 */
	public  List<String> imgurls;
	private String header_pic_url = "";
	private RoundImageView img;
	public List<String> urls;
	private String username;
	public GuideGallery images_ga;
	/**
	 * Receives the gold-expert response on the main thread; what 1 carries the response text in
	 * obj, and what -1 reports a network error. It makes the first min(length, 4) slots visible
	 * and hides the rest. For example, a list of 2 shows slots 1 and 2, hides 3 and 4, and appends
	 * two ids to listId.
	 */
	Handler handler1 = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				JSONObject obj;
				try {
					obj = new JSONObject(msg.obj.toString());
					// Any status other than "1" leaves the expert row as it was, with no message.
					if (obj.getString("status").equals("1")) {
						JSONObject jsonobject = obj.getJSONObject("data");
						JSONArray jsonarray =jsonobject.getJSONArray("list");
						if (jsonarray.length()==0) {
							expert1.setVisibility(View.GONE);
							expert2.setVisibility(View.GONE);
							expert3.setVisibility(View.GONE);
							expert4.setVisibility(View.GONE);
							gold_medal1.setVisibility(View.GONE);
							gold_medal2.setVisibility(View.GONE);
							gold_medal3.setVisibility(View.GONE);
							gold_medal4.setVisibility(View.GONE);
						}else if (jsonarray.length()==1) {
							expert1.setVisibility(View.VISIBLE);
							gold_medal1.setVisibility(View.VISIBLE);
							expert2.setVisibility(View.GONE);
							expert3.setVisibility(View.GONE);
							expert4.setVisibility(View.GONE);
							gold_medal2.setVisibility(View.GONE);
							gold_medal3.setVisibility(View.GONE);
							gold_medal4.setVisibility(View.GONE);
							
							String id1, username1, img1;
							JSONObject object1 = jsonarray.getJSONObject(0);
							id1 = object1.getString("id");
							username1 = object1.getString("username");
							listId.add(id1);
							img1 = object1.getString("user_header_pic");
							// An avatar path is used only if it is not empty, not the text "null"
							// and not the upload folder with a missing or "null" file name; a
							// usable path gets the server host prefixed, otherwise the default
							// avatar is shown.
							if (!"".equals(img1) && !"null".equals(img1)
									&& !"/static/home/upload/user_header/null"
											.equals(img1) && !"/static/home/upload/user_header/".equals(img1)) {
								String imgUrl1 = "http://server.example"
										+ img1;
								BitmapUtils bitmapUtils1 = new BitmapUtils(
										getActivity());
								bitmapUtils1.display(expert1, imgUrl1);
							} else {
								expert1.setImageResource(R.drawable.user_img);
							}
							name1.setText(username1);
							
						}else if (jsonarray.length()==2) {
							expert1.setVisibility(View.VISIBLE);
							expert2.setVisibility(View.VISIBLE);
							gold_medal1.setVisibility(View.VISIBLE);
							gold_medal2.setVisibility(View.VISIBLE);
							expert3.setVisibility(View.GONE);
							expert4.setVisibility(View.GONE);
							gold_medal3.setVisibility(View.GONE);
							gold_medal4.setVisibility(View.GONE);
							String id1, username1, img1;
							JSONObject object1 = jsonarray.getJSONObject(0);
							id1 = object1.getString("id");
							username1 = object1.getString("username");
							listId.add(id1);
							img1 = object1.getString("user_header_pic");
							if (!"".equals(img1) && !"null".equals(img1)
									&& !"/static/home/upload/user_header/null"
											.equals(img1) && !"/static/home/upload/user_header/".equals(img1)) {
								String imgUrl1 = "http://server.example"
										+ img1;
								BitmapUtils bitmapUtils1 = new BitmapUtils(
										getActivity());
								bitmapUtils1.display(expert1, imgUrl1);
							} else {
								expert1.setImageResource(R.drawable.user_img);
							}
							name1.setText(username1);
							
							String id2, username2, img2;
							JSONObject object2 = jsonarray.getJSONObject(1);
							id2 = object2.getString("id");
							username2 = object2.getString("username");
							listId.add(id2);
							img2 = object2.getString("user_header_pic");
							if (!"".equals(img2) && !"null".equals(img2)
									&& !"/static/home/upload/user_header/null"
											.equals(img2) && !"/static/home/upload/user_header/".equals(img2)) {
								String imgUrl2 = "http://server.example"
										+ img2;
								BitmapUtils bitmapUtils2 = new BitmapUtils(
										getActivity());
								bitmapUtils2.display(expert2, imgUrl2);
							} else {
								expert2.setImageResource(R.drawable.user_img);
							}
							name2.setText(username2);
							
						}else if (jsonarray.length()==3) {
							expert1.setVisibility(View.VISIBLE);
							expert2.setVisibility(View.VISIBLE);
							expert3.setVisibility(View.VISIBLE);
							gold_medal1.setVisibility(View.VISIBLE);
							gold_medal2.setVisibility(View.VISIBLE);
							gold_medal3.setVisibility(View.VISIBLE);
							expert4.setVisibility(View.GONE);
							gold_medal4.setVisibility(View.GONE);
							String id1, username1, img1;
							JSONObject object1 = jsonarray.getJSONObject(0);
							id1 = object1.getString("id");
							username1 = object1.getString("username");
							listId.add(id1);
							img1 = object1.getString("user_header_pic");
							if (!"".equals(img1) && !"null".equals(img1)
									&& !"/static/home/upload/user_header/null"
											.equals(img1) && !"/static/home/upload/user_header/".equals(img1)) {
								String imgUrl1 = "http://server.example"
										+ img1;
								BitmapUtils bitmapUtils1 = new BitmapUtils(
										getActivity());
								bitmapUtils1.display(expert1, imgUrl1);
							} else {
								expert1.setImageResource(R.drawable.user_img);
							}
							name1.setText(username1);
							
							String id2, username2, img2;
							JSONObject object2 = jsonarray.getJSONObject(1);
							id2 = object2.getString("id");
							username2 = object2.getString("username");
							listId.add(id2);
							img2 = object2.getString("user_header_pic");
							if (!"".equals(img2) && !"null".equals(img2)
									&& !"/static/home/upload/user_header/null"
											.equals(img2) && !"/static/home/upload/user_header/".equals(img2)) {
								String imgUrl2 = "http://server.example"
										+ img2;
								BitmapUtils bitmapUtils2 = new BitmapUtils(
										getActivity());
								bitmapUtils2.display(expert2, imgUrl2);
							} else {
								expert2.setImageResource(R.drawable.user_img);
							}
							name2.setText(username2);
							
							String id3, username3, img3;
							JSONObject object3 = jsonarray.getJSONObject(2);
							id3 = object3.getString("id");
							username3 = object3.getString("username");
							listId.add(id3);
							img3 = object3.getString("user_header_pic");
							if (!"".equals(img3) && !"null".equals(img3)
									&& !"/static/home/upload/user_header/null"
											.equals(img3) && !"/static/home/upload/user_header/".equals(img3)) {
								String imgUrl3 = "http://server.example"
										+ img3;
								BitmapUtils bitmapUtils3 = new BitmapUtils(
										getActivity());
								bitmapUtils3.display(expert3, imgUrl3);
							} else {
								expert3.setImageResource(R.drawable.user_img);
							}
							name3.setText(username3);
							
						}else{
							expert1.setVisibility(View.VISIBLE);
							expert2.setVisibility(View.VISIBLE);
							expert3.setVisibility(View.VISIBLE);
							expert4.setVisibility(View.VISIBLE);
							gold_medal1.setVisibility(View.VISIBLE);
							gold_medal2.setVisibility(View.VISIBLE);
							gold_medal3.setVisibility(View.VISIBLE);
							gold_medal4.setVisibility(View.VISIBLE);
							String id1, username1, img1;
							JSONObject object1 = jsonarray.getJSONObject(0);
							id1 = object1.getString("id");
							username1 = object1.getString("username");
							listId.add(id1);
							img1 = object1.getString("user_header_pic");
							if (!"".equals(img1) && !"null".equals(img1)
									&& !"/static/home/upload/user_header/null"
											.equals(img1) && !"/static/home/upload/user_header/".equals(img1)) {
								String imgUrl1 = "http://server.example"
										+ img1;
								BitmapUtils bitmapUtils1 = new BitmapUtils(
										getActivity());
								bitmapUtils1.display(expert1, imgUrl1);
							} else {
								expert1.setImageResource(R.drawable.user_img);
							}
							name1.setText(username1);
							
							String id2, username2, img2;
							JSONObject object2 = jsonarray.getJSONObject(1);
							id2 = object2.getString("id");
							username2 = object2.getString("username");
							listId.add(id2);
							img2 = object2.getString("user_header_pic");
							if (!"".equals(img2) && !"null".equals(img2)
									&& !"/static/home/upload/user_header/null"
											.equals(img2) && !"/static/home/upload/user_header/".equals(img2)) {
								String imgUrl2 = "http://server.example"
										+ img2;
								BitmapUtils bitmapUtils2 = new BitmapUtils(
										getActivity());
								bitmapUtils2.display(expert2, imgUrl2);
							} else {
								expert2.setImageResource(R.drawable.user_img);
							}
							name2.setText(username2);
							
							String id3, username3, img3;
							JSONObject object3 = jsonarray.getJSONObject(2);
							id3 = object3.getString("id");
							username3 = object3.getString("username");
							listId.add(id3);
							img3 = object3.getString("user_header_pic");
							if (!"".equals(img3) && !"null".equals(img3)
									&& !"/static/home/upload/user_header/null"
											.equals(img3) && !"/static/home/upload/user_header/".equals(img3)) {
								String imgUrl3 = "http://server.example"
										+ img3;
								BitmapUtils bitmapUtils3 = new BitmapUtils(
										getActivity());
								bitmapUtils3.display(expert3, imgUrl3);
							} else {
								expert3.setImageResource(R.drawable.user_img);
							}
							name3.setText(username3);
							
							String id4, username4, img4;
							JSONObject object4 = jsonarray.getJSONObject(3);
							id4 = object4.getString("id");
							username4 = object4.getString("username");
							listId.add(id4);
							img4 = object4.getString("user_header_pic");
							if (!"".equals(img4) && !"null".equals(img4)
									&& !"/static/home/upload/user_header/null"
											.equals(img4) && !"/static/home/upload/user_header/".equals(img4)) {
								String imgUrl4 = "http://server.example"
										+ img4;
								BitmapUtils bitmapUtils4 = new BitmapUtils(
										getActivity());
								bitmapUtils4.display(expert4, imgUrl4);
							} else {
								expert4.setImageResource(R.drawable.user_img);
							}
							name4.setText(username4);
							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "数据异常！", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// Network failure reported by UtilsPost shows a toast and leaves the row unchanged.
			case -1:
				Toast.makeText(getActivity(), "网络错误！", Toast.LENGTH_SHORT)
				.show();
			default:
				break;
			}
		}
		
	};
	
	
	/**
	 * The gallery can report a position larger than the list, so the modulo maps it back: with 3
	 * adverts, position 7 gives 7 % 3 = 1 and opens urls.get(1) in the web screen.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {   
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {   
			int i = position%urls.size();
			intent = new Intent(getActivity(), RecommendWebActivity.class);
			if (urls.size()>0) {
				advertUrl = urls.get(i);
				intent.putExtra("url", advertUrl);
			}
			startActivity(intent);
		}   
	};
	
	
	/**
	 * Order matters: initView must run before getPreferences and setAdapter, which use the bound
	 * views. imgurls and urls must exist before getImages fills them, and timeTaks must exist
	 * before timeThread locks on it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ask_fragment, container, false);
		types = new ArrayList<ExpertManagementInfo>();
		UpdateManager manager = new UpdateManager(getActivity());
		manager.checkUpdate(false);
		initView(view);
		helper = new DBHelper(getActivity());
		// A readable database handle is opened for DBOperator each time the view is created.
		db = helper.getReadableDatabase();
		operator = new DBOperator(getActivity(), db);

		getPreferences();
		adapter = new ExpertsAdapter(getActivity(), types);
		// Besides filling types, a successful reply here goes on to call getNews.
		getExpertType();
		listId = new ArrayList<String>();
		
		urls = new ArrayList<String>();
		imgurls = new ArrayList<String>();		
		// The adapter keeps the imgurls list it is given, so getImages only has to append to that
		// list and notify.
		imageAdapter = new ImageAdapter(imgurls, getActivity());
		images_ga.setAdapter(imageAdapter);
		getImages();
		
		// Asks for page 1 with a limit of 4, one entry per expert slot; the reply arrives in
		// handler1.
		url1 = DBConfig.GOLD_EXPERT;
		RequestParams params = new RequestParams();
		params.addBodyParameter("limit", "4");
		params.addBodyParameter("page", "1");
		UtilsPost.doPost(url1, params, handler1);
		timeTaks = new ImageTimerTask();
		// The first advance comes after 5 s and then one every 5 s, running on the Timer's own
		// thread.
		autoGallery.scheduleAtFixedRate(timeTaks, 5000, 5000);

		// This thread wakes every 1.5 s. If timeFlag has been cleared since its last pass, it sets
		// timeCondition and notifies the timer task, so a task held by timeCondition == false is
		// released within about 1.5 s. It then sets timeFlag back to true, so a hold must clear
		// the flag again to last another interval. It runs until isExit is true (onDestroy).
		timeThread = new Thread() {
			public void run() {
				while (!isExit) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					synchronized (timeTaks) {
						if (timeFlag == false) {
							timeTaks.timeCondition = true;
							timeTaks.notifyAll();
						}
					}
					timeFlag = true;
				}
			}
		};
		// Started after timeTaks is assigned, because every pass synchronizes on that object.
		timeThread.start();
		// Location is requested last, after the view and requests are set up; the result arrives
		// in onLocationChanged(AMapLocation).
		init();
		return view;
	}
	
	/**
	 * Runs on the Timer thread. While timeCondition is false it waits on itself until timeThread
	 * sets it true and calls notifyAll. It then asks autoGalleryHandler to select the next item,
	 * so the gallery is changed only on the handler's thread. Nothing in this class sets
	 * timeCondition to false.
	 */
	public class ImageTimerTask extends TimerTask {
		public volatile boolean timeCondition = true;
		public void run() {
			synchronized (this) {
				while (!timeCondition) {
					try {
						// The sleep happens inside the lock, so timeThread blocks for at least
						// this 100 ms before it can notify.
						Thread.sleep(100);
						wait();
					} catch (InterruptedException ie) {
						// Clears the interrupt flag so the loop re-checks timeCondition and waits
						// again instead of exiting.
						Thread.interrupted();
					}
				}
			}
			try {
				// Targets the item after the current one: if item 2 is selected, pos is 3.
				gallerypisition = images_ga.getSelectedItemPosition() + 1;
				Message msg = new Message();
				Bundle date = new Bundle();
				date.putInt("pos", gallerypisition);
				msg.setData(date);
				msg.what = 1;
				autoGalleryHandler.sendMessage(msg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}; 

	/**
	 * Binds every view field and attaches listeners; any method that touches these fields must run
	 * after it.
	 */
	private void initView(View view) {
		tv_fragment_ask_city = (TextView) view.findViewById(R.id.tv_fragment_ask_city);
		expert1 = (RoundImageView) view.findViewById(R.id.expert_icon1);
		expert2 = (RoundImageView) view.findViewById(R.id.expert_icon2);
		expert3 = (RoundImageView) view.findViewById(R.id.expert_icon3);
		expert4 = (RoundImageView) view.findViewById(R.id.expert_icon4);
		gold_medal1 = (ImageView) view.findViewById(R.id.gold_medal1);
		gold_medal2 = (ImageView) view.findViewById(R.id.gold_medal2);
		gold_medal3 = (ImageView) view.findViewById(R.id.gold_medal3);
		gold_medal4 = (ImageView) view.findViewById(R.id.gold_medal4);
		name1 = (TextView) view.findViewById(R.id.expert_name1);
		name2 = (TextView) view.findViewById(R.id.expert_name2);
		name3 = (TextView) view.findViewById(R.id.expert_name3);
		name4 = (TextView) view.findViewById(R.id.expert_name4);
		expert_more = (Button) view.findViewById(R.id.ask_expert_more);
		icon_expert1 = (LinearLayout) view.findViewById(R.id.ask_icon_expert1);
		icon_expert2 = (LinearLayout) view.findViewById(R.id.ask_icon_expert2);
		icon_expert3 = (LinearLayout) view.findViewById(R.id.ask_icon_expert3);
		icon_expert4 = (LinearLayout) view.findViewById(R.id.ask_icon_expert4);
		images_ga = (GuideGallery)view.findViewById(R.id.image_wall_gallery);
		// Hands this fragment to the gallery, which can then reach its public members.
		images_ga.setImageActivity(this);
		translucence = (LinearLayout) view.findViewById(R.id.lin_translucence);
		slide_ziliao = (TextView) view.findViewById(R.id.slide_ziliao);

		// One shared listener handles the expert icons, the tiles, the "more" button and the
		// overlay, switching on the view id.
		expert1.setOnClickListener(listener);
		expert2.setOnClickListener(listener);
		expert3.setOnClickListener(listener);
		expert4.setOnClickListener(listener);
		expert_more.setOnClickListener(listener);
		icon_expert1.setOnClickListener(listener);
		icon_expert2.setOnClickListener(listener);
		icon_expert3.setOnClickListener(listener);
		icon_expert4.setOnClickListener(listener);
		images_ga.setOnItemClickListener(itemClickListener);
		translucence.setOnClickListener(listener);
	}
	/**
	 * Re-run on every onResume, so the avatar, city and overlay follow the latest preferences. The
	 * avatar is loaded with memory and disk caches off, so a new picture saved at the same path is
	 * fetched again.
	 */
	private void getPreferences(){
		img = (RoundImageView) view.findViewById(R.id.slide_icon);
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"loginname", Activity.MODE_PRIVATE);
		header_pic_url = preferences.getString("user_header_pic", "");
		uid = preferences.getString("uid", "");
		if (!"".equals(header_pic_url) && !"null".equals(header_pic_url)) {
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			bitmapUtils.configMemoryCacheEnabled(false);// 不使用缓存  
			bitmapUtils.configDiskCacheEnabled(false);  
			bitmapUtils.display(
					img,
					"http://server.example"
							+ header_pic_url);
		} else {
			img.setImageResource(R.drawable.user_img);
		}
		
		
		// Shows the default text until a location fix has stored "city"; the fix is saved by
		// onLocationChanged and appears on the next call.
		String city =preferences.getString("city", "中国");
		tv_fragment_ask_city.setText(city);
		String ss =preferences.getString("statistics", "");
		// The overlay stays hidden once "statistics" is "1", "2" or "3"; tapping the overlay
		// stores "1".
		if ("3".equals(ss)|"2".equals(ss)|"1".equals(ss)) {
			translucence.setVisibility(View.GONE);
		}else {
			translucence.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Opens the expert list for the type at the tapped position; the type's agro id is sent as
	 * both "sore" and "expert_type", and "hot" is fixed at "2".
	 */
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent(getActivity(), ExpertListActivity.class);
			ExpertManagementInfo info = types.get(arg2);
			intent.putExtra("name", info.getAgro_name());
			intent.putExtra("sore", info.getAgro_id());
			intent.putExtra("hot", "2");
			intent.putExtra("expert_type", info.getAgro_id());
			intent.putExtra("isgold", "-1");
			startActivity(intent);
		}
	};

	/**
	 * Tiles 1 to 3 need a non-empty uid and otherwise open CustomDialog; tile 4 and the "more"
	 * button open their screens without a login check.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent;
			switch (view.getId()) {
			case R.id.ask_icon_expert1:
				if (!"".equals(uid)) {
					intent = new Intent(getActivity(), QuestionsActivity.class);
					startActivity(intent);
				} else {
					showMessageDialog();
				}
				break;
			case R.id.ask_icon_expert2:
				if (!"".equals(uid)) {
					intent = new Intent(getActivity(),
							MoreExpertActivity2.class);
					intent.putExtra("isgold", "-1");
					startActivity(intent);
				} else {
					showMessageDialog();
				}
				break;
			case R.id.ask_icon_expert3:
				if (!"".equals(uid)) {
					intent = new Intent(getActivity(), MyDemandActivity.class);
					intent.putExtra("status", "2");
					startActivity(intent);
				} else {
					showMessageDialog();
				}
				break;
			case R.id.ask_icon_expert4:
				Intent intent1 = new Intent(getActivity(), FarmerListActivity.class);
				startActivity(intent1);
				break;
			case R.id.ask_expert_more:
				intent = new Intent(getActivity(), MoreExpertActivity2.class);
				intent.putExtra("isgold", "1");
				startActivity(intent);
				break;
			case R.id.expert_icon1:
				Intent intent2 = new Intent(getActivity(), ExpertDetailsActivity.class);
				// The id is added only once handler1 has stored that many ids; otherwise the
				// details screen starts without "expertID".
				if (listId.size()>0) {
				intent2.putExtra("expertID", listId.get(0));}
				startActivity(intent2);
				break;
			case R.id.expert_icon2:
				Intent intent3 = new Intent(getActivity(), ExpertDetailsActivity.class);
				if (listId.size()>1) {
				intent3.putExtra("expertID", listId.get(1));}
				startActivity(intent3);
				break;
			case R.id.expert_icon3:
				Intent intent4 = new Intent(getActivity(), ExpertDetailsActivity.class);
				if (listId.size()>2) {
				intent4.putExtra("expertID", listId.get(2));	}		
				startActivity(intent4);
				break;
			case R.id.expert_icon4:
				Intent intent5 = new Intent(getActivity(), ExpertDetailsActivity.class);
				if (listId.size()>3) {
				intent5.putExtra("expertID", listId.get(3));	}			
				startActivity(intent5);
				break;
			// Hides the overlay and saves "1" so getPreferences keeps it hidden on later visits.
			case R.id.lin_translucence:
				translucence.setVisibility(View.GONE);
				SharedPreferences preferences = getActivity().getSharedPreferences("loginname", Activity.MODE_PRIVATE);
				SharedPreferences.Editor e = preferences.edit();
				e.putString("statistics", "1");
				e.commit();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Bound to the looper of the thread that builds the fragment, so setSelection runs there and
	 * not on the Timer thread that sends the message.
	 */
	final Handler autoGalleryHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 1:
				images_ga.setSelection(message.getData().getInt("pos"));
				break;
			}
		}
	};
	
	/**
	 * A single Timer thread runs the gallery task; it is cancelled in onDestroy.
	 */
	Timer autoGallery = new Timer();
	
	/**
	 * Posts page 1 with a limit of 10 and appends one ExpertManagementInfo per list item to types,
	 * then notifies the adapter. Keys missing from an item leave those fields unset, and an icon
	 * path gets the server host prefixed.
	 */
	private void getExpertType() {
		HttpUtils http = new HttpUtils();
		String getUrl = DBConfig.EXPERT_TYPE;
		RequestParams params = new RequestParams();
		params.addBodyParameter("limit", "10");
		params.addBodyParameter("page", "1");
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
						JSONObject obj;
						try {
							obj = new JSONObject(responseInfo.result);
							if (obj.getString("status").equals("1")) {
								JSONObject oobj = new JSONObject(obj.getString("data"));
								JSONArray orders = new JSONArray(oobj.getString("list"));
								for (int i = 0; i < orders.length(); i++) {
									JSONObject item = orders.getJSONObject(i);
									ExpertManagementInfo info = new ExpertManagementInfo();
									if (item.has("agro_ico")) {
										info.setAgro_ico("http://server.example"
												+ item.optString("agro_ico"));
									}
									if (item.has("agro_id")) {
										info.setAgro_id(item
												.optString("agro_id"));
									}
									if (item.has("agro_name")) {
										info.setAgro_name(item
												.optString("agro_name"));
									}
									types.add(info);
								}
								adapter.notifyDataSetChanged();
							}else{
								if (obj.getString("status").equals("-1")) {
									
								}else if (obj.getString("status").equals("0")) {
									Toast.makeText(getActivity(), obj.getString("info"), Toast.LENGTH_SHORT).show();
									SharedPreferences sp = getActivity().getSharedPreferences(
											"loginname", Activity.MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("uid", "");
									editor.putString("logid", "-1");
									editor.putString("token", "");
									editor.putString("username", "");
									editor.putString("user_header_pic", "");
									editor.putString("user_type", "");
									editor.commit();
									Intent intent = new Intent(getActivity(),CustomDialog.class);
									startActivity(intent);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "数据异常！",
									Toast.LENGTH_LONG).show();
						}
						// Called after every reply that reaches onSuccess, including one that
						// fails to parse, but not after onFailure.
						getNews();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getActivity(), "网络错误！",
								Toast.LENGTH_LONG).show();
					}
				});
	}
	
	/**
	 * Posts to the advert endpoint with no body, using a client set to a 60-second cache expiry.
	 * On status "1" it appends each item's image (with the host prefixed) and link to the parallel
	 * lists and notifies the adapter after each one; any other status shows a load-failure toast.
	 */
	private void getImages() {
		HttpUtils http = new HttpUtils();  
		http.configCurrentHttpCacheExpiry(1000 * 60);  
		String url = DBConfig.ADVERT;
		http.send(HttpRequest.HttpMethod.POST, url,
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
						JSONObject obj;
						try {
							obj = new JSONObject(responseInfo.result);
							if (obj.getString("status").equals("1")) {
								JSONObject datas = obj.getJSONObject("data");
								JSONArray jarray = new JSONArray(datas
										.getString("list"));
								for (int i = 0; i < jarray.length(); i++) {
									JSONObject data = jarray.getJSONObject(i);
									// getString throws if "pic_url" or "url" is missing, which
									// ends the loop, so the adverts appended before that item stay
									// in the lists.
									String imgurl = data.getString("pic_url");
									String loadurl = data.getString("url");
									imgurls.add("http://server.example"+imgurl);
									urls.add(loadurl);
									imageAdapter.notifyDataSetChanged();
								}
							}else {
								Toast.makeText(getActivity(), "加载轮播图失败！", Toast.LENGTH_SHORT)
								.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getActivity(), "网络错误！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	private void showMessageDialog() {
		Intent intent = new Intent(getActivity(),
				CustomDialog.class);
		startActivity(intent);
	}
	
	/**
	 * Moves the highlight from dot positon to dot cur. For example, if positon is 0 and cur is 2,
	 * dot 0 gets the normal drawable, dot 2 the current one, and positon becomes 2. If either
	 * child is missing, nothing changes, including positon.
	 */
	public void changePointView(int cur) {
		LinearLayout pointLinear = (LinearLayout) view
				.findViewById(R.id.gallery_point_linear);
		View views = pointLinear.getChildAt(positon);
		View curView = pointLinear.getChildAt(cur);
		if (views != null && curView != null) {
			ImageView pointView = (ImageView) views;
			ImageView curPointView = (ImageView) curView;
			pointView.setBackgroundResource(R.drawable.feature_point);
			curPointView.setBackgroundResource(R.drawable.feature_point_cur);
			positon = cur;
		}
	}
	
	private LocationManagerProxy mLocationManagerProxy;
	
	/**
	 * Turns GPS off and asks for a single fix from the "lbs" provider, delivered to this fragment
	 * as the listener.
	 */
	private void init() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
		//其中如果间隔时间为-1，则定位只定一次
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData(
				"lbs", -1, 15, this);
	}
	/**
	 * Methods of the platform LocationListener interface that AMapLocationListener extends; the
	 * fix is handled only by the AMapLocation overload, so these stay empty.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
		
	}
	@Override
	public void onProviderDisabled(String arg0) {
		
	}
	@Override
	public void onProviderEnabled(String arg0) {
		
	}
	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}
	/**
	 * Saves the fix only when it is non-null and its error code is 0. Province, city, area,
	 * longitude and latitude are stored as strings in "loginname", and getPreferences then reads
	 * "city" for the header.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			province = amapLocation.getProvince();// 省
			Log.i("province","*****"+province);
			city = amapLocation.getCity();// 市
			district = amapLocation.getDistrict();// 区
			Double lon = amapLocation.getLongitude();
			Double lat = amapLocation.getLatitude();
			SharedPreferences preferences = getActivity().getSharedPreferences(
					"loginname", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("province", province);
			editor.putString("city", city);
			editor.putString("area", district);
			editor.putString("lon", lon+"");
			editor.putString("lat", lat+"");
			editor.commit();
		}
		
	}
	
	/**
	 * Posts the stored uid and token, reloading uid into the field as it goes. On status "1", a
	 * non-empty list adds the "(N)" marker to the personal-center label and an empty one removes
	 * it. Status "0" clears the login data just as getExpertType does.
	 */
	private void getNews() {
		HttpUtils http = new HttpUtils();
		String getUrl = DBConfig.NEWS_LIST;
		SharedPreferences preferences = getActivity().getSharedPreferences("loginname",
				Activity.MODE_PRIVATE);
		String token = preferences.getString("token", "");
		uid = preferences.getString("uid", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token", token);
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
						JSONObject obj;
						try {
							obj = new JSONObject(responseInfo.result);
							if (obj.getString("status").equals("1")) {
								JSONObject oobj = new JSONObject(obj.getString("data"));
								JSONArray news = oobj.getJSONArray("list");
								if (news.length()>0) {
									slide_ziliao.setText("个人中心（N）");
								}else {
									slide_ziliao.setText("个人中心");
								}
							}else{
								if (obj.getString("status").equals("-1")) {
									
								}else if (obj.getString("status").equals("0")) {
									Toast.makeText(getActivity(), obj.getString("info"), Toast.LENGTH_SHORT).show();
									SharedPreferences sp = getActivity().getSharedPreferences(
											"loginname", Activity.MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("uid", "");
									editor.putString("logid", "-1");
									editor.putString("token", "");
									editor.putString("username", "");
									editor.putString("user_header_pic", "");
									editor.putString("user_type", "");
									editor.commit();
									Intent intent = new Intent(getActivity(),CustomDialog.class);
									startActivity(intent);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "数据异常！",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getActivity(), "网络错误！",
								Toast.LENGTH_LONG).show();
					}
				});
	}
	
	/**
	 * Refreshes the preference-driven views and the news marker every time the fragment becomes
	 * visible; on the first display getNews may run twice, here and after getExpertType succeeds.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getPreferences();
		getNews();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Ends the gallery's timer and the thread that releases it, which would otherwise run on
	 * (holding this fragment) after it is gone.
	 */
	@Override
	public void onDestroy() {
		// timeThread reads this after its current 1.5 s sleep and then leaves its loop.
		isExit = true;
		autoGallery.cancel();
		super.onDestroy();
	}
	
}

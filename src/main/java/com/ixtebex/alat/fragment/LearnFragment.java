/*
 * Shows a paged, searchable list of learning items fetched by POST from a list endpoint, filtered
 * by a category radio group and a content-kind radio group. A filter change, search tap, pull-down
 * or first display resets page to 1 and calls getdata, which clears the list and then appends the
 * parsed rows in its callback. A pull-up advances page and fetches only while it stays within the
 * page count derived from the server's allnum. The fields page, type_id, itemId and keyword hold
 * the current query and must be set before getdata runs. Tapping a row opens a detail activity
 * with the row's id, and the header shows the saved user avatar.
 */
package com.ixtebex.alat.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.learn.LearnWebHtmlActivity;
import com.ixtebex.alat.adapter.LearnClassAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.json.UserNameImgJson;
import com.ixtebex.alat.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for "学习" of main activity
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class LearnFragment extends Fragment {
	private RadioGroup classgroup;
	RadioGroup learngroup;
	private ImageView learn_btn;
	private EditText learn_keyWork;
	private ProgressBar init_progree;
	private TextView init_text;
	private RoundImageView img;
	private LearnClassAdapter adapter;

	private String uid = "";
	private String token = "";
	private List<Info> list;
	/**
	 * Current 1-based page: reset to 1 by each new query, incremented by pull-up, and stepped back
	 * when the next page is out of range or its request fails.
	 */
	public int page = 1;
	/**
	 * Sent as the page size; the page count computed on pull-up divides total by the same value,
	 * 10.
	 */
	private String limit = "10", keyword = "", type_id = "310";
	/**
	 * Offset 0, 1 or 2 for article, ppt or video, added to type_id, e.g. category 320 with ppt
	 * gives type 321.
	 */
	private int itemId = 0;
	/**
	 * Item count from allnum of the last successful response; it stays 0 before one arrives, so a
	 * pull-up then gets a page count of 0 and is stepped back.
	 */
	private int total;
	private int pageCount;
	private ListView mlistview;
	private PullToRefreshListView myRefreshListview;
	/**
	 * What 1 ends the refresh indicator; pull-up uses it when there is no further page to fetch.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myRefreshListview.onRefreshComplete();
				break;
			case 2:
				myRefreshListview.getLoadingLayoutProxy().setRefreshingLabel(
						"正在加载数据...");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.learn_fragment, container, false);
		learn_keyWork = (EditText) view.findViewById(R.id.learn_keyWork);
		learn_btn = (ImageView) view.findViewById(R.id.learn_btn);
		learngroup = (RadioGroup) view.findViewById(R.id.learn_group);
		learngroup.setOnCheckedChangeListener(checked);
		classgroup = (RadioGroup) view.findViewById(R.id.learn_class_group);
		classgroup.setOnCheckedChangeListener(class_checked);
		img = (RoundImageView) view.findViewById(R.id.slide_icon);
		myRefreshListview = (PullToRefreshListView) view
				.findViewById(R.id.learn_pullListview);
		mlistview = myRefreshListview.getRefreshableView();
		init_text = (TextView) view.findViewById(R.id.init_text);
		learn_btn.setOnClickListener(listener);
		init_progree = (ProgressBar) view.findViewById(R.id.init_progree);
		list = new ArrayList<Info>();
		adapter = new LearnClassAdapter(getActivity(), list);
		mlistview.setAdapter(adapter);
		myRefreshListview.setMode(Mode.BOTH);
		// First load uses the defaults: category 310, articles, page 1, no keyword.
		getdata();
		myRefreshListview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getdata();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				// Pages are rounded up, e.g. total 23 gives 23 % 10 = 3, so pageCount is 3, while
				// total 30 gives exactly 3; at page 4 the increment is undone and the spinner is
				// stopped.
				int result = total % 10;
				if (result == 0) {
					pageCount = total / 10;
				} else {
					pageCount = (total / 10) + 1;
				}
				if (page <= pageCount) {
					getdata();
				} else {
					page--;
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}
		});
		imgicon();
		mlistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LearnWebHtmlActivity.class);
				// the pull-to-refresh header takes position 0
				intent.putExtra("id", list.get((position - 1)).getStudyId());
				startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Expects msg.obj to be the response string, which readUserInfo parses into the avatar view.
	 */
	Handler handlerImg = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			UserNameImgJson.readUserInfo(data, img, getActivity());
		};
	};

	// 获取头像
	private void imgicon() {
		// Reads the login preferences; uid is kept in the field, and the avatar path is appended
		// to the image host.
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("loginname", Context.MODE_PRIVATE);
		String userimg = sharedPreferences.getString("user_header_pic", "");
		uid = sharedPreferences.getString("uid", "");
		// Both an empty value and the literal text "null" fall back to the bundled default image.
		if (!"".equals(userimg) && !"null".equals(userimg)) {
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			// With both caches off, the avatar is loaded again on each display.
			bitmapUtils.configMemoryCacheEnabled(false);
			bitmapUtils.configDiskCacheEnabled(false);
			bitmapUtils.display(img, "http://test.fieldlearn.example" + userimg);
		} else {
			img.setImageResource(R.drawable.user_img);
		}
	}

	private void getdata() {
		// Page 1 clears the list (and tells the adapter) before the response arrives. Later pages
		// append to it.
		if (page == 1) {
			list.clear();
			adapter.notifyDataSetChanged();
		}
		// Builds the request from the current query fields, so callers set them first.
		HttpUtils http = new HttpUtils();
		String requestUrl = DBConfig.LEARN_LISTS;
		RequestParams params = new RequestParams();
		// the article/ppt/video offset is added to the category id
		int type = Integer.parseInt(type_id) + itemId;
		params.addBodyParameter("type_id", "" + type);
		params.addBodyParameter("limit", "" + limit);
		params.addBodyParameter("page", "" + page);
		params.addBodyParameter("keyword", keyword);
		http.send(HttpRequest.HttpMethod.POST, requestUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The spinner is hidden for every response, whatever its status.
						init_progree.setVisibility(View.GONE);
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							// A missing status, data or list key throws JSONException and lands in
							// the catch block below.
							if (obj.getString("status").equals("1")) {
								JSONObject oobj = new JSONObject(obj
										.getString("data"));
								JSONArray lists = new JSONArray(oobj
										.getString("list"));
								// allnum drives the page count that pull-up checks.
								total = oobj.getInt("allnum");
								for (int i = 0; i < lists.length(); i++) {
									Info info = new Info();
									JSONObject object = lists.getJSONObject(i);
									// optString yields an empty string for a missing field, so a
									// partial row is still added.
									String title = object.optString("title");
									String time = object.optString("create_dt");
									String studyId = object.optString("id");
									String srcUrl = object.optString("content");
									info.setPostTitle(title);
									info.setPostTime(time);
									info.setStudyId(studyId);
									info.setSrcUrl(srcUrl);
									list.add(info);
								}
								adapter.notifyDataSetChanged();
								// The list can only be empty here when page 1 came back with no
								// rows, because later pages append to rows already shown.
								if (list.size() == 0) {
									init_text.setVisibility(View.VISIBLE);
									init_text.setText("暂无相关学习资料！");
								} else {
									init_text.setVisibility(View.GONE);
								}
								myRefreshListview.onRefreshComplete();
							} else {
								init_text.setVisibility(View.VISIBLE);
								init_text.setText("暂无数据！");
								adapter.notifyDataSetChanged();
								myRefreshListview.onRefreshComplete();
								init_progree.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse error clears all rows, even on a later page, and leaves page
							// where it is.
							list.clear();
							init_text.setVisibility(View.VISIBLE);
							init_text.setText("数据异常，请联系客服！");
							init_progree.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
							myRefreshListview.onRefreshComplete();
						}

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// getActivity is null once the fragment is detached; only the toast is
						// guarded, and the view updates below still run.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "网络错误！",
									Toast.LENGTH_LONG).show();
						}
						// A failed next page keeps the rows shown and steps the page back, so the
						// next pull-up asks for it again.
						if (page == 1) {
							list.clear();
						} else {
							page--;
						}
						init_text.setVisibility(View.VISIBLE);
						init_text.setText("网络错误，请检查网络！");
						init_progree.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
						myRefreshListview.onRefreshComplete();
					}
				});
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A blank entry clears the keyword, so the search shows the unfiltered list; category
			// and kind are kept.
			String input = learn_keyWork.getText().toString().trim();
			if (!"".equals(input)) {
				keyword = input;
			} else {
				keyword = "";
			}
			page = 1;
			getdata();
			// The spinner is shown after the request is sent, and the callback hides it again.
			init_progree.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					learn_keyWork.getWindowToken(), 0);

		}
	};

	/**
	 * Each category sets a base id that is a multiple of ten, so the offsets 0 to 2 for kind never
	 * run into the next category; the chosen kind is kept and the list restarts at page 1.
	 */
	RadioGroup.OnCheckedChangeListener checked = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkId) {
			switch (checkId) {
			case R.id.learn_fruit:
				type_id = "310";
				page = 1;
				getdata();
				init_progree.setVisibility(View.VISIBLE);
				break;
			case R.id.learn_shucai:
				type_id = "320";
				page = 1;
				getdata();
				init_progree.setVisibility(View.VISIBLE);
				break;
			case R.id.learn_plant:
				type_id = "330";
				page = 1;
				getdata();
				init_progree.setVisibility(View.VISIBLE);
				break;
			case R.id.learn_herb:
				type_id = "340";
				page = 1;
				getdata();
				init_progree.setVisibility(View.VISIBLE);
				break;

			case R.id.learn_vegetable:
				type_id = "350";
				page = 1;
				getdata();
				init_progree.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	/**
	 * Sets the kind offset while keeping the category, then reloads from page 1.
	 */
	RadioGroup.OnCheckedChangeListener class_checked = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkId) {
			switch (checkId) {
			case R.id.learn_class_article:
				itemId = 0;
				page = 1;
				getdata();
				init_progree.setVisibility(View.VISIBLE);
				break;
			case R.id.learn_class_ppt:
				itemId = 1;
				page = 1;
				getdata();
				init_progree.setVisibility(View.VISIBLE);
				break;

			case R.id.learn_class_video:
				itemId = 2;
				page = 1;
				getdata();
				init_progree.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
}

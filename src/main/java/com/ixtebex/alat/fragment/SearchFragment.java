/*
 * Shows a search screen with a grid of popular keywords fetched by an HTTP POST and a grid of past
 * searches read from a local database, and opens SearchListActivity with a "type" category and a
 * "text" keyword as extras. The radio group writes the shared type field, which the search button
 * and both grid listeners send; the three category buttons send fixed types with empty text
 * instead. onCreateView opens the database and operator, wires the views, then fills both grids,
 * and onResume reloads the history so newly recorded searches appear. The network callback fills
 * the hot list in place and, when the server answers status "0", clears the stored login fields.
 */
package com.ixtebex.alat.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.search.MySearchActivity;
import com.ixtebex.alat.activity.search.SearchListActivity;
import com.ixtebex.alat.adapter.HomeAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.database.DBHelper;
import com.ixtebex.alat.database.DBOperator;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.view.CustomDialog;
import com.ixtebex.alat.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 搜索界面
 *
 */
public class SearchFragment extends Fragment {
	/**
	 * Root of the inflated layout; init and imgicon find every child view through it, so it must
	 * be set before either runs.
	 */
	private View view;
	private GridView gridHot, gridHistory;
	private EditText searchedit;
	private Button searchbtn;
	private Button dataGrow, dataKnowledge,dataBingChongHai;
	private RadioGroup classgroup;
	/**
	 * listHot is the same list adapterHot displays and the network callback appends to, while
	 * listHistory is replaced on every resume.
	 */
	private List<Info> listHot, listHistory;
	private HomeAdapter adapterHot, adapterHistory;
	/**
	 * Shared by every click handler; each one builds a fresh Intent, and a fresh Bundle where it
	 * sends one, before starting the activity.
	 */
	private Intent intent;
	private Bundle bundle;
	/**
	 * Sent as the "type" extra by the search button and both grids; the radio group overwrites it,
	 * with "" for all categories.
	 */
	private String type = "0";// 标识分类：1种殖技术 14农资知识 15病虫害防治
	private RoundImageView img;
	private DBHelper helper;
	private SQLiteDatabase db;
	private DBOperator operator;
	/**
	 * Filled by imgicon from the "uid" preference, empty when absent.
	 */
	private String uid = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.search_fragment, container, false);
		// Database and operator are opened before the grids are filled, because the history grid
		// and the search button both go through operator.
		helper = new DBHelper(getActivity());
		db = helper.getReadableDatabase();
		operator = new DBOperator(getActivity(), db);
		init();
		// The list must exist before the request starts, since the callback appends to it and then
		// notifies adapterHot, which is created next.
		listHot = new ArrayList<Info>();
		getHotSearch();
		adapterHot = new HomeAdapter(getActivity(), listHot);
		gridHot.setAdapter(adapterHot);
		// Past searches come from the local database, not the server.
		listHistory = operator.getSearchHistory();
		adapterHistory = new HomeAdapter(getActivity(), listHistory);
		gridHistory.setAdapter(adapterHistory);
		imgicon();
		return view;
	}

	private void imgicon() {
		SharedPreferences preferences = getActivity()
				.getSharedPreferences("loginname", Context.MODE_PRIVATE);
		String header_pic_url = preferences.getString(
				"user_header_pic", "");
		uid = preferences.getString("uid","");
		img = (RoundImageView) view
				.findViewById(R.id.slide_icon);
		// An empty path or the literal text "null" both count as no picture and fall back to the
		// bundled default image.
		if (!"".equals(header_pic_url)
				&& !"null".equals(header_pic_url)) {
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			// With memory and disk caches off, every call loads the picture afresh, so a changed
			// avatar shows at once.
			bitmapUtils.configMemoryCacheEnabled(false);
			bitmapUtils.configDiskCacheEnabled(false);
			bitmapUtils
					.display(img, "http://media.example" + header_pic_url);
		} else {
			img.setImageResource(R.drawable.user_img);
		}
	}

	private void init() {
		// Looks up all child views and attaches listeners; one shared click listener serves the
		// search, category and "more" buttons.
		gridHot = (GridView) view.findViewById(R.id.search_grid_hot);
		gridHistory = (GridView) view.findViewById(R.id.search_grid_history);
		searchedit = (EditText) view.findViewById(R.id.search_edit);
		searchbtn = (Button) view.findViewById(R.id.search_btn);
		dataGrow = (Button) view.findViewById(R.id.search_grow_data);
		dataKnowledge = (Button) view.findViewById(R.id.search_knowledge_data);
		dataBingChongHai=(Button) view.findViewById(R.id.search_bingchonghai_data);
		classgroup = (RadioGroup) view.findViewById(R.id.search_class_group);
		classgroup.setOnCheckedChangeListener(changeListener);
		gridHot.setOnItemClickListener(hotClickListener);
		gridHistory.setOnItemClickListener(historyClickListener);
		searchbtn.setOnClickListener(listener);
		dataGrow.setOnClickListener(listener);
		dataKnowledge.setOnClickListener(listener);
		dataBingChongHai.setOnClickListener(listener);
		view.findViewById(R.id.search_more).setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_btn:
				String text = searchedit.getText().toString();
				// getText().toString() does not return null, so only the empty check matters; a
				// keyword of spaces alone still passes.
				if (text != null && !text.equals("")) {
					// The keyword is stored before results open, so the history grid shows it when
					// onResume reloads on return.
					operator.historyChange(text);
					intent = new Intent(getActivity(),
							SearchListActivity.class);
					bundle = new Bundle();
					bundle.putString("type", type);
					bundle.putString("text", text);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "请输入关键词", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case R.id.search_more:
				intent = new Intent(getActivity(),
						MySearchActivity.class);
				startActivity(intent);
				break;
			// The category buttons ignore both the radio choice and the typed keyword; the
			// knowledge button, for example, always sends type "14" with empty text.
			case R.id.search_grow_data:
				intent = new Intent(getActivity(), SearchListActivity.class);
				bundle = new Bundle();
				bundle.putString("type", "1");
				bundle.putString("text", "");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.search_knowledge_data:
				intent = new Intent(getActivity(), SearchListActivity.class);
				bundle = new Bundle();
				bundle.putString("type", "14");
				bundle.putString("text", "");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.search_bingchonghai_data:
				intent = new Intent(getActivity(), SearchListActivity.class);
				bundle = new Bundle();
				bundle.putString("type", "15");
				bundle.putString("text", "");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener hotClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The position indexes listHot directly, which works because the adapter shows that
			// same list in the same order.
			Info info = listHot.get(arg2);
			String hotText = info.getText();
			intent = new Intent(getActivity(), SearchListActivity.class);
			bundle = new Bundle();
			bundle.putString("type", type);
			bundle.putString("text", hotText);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	AdapterView.OnItemClickListener historyClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			intent = new Intent(getActivity(), SearchListActivity.class);
			// Same as the hot grid, but indexing the history list the adapter was last built with.
			Info info = listHistory.get(arg2);
			String historyText = info.getText();
			bundle = new Bundle();
			bundle.putString("type", type);
			bundle.putString("text", historyText);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			// An id not listed below leaves type unchanged.
			switch (arg1) {
			case R.id.search_class_all:
				type = "";
				break;
			case R.id.search_class_zhongzhijishu:
				type = "1";
				break;
			case R.id.search_class_nongzizhishi:
				type = "14";
				break;
			case R.id.search_class_bingchonghai:
				type = "15";
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding list and adapter on every resume picks up searches recorded while another
		// screen was open.
		listHistory = operator.getSearchHistory();
		adapterHistory = new HomeAdapter(getActivity(), listHistory);
		gridHistory.setAdapter(adapterHistory);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void getHotSearch() {
		// Asks for the first page of at most 8 popular keywords.
		HttpUtils http = new HttpUtils();
		String getUrl = DBConfig.HOT_LIST;
		RequestParams params = new RequestParams();
		params.addBodyParameter("limit", "8");
		params.addBodyParameter("page", "1");
		http.send(HttpRequest.HttpMethod.POST, getUrl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// No activity once the user has left the screen: nothing to tell then.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络错误！", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject obj = new JSONObject(arg0.result);
					// Status "1" carries keywords, "-1" is ignored and "0" logs the user out; any
					// other value does nothing.
					if (obj.getString("status").equals("1")) {
						// "data" is read as text and parsed again, so it works whether the server
						// sends a nested object or JSON encoded as a string.
						JSONObject oobj = new JSONObject(obj.getString("data"));
						JSONArray hotKeys = new JSONArray(
								oobj.getString("list"));
						// Each entry's "search_key" becomes one Info appended to the hot list,
						// keeping the server's order.
						for (int i = 0; i < hotKeys.length(); i++) {
							JSONObject item = hotKeys.getJSONObject(i);
							Info info = new Info();
							info.setText(item.getString("search_key"));
							listHot.add(info);
						}
						// Needed because items were added to the list in place, not handed over as
						// a new list.
						adapterHot.notifyDataSetChanged();
					}else if(obj.getString("status").equals("-1")){
						
					}else if(obj.getString("status").equals("0")){
						// Shows the server's "info" message, then blanks every stored login field,
						// sets logid to "-1" and opens CustomDialog.
						Toast.makeText(getActivity(), obj.getString("info"), Toast.LENGTH_SHORT).show();
						SharedPreferences sp = getActivity().getSharedPreferences("loginname", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("uid", "");
						editor.putString("logid", "-1");
						editor.putString("token","");
						editor.putString("username", "");
						editor.putString("user_header_pic", "");
						editor.putString("user_type","");
						// commit writes synchronously, so the cleared values are stored before
						// CustomDialog starts.
						editor.commit();
						Intent intent = new Intent(getActivity(),CustomDialog.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					// Reached on unparsable text or any missing key such as "status", "data",
					// "list" or "search_key"; keywords added before the failure stay in the list.
					e.printStackTrace();
				    Toast.makeText(getActivity(), "数据异常！", Toast.LENGTH_LONG).show();
				}
			}

		});
	}
}

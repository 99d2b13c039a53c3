/*
 * Shows a paged conversation thread for one question and answer, and posts replies that may carry
 * a picture. onCreate reads the ids from the starting intent, binds the pull-to-refresh list to
 * mlist through ChatAdapter and loads page 1 with getdata. Pulling down reloads page 1, and
 * pulling up asks for the next page while one remains. commitInfo posts the typed text plus any
 * picture held in the bitmap field, and on success reloads the current page through getdata. Both
 * requests read uid and token from the "loginname" preferences each time they run.
 */
package com.ixtebex.alat.activity.ask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.adapter.ChatAdapter;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.eneity.Chat;
import com.ixtebex.alat.utils.Base64Coder;
import com.ixtebex.alat.utils.ZoomBitmap;
import com.ixtebex.alat.view.CustomDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerActivity extends Activity implements View.OnClickListener {
	String localTempImgDir = "nongk";
    String localTempImgFileName = "";
	EditText answer;
	LinearLayout answer_view;
	/**
	 * Picture waiting to be sent. onActivityResult sets it after shrinking, commitInfo encodes it,
	 * and only a successful post clears it back to null.
	 */
	Bitmap bitmap;
    private PullToRefreshListView myRefreshListview;
	private ListView mlistview;
	private ChatAdapter mAdapter;
	private ArrayList<Chat> mlist;
	private TextView init_text;
	private ProgressBar init_progree;
	/**
	 * Server item count taken from allnum on each successful load; pull-up derives pageCount from
	 * it.
	 */
	private int total;
	private int pageCount;
	private String uid = "";
	private String token = "";
	private String question_id = "";
	private String answer_id = "";
	private String from_user_id = "";
	/**
	 * 1-based page number sent with every list request. Page 1 rebuilds the list from empty, and
	 * later pages append to it.
	 */
	public int page = 1;
	/**
	 * Page size sent to the server. Pull-up paging and the trim after a successful send both
	 * assume 10 rows per page, so these must change together.
	 */
	private String limit = "10";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_layout);
		question_id = getIntent().getStringExtra("question_id");
		answer_id = getIntent().getStringExtra("answer_id");
		from_user_id = getIntent().getStringExtra("from_user_id");
		findViewById(R.id.go_back).setOnClickListener(this);
		findViewById(R.id.add_pic).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		answer = (EditText) findViewById(R.id.answer_rep);
		answer_view = (LinearLayout) findViewById(R.id.answer_view);
		this.myRefreshListview = (PullToRefreshListView) findViewById(R.id.con_pullListview);
		this.mlistview = myRefreshListview.getRefreshableView();
		init_text = (TextView) findViewById(R.id.init_text);
		init_progree = (ProgressBar) findViewById(R.id.init_progree);
		mlist = new ArrayList<Chat>();
		// The adapter holds this same list instance, so every change to mlist must be followed by
		// notifyDataSetChanged.
		mAdapter = new ChatAdapter(this, mlist,from_user_id);
		mlistview.setAdapter(mAdapter);
		//为listview添加上拉下拉刷新;
		myRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
		//调用请求数据方法;
		getdata();
		myRefreshListview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Resetting to page 1 makes getdata clear the rows before the request, so
						// the reload replaces the list instead of appending to it.
						page = 1;
						getdata();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						page++;
						// Rounds up to whole pages: total 23 gives 23 % 10 = 3, so pageCount is 3;
						// total 20 gives 0, so pageCount is 2.
						int result = total % 10;
						if (result == 0) {
							pageCount = total / 10;
						} else {
							pageCount = total / 10 + 1;
						}
						// Past the last page no request is made. The spinner is closed and page is
						// stepped back, so a later pull-up checks the same page again.
						if (page <= pageCount) {
							getdata();
						} else {
							myRefreshListview.onRefreshComplete();
							page--;
						}
					}
				});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.add_pic:

			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			// Request code 2 is the case onActivityResult handles for the picked image.
			startActivityForResult(intent, 2);
			break;
		case R.id.send:
			// The empty-text check exists only on this button. Both other branches call commitInfo
			// the same way, because it reads the bitmap field itself.
			if ("".equals(answer.getText().toString())) {
				Toast.makeText(AnswerActivity.this, "请输入您的回复内容！",
						Toast.LENGTH_LONG).show();
			} else if (bitmap != null) {

				commitInfo();
			} else {

				commitInfo();
			}
			break;

		default:
			break;
		}

	}
	private void getdata(){
		if (page==1){
			mlist.clear();
			mAdapter.notifyDataSetChanged();
		}
		// Credentials are read again on every load, so a login change takes effect on the next
		// request.
		SharedPreferences spread = getSharedPreferences("loginname", Context.MODE_PRIVATE);
		uid = spread.getString("uid","");
		token = spread.getString("token","");
		HttpUtils http = new HttpUtils();
		String url = DBConfig.REP_LIST;
		// 设置请求参数;
		RequestParams params = new RequestParams();
		params.addBodyParameter("question_id", question_id);
		params.addBodyParameter("answer_id", answer_id);
		params.addBodyParameter("token", token);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("limit", limit);
		params.addBodyParameter("page", page+"");
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					Log.i("xiaoma", "聊天界面：："+ obj.toString());
					// Status "1" carries data.list and data.allnum. Any other status shows the
					// empty message and clears every row, even when a later page was asked for.
					if (obj.getString("status").equals("1")) {
						// 成功后的数据处理;
						JSONObject dataObj = new JSONObject(obj.getString("data"));
						JSONArray orders = new JSONArray(dataObj.getString("list"));
						total = dataObj.getInt("allnum");

						for (int i = 0; i < orders.length(); i++) {
							// The empty message is hidden only when at least one row arrives.
							init_text.setVisibility(View.GONE);
							JSONObject itemObj = orders.getJSONObject(i);
							Chat chat = new Chat();
							//ID
							chat.setId(itemObj.getString("item_id"));
							//用户ID 
							chat.setUser_id(itemObj.getString("user_id"));
							//内容
							chat.setText(itemObj.getString("text"));
							//时间
							chat.setCreate_dt(itemObj.getString("create_dt"));
							//图片
							chat.setPic1(itemObj.getString("pic1"));
							mlist.add(chat);
						}
						init_progree.setVisibility(View.GONE);
						mAdapter.notifyDataSetChanged();
						myRefreshListview.onRefreshComplete();
					} else {
						init_text.setVisibility(View.VISIBLE);
						init_text.setText("暂无数据！");
						mlist.clear();
						mAdapter.notifyDataSetChanged();
						myRefreshListview.onRefreshComplete();
						init_progree.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure drops all rows on any page, unlike a network failure, which
					// keeps earlier pages.
					mlist.clear();
					init_text.setVisibility(View.VISIBLE);
					init_text.setText("数据异常，请联系客服！");
					init_progree.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
					myRefreshListview.onRefreshComplete();
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(AnswerActivity.this, "网络错误！", Toast.LENGTH_LONG)
						.show();
				// A failed next page keeps the rows shown and steps the page back, so the next
				// pull-up asks for it again.
				if (page == 1) {
					mlist.clear();
				} else {
					page--;
				}
				init_text.setVisibility(View.VISIBLE);
				init_text.setText("网络错误，请检查网络！");
				init_progree.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				myRefreshListview.onRefreshComplete();
			}
		});
	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the bitmap field as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {


			case 2:
				if (null != data) {
					// The picked content URI is turned into a file path, and the file is decoded
					// from disk.
					bitmap = BitmapFactory.decodeFile(
							getAbsoluteImagePath(data.getData()));
					// A picture that cannot be decoded is not sent.
					if (bitmap == null) {
						break;
					}
					// 压缩图片
					bitmap = dealBitmap(bitmap);

					// The picture is sent at once with whatever text is in the box; the empty-text
					// check in onClick does not run on this path.
					commitInfo();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取图片地址
	 * 
	 * @param uri
	 *            图库中图片的uri
	 * @return 图片的文件路径
	 */
	protected String getAbsoluteImagePath(Uri uri) {
		// Asks the media store for the DATA column of the picked URI and returns the path from the
		// first row.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, // Which columns to return
				null, // WHERE clause; which rows to return (all rows)
				null, // WHERE clause selection arguments (none)
				null); // Order-by clause (ascending by name)
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	public void commitInfo() {

		String imageBase64 = "";
		// Without a picture, pic1 is still posted, as an empty string. With one, the JPEG is
		// written at quality 60 and Base64-encoded in lines.
		if (null != bitmap) {
			ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60,
					imageStream);
			byte[] imageBytes = imageStream.toByteArray();
			imageBase64 = new String(Base64Coder.encodeLines(imageBytes));
		}
		SharedPreferences spread = getSharedPreferences("loginname", Context.MODE_PRIVATE);
		uid = spread.getString("uid","");
		token = spread.getString("token","");
		HttpUtils http = new HttpUtils();
		// 设置请求参数;
		String url = "";
		RequestParams params = new RequestParams();
		// More than two loaded items sends a follow-up question to ZHUIWEN, using item 0 as the
		// question id and item 1 as the answer id. Otherwise it posts a first answer to ANSWER for
		// the screen's question, so a reply can be sent even while the list is empty.
		if (mlist.size()>2) {
			url = url + DBConfig.ZHUIWEN; 
			params.addBodyParameter("answer_id", mlist.get(1).getId());
			params.addBodyParameter("zhuiwen", answer.getText().toString());
			params.addBodyParameter("question_id", mlist.get(0).getId());
		}else {
			url = url + DBConfig.ANSWER;
			params.addBodyParameter("question_id", question_id);
			params.addBodyParameter("answer", answer.getText().toString());
		}
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token", token);
		params.addBodyParameter("pic1", imageBase64);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					Log.i("xiaoma", obj.toString());
					if (obj.getString("status").equals("1")) {
                        // On success the input box and the sent picture are cleared and the current
                        // page is loaded again, in place of its rows already shown.
                        answer.setText("");
                        bitmap = null;
                        // Drops only the current page's rows before getdata appends them again.
                        // For example, on page 2 with 15 rows this removes indexes 10 to 14 and
                        // keeps the first 10. Math.min stops the start from passing the end: on
                        // page 3 with 15 rows the range is 15 to 15, and nothing is removed.
                        mlist.subList(Math.min(mlist.size(), (page - 1) * 10), mlist.size()).clear();
                        mAdapter.notifyDataSetChanged();
						getdata();
					} else if (obj.getString("status").equals("-1")) {
						Toast.makeText(AnswerActivity.this,
								obj.getString("info"), Toast.LENGTH_SHORT)
								.show();

					} else if (obj.getString("status").equals("0")) {

						Toast.makeText(AnswerActivity.this, "登录失效！",
								Toast.LENGTH_SHORT).show();
						SharedPreferences sp = getSharedPreferences(
								"loginname", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("uid", "");
						editor.putString("logid", "-1");
						editor.putString("token", "");
						editor.commit();

						Intent intent = new Intent(AnswerActivity.this,
								CustomDialog.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(AnswerActivity.this, "数据异常！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(AnswerActivity.this, "网络错误", Toast.LENGTH_SHORT)
						.show();
			}
		});

	}

	/**
	 * 处理图片:缩小图片，避免oom
	 * 
	 * @param bitmap
	 */
	private Bitmap dealBitmap(Bitmap bitmap) {
		// 规定图片的大小
		double originalSize = 1000;

		// 设置位图的压缩质量：范围为0-100,100为压缩最小；如果不压缩则为100
		int quality = 100;
		// 将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// This encoding at quality 100 only measures the size; the bytes are not kept.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		byte[] b = baos.toByteArray();

		// 将字节换成KB
		double mid = b.length / 1024;

		// 判断bitmap占用空间是否大于允许最大空间 如果大于则压缩 小于则不压缩
		if (mid > originalSize) {
			// 按高度1280等比计算缩放后的宽度
			double i = bitmap.getWidth() / (bitmap.getHeight() / 1280.0);
			bitmap = ZoomBitmap.zoomImage(bitmap, i, 1280);
		}
		return bitmap;
	} 
	@Override
	public void onPause() {
	    // Reports the page pause to Baidu Mobile Statistics before the framework's own pause
	    // handling.
	    StatService.onPause(this);
	    super.onPause();
	  }
	@Override
	public void onResume() {
	    super.onResume();
	    // Reports the resume to Baidu Mobile Statistics after super.onResume, pairing it with the
	    // report in onPause.
	    StatService.onResume(this);
	  }
}

/*
 * Shows one question with its answers and follow-ups in a pull-to-refresh expandable list, and
 * lets the user reply, agree or disagree with an answer, and open pictures and profiles. getdata
 * posts the question id with the stored uid and token and parses the reply into parent and map. In
 * parent, group 0 is the question and each later group is an answer; map links each group id to
 * its follow-ups. It then expands every group and notifies MyAdapter, which reads both structures
 * on every bind. Vote clicks go through evaluate, which reloads via getdata when the vote is
 * accepted. When opened with a news id, Read_news also reports the read and, on status 0, clears
 * the saved login.
 */
package com.ixtebex.alat.activity.ask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.information.personaldata.UserInfoActivity;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.eneity.Answer;
import com.ixtebex.alat.eneity.Zhuiwen;
import com.ixtebex.alat.view.CustomDialog;
import com.ixtebex.alat.view.ImgView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetailActivity extends Activity implements OnClickListener {

	/**
	 * Spinner shown until the first load ends; the success, empty, parse-error and network-error
	 * paths of getdata all hide it.
	 */
	private ProgressBar init_progree;
	/**
	 * Status line for the empty, parse-error and network-error messages; it is hidden as soon as
	 * one answer or follow-up has been parsed.
	 */
	private  TextView init_text;
	/**
	 * Login values, read again from the loginname preferences before each request instead of once
	 * in onCreate.
	 */
	private   String uid = "";
	private   String token = "";
	/**
	 * Intent extra naming the question to load; it is the only key besides the login that getdata
	 * sends.
	 */
	private  String question_id = "";
	/**
	 * Still null during the first getdata call in onCreate, which is why getdata checks it before
	 * notifying.
	 */
	MyAdapter mAdapter;
	PullToRefreshExpandableListView mpullToRefreshExpandableListView;
	private ListView mlistview;
	/**
	 * pageCount is derived from total in the pull-up handler, at ten items per page.
	 */
	private  int pageCount, total;
	/**
	 * Current page, starting at 1; getdata empties parent and map only when this is 1.
	 */
	public int page = 1;
	private   String limit = "10";

	ExpandableListView mainlistview = null;
	/**
	 * Group rows: index 0 is the question, built from the response's data object, and each later
	 * entry is one answer in response order.
	 */
	List<Answer> parent = null;
	/**
	 * Children per group, keyed by the group's id. Every group in parent needs an entry here,
	 * because getChildrenCount, getChild and getChildView look it up and use the result directly.
	 */
	Map<String, List<Zhuiwen>> map = null;
	
	
	/**
	 * Optional extras; when news_id is present the screen was opened from a news item and
	 * Read_news reports it.
	 */
	String news_id="";
	String news_type="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_detail_layout);
		// The caller must supply question_id; without it the detail request has nothing to name.
		question_id = getIntent().getStringExtra("question_id");
		
		
		news_id=getIntent().getStringExtra("news_id");
		news_type=getIntent().getStringExtra("news_type");

		// Read_news runs next to the detail load and its result does not change the list.
		if (news_id!=null) {
			Read_news();
		}
		findViewById(R.id.go_back).setOnClickListener(this);
		findViewById(R.id.i_rep).setOnClickListener(this);
		init_text=(TextView) findViewById(R.id.init_text);
		init_progree=(ProgressBar) findViewById(R.id.init_progree);
		mpullToRefreshExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.main_expandablelistview);
		mainlistview = mpullToRefreshExpandableListView.getRefreshableView();

		// Both collections must exist before getdata runs, since it clears them on page 1 and the
		// callback fills them.
		parent = new ArrayList<Answer>();
		map = new HashMap<String, List<Zhuiwen>>();
		// The request is asynchronous, so the adapter created next is already attached when the
		// response callback calls mAdapter.
		getdata();
		mAdapter = new MyAdapter();
		mainlistview.setAdapter(mAdapter);
		// Returning true consumes the tap, so a group cannot be collapsed by touching it; groups
		// are opened only by expandGroup in getdata.
		mainlistview.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}

		});
		// No arrow indicator, since groups never change state from a tap.
		mainlistview.setGroupIndicator(null);
		// 设置刷新模式，有顶部刷新和上部刷新
		mpullToRefreshExpandableListView.setMode(Mode.BOTH);
		mpullToRefreshExpandableListView.setOnRefreshListener(new OnRefreshListener2<ExpandableListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				// Pull-down restarts at page 1, which makes getdata clear and refill both lists.
				page = 1;
				getdata();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				page++;
				// Ceiling division by the page size of ten: with total 25, 25 % 10 is 5, so
				// pageCount is 25 / 10 + 1 = 3; with total 30 the remainder is 0 and pageCount is
				// 30 / 10 = 3.
				int result = total % 10;
				if (result == 0) {
					pageCount = total / 10;
				} else {
					pageCount = (total / 10) + 1;
				}
				// A page past pageCount makes no request.
				if (page <= pageCount) {
					getdata();
				} else {
					// Ending the refresh goes through handler as message 1, so it runs on a later
					// pass of the main looper after this listener has returned.
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
					// Undo the increment so page keeps pointing at the last page that exists and
					// the next pull tests the same number again.
					page--;
				}
			}

		});
	}

	/**
	 * Handles the back button and the reply button; views with any other id fall through the
	 * switch with no effect.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.go_back:
			finish();
			break;
		// 回复
		case R.id.i_rep:{
			
			// The question is at index 0; before the first successful load there is nothing to
			// reply to yet.
			if (parent.isEmpty()) {
				break;
			}
			// Replying to the question itself sends no answer_id, unlike the follow-up button in
			// each answer's footer row.
			Intent i=new Intent(this,AnswerActivity.class);
			i.putExtra("question_id", parent.get(0).getQ_id());
			i.putExtra("from_user_id", parent.get(0).getForm_user_id());
			startActivity(i);
		}
			break;
		}
	}

	/**
	 * Loads the question detail and rebuilds parent and map from the response. On page 1 both are
	 * emptied first and the list redrawn empty, so no stale rows are shown while the request is in
	 * flight. Every outcome of the callback ends the pull-to-refresh state.
	 */
	private void getdata() {
		if (page == 1) {
			parent.clear();
			map.clear();
			// The first load runs before the adapter exists.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
		// Credentials are read fresh on each call, so a login or logout done elsewhere is picked
		// up on the next load.
		SharedPreferences spread = getSharedPreferences("loginname",
				Context.MODE_PRIVATE);
		 uid = spread.getString("uid", "");
		 token = spread.getString("token", "");
		HttpUtils http = new HttpUtils();
		String requestUrl = DBConfig.QUESTION_DETAIL;
		RequestParams params = new RequestParams();
		params.addBodyParameter("question_id", question_id);
		params.addBodyParameter("token", token);
		params.addBodyParameter("uid", uid);
		// All three values are sent as form body fields of a POST.
		http.send(HttpMethod.POST, requestUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// A missing key in any entry throws JSONException and ends parsing.
							// The groups already added to parent have no children in map yet,
							// so they are dropped again.
							JSONObject obj = new JSONObject(responseInfo.result);
							// Any status other than "1" is handled as no data.
							if (obj.getString("status").equals("1")) {
								JSONObject oobj = new JSONObject(obj
										.getString("data"));
								Answer answer = new Answer();
								// The question group gets this fixed id; the grouping loop below
								// uses it as the key for the question's entry in map.
								answer.setId("");
								Log.i("qdetail", oobj.toString());
								answer.setUsername(oobj.getString("username"));
								answer.setUser_header_pic(oobj.getString("user_header_pic"));
								// The question's own id is kept as Q_id; onClick and the follow-up
								// button read it back from group 0.
								answer.setQ_id(oobj.getString("id"));
								answer.setForm_user_id(oobj.getString("form_user_id"));
								answer.setQuestion(oobj.getString("question"));
								answer.setAnswer_count(oobj.getString("answer_count"));
								answer.setSheng(oobj.getString("sheng"));
								answer.setShi(oobj.getString("shi"));
								answer.setQu(oobj.getString("qu"));
								answer.setAddr(oobj.getString("addr"));
								answer.setPic1(oobj.getString("pic1"));
								answer.setPic2(oobj.getString("pic2"));
								answer.setPic3(oobj.getString("pic3"));
								answer.setPic4(oobj.getString("pic4"));
								answer.setPic5(oobj.getString("pic5"));
								answer.setPic6(oobj.getString("pic6"));
								answer.setCreate_dt(oobj.getString("insert_dt"));
								// Adding the question first keeps it at group 0, which
								// getGroupView draws with the question layout.
								parent.add(answer);
								
								// answers and zhuiwen are read from the data object as strings and
								// parsed again as arrays.
								JSONArray answerlist = new JSONArray(oobj
										.getString("answers"));
								JSONArray zhuiwenlist = new JSONArray(oobj
										.getString("zhuiwen"));
								for (int i = 0; i < answerlist.length(); i++) {
									
									// Any parsed answer means there is content, so the status
									// message is hidden.
									init_text.setVisibility(View.GONE);
									JSONObject aobj = answerlist
											.getJSONObject(i);
									Answer answer1 = new Answer();
									answer1.setId(aobj.getString("id"));
									
									answer1.setUsername(aobj.getString("username"));
									answer1.setUser_header_pic(aobj.getString("user_header_pic"));
									
									answer1.setAnswer(aobj.getString("answer"));
									answer1.setUser_id(aobj.getString("user_id"));
									answer1.setAgree_count(aobj.getString("agree_count"));
									answer1.setDisagree_count(aobj.getString("disagree_count"));
									answer1.setCreate_dt(aobj.getString("create_dt"));
									
									answer1.setPic1(aobj.getString("pic1"));
									answer1.setPic2(aobj.getString("pic2"));
									answer1.setPic3(aobj.getString("pic3"));
									answer1.setPic4(aobj.getString("pic4"));
									answer1.setPic5(aobj.getString("pic5"));
									answer1.setPic6(aobj.getString("pic6"));
									
									// Answers are appended after the question in response order;
									// group positions follow this order.
									parent.add(answer1);
								}
								List<Zhuiwen> zwlist=new ArrayList<Zhuiwen>();
								for (int i = 0; i < zhuiwenlist.length(); i++) {
									
									init_text.setVisibility(View.GONE);
									JSONObject aobj = zhuiwenlist
											.getJSONObject(i);
									Zhuiwen zhuiwen = new Zhuiwen();
									zhuiwen.setId(aobj.getString("id"));
									// Name and avatar come from the question object, not from the
									// follow-up entry; the other fields come from the entry
									// itself.
									zhuiwen.setUsername(oobj.getString("username"));
									zhuiwen.setUser_header_pic(oobj.getString("user_header_pic"));
									zhuiwen.setAnswer_id(aobj.getString("answer_id"));
									zhuiwen.setUser_id(aobj.getString("user_id"));
									zhuiwen.setZhuiwen(aobj.getString("zhuiwen"));
									zhuiwen.setCreate_dt(aobj.getString("create_dt"));
									
									zhuiwen.setPic1(aobj.getString("pic1"));
									zhuiwen.setPic2(aobj.getString("pic2"));
									zhuiwen.setPic3(aobj.getString("pic3"));
									zhuiwen.setPic4(aobj.getString("pic4"));
									zhuiwen.setPic5(aobj.getString("pic5"));
									zhuiwen.setPic6(aobj.getString("pic6"));
									
									zwlist.add(zhuiwen);
								}
								
								
								// Groups follow-ups under their answer by comparing each group id
								// with each follow-up's answer_id; with 3 groups and 4 follow-ups
								// that is 12 comparisons. A follow-up whose answer_id matches no
								// group id is not shown.
								for (int i = 0; i < parent.size(); i++) {
									String answerid=parent.get(i).getId();
									List<Zhuiwen> zhuiwens=new ArrayList<Zhuiwen>();
									for(int j=0;j<zwlist.size();j++){
										if(answerid.equals(zwlist.get(j).getAnswer_id())){
											zhuiwens.add(zwlist.get(j));
										}
									}
									
									// 回答组末尾追加一个空项，用作底部操作栏
									 if (i != 0) {
										 Zhuiwen zw = new Zhuiwen();
											zhuiwens.add(zw);
									}
									// Every group gets an entry, even one with no follow-ups,
									// which the adapter's lookups rely on; the question group gets
									// no placeholder, so with no follow-ups it has zero children.
									map.put(answerid, zhuiwens);
								}
								// Expanding every group is how children become visible, since
								// tapping a group is blocked.
								for (int i = 0; i < parent.size(); i++) {
									mainlistview.expandGroup(i);
								}
								init_progree.setVisibility(View.GONE);
								mAdapter.notifyDataSetChanged();
								mpullToRefreshExpandableListView
										.onRefreshComplete();
							} else {
								// The empty message is shown; parent keeps what it held, which is
								// nothing on page 1.
								init_text.setVisibility(View.VISIBLE);
								init_text.setText("暂无数据！");
								init_progree.setVisibility(View.GONE);
								mAdapter.notifyDataSetChanged();
								mpullToRefreshExpandableListView
										.onRefreshComplete();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// Clearing parent drops the group count to zero, so the adapter stops
							// reading the entries left in map.
							parent.clear();
							init_progree.setVisibility(View.GONE);
							init_text.setVisibility(View.VISIBLE);
							init_text.setText("数据异常，请联系客服！");
							mAdapter.notifyDataSetChanged();
							mpullToRefreshExpandableListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure leaves parent and map as they were, which on page 1
						// means already cleared.
						Toast.makeText(QuestionDetailActivity.this, "网络错误！",
								Toast.LENGTH_LONG).show();
						init_text.setVisibility(View.VISIBLE);
						init_text.setText("网络错误，请检查网络！");
						init_progree.setVisibility(View.GONE);
						mAdapter.notifyDataSetChanged();
						mpullToRefreshExpandableListView.onRefreshComplete();
					}

				});
	}

	/**
	 * Sends an agree ("1") or disagree ("0") vote for one answer, as chosen by the footer buttons.
	 * The server's info text is shown whether or not the vote is accepted, and only an accepted
	 * vote reloads the detail so the counts shown update.
	 */
	private void evaluate(String is_agree,String answer_id) {
		SharedPreferences spread = getSharedPreferences("loginname",
				Context.MODE_PRIVATE);
		uid = spread.getString("uid", "");
		token = spread.getString("token", "");
		HttpUtils http = new HttpUtils();
		String requestUrl = DBConfig.EVALUATE;
		RequestParams params = new RequestParams();
		params.addBodyParameter("answer_id", answer_id);
		params.addBodyParameter("is_agree", is_agree);
		params.addBodyParameter("token", token);
		params.addBodyParameter("uid", uid);
		http.send(HttpMethod.POST, requestUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							if (obj.getString("status").equals("1")) {
								Toast.makeText(QuestionDetailActivity.this,
										obj.getString("info"), Toast.LENGTH_SHORT)
										.show();
								// Reload to pick up the new agree and disagree counts; getdata
								// empties the lists first when page is 1.
								getdata();
							} else {
								Toast.makeText(QuestionDetailActivity.this,
										obj.getString("info"), Toast.LENGTH_SHORT)
										.show();
							}

						} catch (JSONException e) {
							// A malformed reply is only logged; nothing on screen changes and no
							// reload happens.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed vote shows a toast and leaves the counts as they were.
						Toast.makeText(QuestionDetailActivity.this, "网络错误！",
								Toast.LENGTH_LONG).show();
					}

				});
	}

	/**
	 * Adapts parent as the groups and map as their children; it keeps no data of its own, so it
	 * must be notified after every change to either.
	 */
	class MyAdapter extends BaseExpandableListAdapter {

		/**
		 * Views of one group row; the same layout carries both the question block and the answer
		 * block, and getGroupView shows exactly one of them.
		 */
		class ParentViewHolder {
			LinearLayout question_view, answer_view, pic_view1, pic_view2;
			TextView question, place, question_user_name, question_time,
					answer_count, answer_user_name, answer_time, answer_content;
			ImageView question_head_img, answer_head_img, answer_img;
			ImageView img1, img2, img3, img4, img5, img6;
		}

		/**
		 * Views of one child row, which shows either a follow-up line or the footer with the
		 * agree, disagree and follow-up buttons.
		 */
		class ChildViewHolder {

			LinearLayout footer;
			RelativeLayout zhuiwen_view;
			TextView text = null;
			TextView agree_count = null;
			TextView disagree_count = null;
			TextView zhuiwen = null;
			ImageView img = null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Children are found by the group's id, not by position, so each group id must have an
			// entry in map.
			String key = parent.get(groupPosition).getId();

			return map.get(key).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			ChildViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) QuestionDetailActivity.this
						.getSystemService(QuestionDetailActivity.this.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.zhuiwen_item, null);
				holder = new ChildViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.agree_count = (TextView) convertView
						.findViewById(R.id.agree_count);
				holder.disagree_count = (TextView) convertView
						.findViewById(R.id.disagree_count);
				holder.zhuiwen = (TextView) convertView
						.findViewById(R.id.zhuiwen);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.footer = (LinearLayout) convertView
						.findViewById(R.id.footer);
				holder.zhuiwen_view = (RelativeLayout) convertView
						.findViewById(R.id.zhuiwen_view);
				convertView.setTag(holder);
			} else {
				// A recycled row carries its holder in the view tag set when it was first
				// inflated.
				holder = (QuestionDetailActivity.MyAdapter.ChildViewHolder) convertView
						.getTag();
			}
			// Every action on a child row works on the group's answer, not on the single
			// follow-up.
			final String answerId = QuestionDetailActivity.this.parent.get(groupPosition).getId();
			final String user_id = QuestionDetailActivity.this.parent.get(groupPosition).getUser_id();
			List<Zhuiwen> zhuiwens = map.get(answerId);
			final Zhuiwen zw = zhuiwens.get(childPosition);
			// Counts come from the group's answer and are set on every child row, though only the
			// footer shows them.
			holder.agree_count.setText("同意("
					+ QuestionDetailActivity.this.parent.get(groupPosition).getAgree_count() + ")");
			// Agree sends "1" and disagree sends "0" for this group's answer.
			holder.agree_count.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					evaluate("1",answerId);
				}

			});
			holder.disagree_count.setText("不同意("
					+ QuestionDetailActivity.this.parent.get(groupPosition).getDisagree_count() + ")");
			holder.disagree_count.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					evaluate("0",answerId);
				}
			});
			// The follow-up button replies to this answer: question id from group 0, plus the
			// answer id and the answer's author as from_user_id.
			holder.zhuiwen.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i=new Intent(QuestionDetailActivity.this,AnswerActivity.class);
					Log.i("qdetail", QuestionDetailActivity.this.parent.get(0).getQ_id());
					Log.i("qdetail", answerId);
					Log.i("qdetail", user_id);
					i.putExtra("question_id", QuestionDetailActivity.this.parent.get(0).getQ_id());
					i.putExtra("answer_id", answerId);
					i.putExtra("from_user_id", user_id);
					startActivity(i);
				}
			});
			// The last child of an answer group is the empty placeholder appended in getdata, so
			// it is drawn as the footer. Both visibilities are set on every bind because the row
			// may have been recycled from the other kind.
			if (isLastChild) {
				holder.zhuiwen_view.setVisibility(View.GONE);
				holder.footer.setVisibility(View.VISIBLE);

			} else {
				
				BitmapUtils bitmapUtils = new BitmapUtils(QuestionDetailActivity.this);
				holder.zhuiwen_view.setVisibility(View.VISIBLE);
				holder.footer.setVisibility(View.GONE);
				// Text is shown only when it is neither empty nor the literal string null, which
				// the reply can carry.
				if (!"".equals(zw.getZhuiwen())&&!"null".equals(zw.getZhuiwen())){
					
					holder.text.setText("追问:" + zw.getZhuiwen());
				}
				// The picture is shown (again, on a recycled row) whether or not there is text.
				if (!"".equals(zw.getPic1())&&!"null".equals(zw.getPic1())) {
					holder.img.setVisibility(View.VISIBLE);
					bitmapUtils.display(holder.img, "http://media.example"+zw.getPic1());
				}else{
					holder.img.setVisibility(View.GONE);
				}
				
				// When a picture exists the text line is set again even if the follow-up text is
				// empty, which leaves just the prefix.
				if (!"".equals(zw.getPic1())&&!"null".equals(zw.getPic1())) {
					holder.text.setText("追问:" + zw.getZhuiwen());
				}
				
			}
			// Opens the full-size view of pic1, using the same address prefix as the thumbnail
			// above.
			holder.img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(QuestionDetailActivity.this,
							ImgView.class);
					intent.putExtra("image", "http://media.example"
							+ zw.getPic1());
					startActivity(intent);
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// map.get here must not return null; getdata writes an entry for every group before
			// notifying.
			String key = parent.get(groupPosition).getId();
			return map.get(key).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Group positions map one to one onto parent, so group 0 is always the question.
			return parent.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return parent.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Binds one group row: group 0 fills the question block with location, counts and up to
		 * six pictures, and every other group fills the answer block with one picture. Listeners
		 * are bound again on each call so a recycled row acts on its current group.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ParentViewHolder pviewHolder = null;
			if (convertView == null) {

				pviewHolder = new ParentViewHolder();
				LayoutInflater inflater = (LayoutInflater) QuestionDetailActivity.this
						.getSystemService(QuestionDetailActivity.this.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.question_detail_item,
						null);
				pviewHolder.question_view = (LinearLayout) convertView
						.findViewById(R.id.question_view);
				pviewHolder.answer_view = (LinearLayout) convertView
						.findViewById(R.id.answer_view);
				pviewHolder.pic_view1 = (LinearLayout) convertView
						.findViewById(R.id.pic_view1);
				pviewHolder.pic_view2 = (LinearLayout) convertView
						.findViewById(R.id.pic_view2);
				pviewHolder.question_user_name = (TextView) convertView
						.findViewById(R.id.question_name);
				pviewHolder.question_time = (TextView) convertView
						.findViewById(R.id.question_time);
				pviewHolder.question = (TextView) convertView
						.findViewById(R.id.question);

				pviewHolder.place = (TextView) convertView
						.findViewById(R.id.place);
				pviewHolder.answer_count = (TextView) convertView
						.findViewById(R.id.answer_count);
				pviewHolder.answer_user_name = (TextView) convertView
						.findViewById(R.id.answer_name);
				pviewHolder.answer_time = (TextView) convertView
						.findViewById(R.id.answer_time);
				pviewHolder.answer_content = (TextView) convertView
						.findViewById(R.id.answer_content);
				pviewHolder.question_head_img = (ImageView) convertView
						.findViewById(R.id.question_head_img);
				pviewHolder.img1 = (ImageView) convertView
						.findViewById(R.id.img1);
				pviewHolder.img2 = (ImageView) convertView
						.findViewById(R.id.img2);
				pviewHolder.img3 = (ImageView) convertView
						.findViewById(R.id.img3);
				pviewHolder.img4 = (ImageView) convertView
						.findViewById(R.id.img4);
				pviewHolder.img5 = (ImageView) convertView
						.findViewById(R.id.img5);
				pviewHolder.img6 = (ImageView) convertView
						.findViewById(R.id.img6);
				pviewHolder.answer_head_img = (ImageView) convertView
						.findViewById(R.id.answer_head_img);
				pviewHolder.answer_img = (ImageView) convertView
						.findViewById(R.id.answer_img);
				convertView.setTag(pviewHolder);
			} else {
				pviewHolder = (MyAdapter.ParentViewHolder) convertView.getTag();
			}
			// Click handlers capture this group's Answer, so they stay right after the row is
			// reused for another group.
			final Answer answer = QuestionDetailActivity.this.parent.get(groupPosition);
			// Answer avatar and name open the answerer's profile by user_id; question avatar and
			// name below use form_user_id instead.
			pviewHolder.answer_head_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent =new Intent(QuestionDetailActivity.this, UserInfoActivity.class);
					intent.putExtra("user_id", answer.getUser_id());
					startActivity(intent);
				}

			});
			pviewHolder.question_head_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent =new Intent(QuestionDetailActivity.this, UserInfoActivity.class);
					intent.putExtra("user_id", answer.getForm_user_id());
					startActivity(intent);
				}
			});
			pviewHolder.question_user_name.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent =new Intent(QuestionDetailActivity.this, UserInfoActivity.class);
					intent.putExtra("user_id", answer.getForm_user_id());
					startActivity(intent);
				}

			});
			pviewHolder.answer_user_name.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent =new Intent(QuestionDetailActivity.this, UserInfoActivity.class);
					intent.putExtra("user_id", answer.getUser_id());
					startActivity(intent);
				}

			});
			
			BitmapUtils bitmapUtils = new BitmapUtils(QuestionDetailActivity.this);
			if (groupPosition == 0) {
				pviewHolder.question_view.setVisibility(View.VISIBLE);
				pviewHolder.answer_view.setVisibility(View.GONE);
				pviewHolder.question_user_name.setText(answer.getUsername());
				pviewHolder.question_time.setText(answer.getCreate_dt());
				pviewHolder.question.setText(answer.getQuestion());
				
				pviewHolder.answer_count.setText(answer.getAnswer_count());
				String sheng, shi, qu, addr;
				// Each location part counts as empty when it is empty, the text null, or null. The
				// parts are joined with no separator: sheng "A", shi "null", qu "C" and addr ""
				// give "AC".
				if ("".equals(answer.getSheng()) || "null".equals(answer.getSheng())
						|| answer.getSheng() == null) {
					sheng = "";
				} else {
					sheng = answer.getSheng();
				}
				if ("".equals(answer.getShi()) || "null".equals(answer.getShi())
						|| answer.getShi() == null) {
					shi = "";
				} else {
					shi = answer.getShi();
				}
				if ("".equals(answer.getQu()) || "null".equals(answer.getQu())
						|| answer.getQu() == null) {
					qu = "";
				} else {
					qu = answer.getQu();
				}
				if ("".equals(answer.getAddr()) || "null".equals(answer.getAddr())
						|| answer.getAddr() == null) {
					addr = "";
				} else {
					addr = answer.getAddr();
				}
				String splace = sheng + shi + qu + addr;
				pviewHolder.place.setText(splace);
				if (!"".equals(answer.getUser_header_pic())&&!"null".equals(answer.getUser_header_pic())) {
					bitmapUtils.display(pviewHolder.question_head_img, "http://media.example"
							+ answer.getUser_header_pic());
				}else{
					pviewHolder.question_head_img.setImageResource(R.drawable.default_head);
				}
				// An empty place line is hidden, otherwise shown again in case the row was
				// recycled.
				if("".equals(splace)){
					pviewHolder.place.setVisibility(View.GONE);
				}else{
					pviewHolder.place.setVisibility(View.VISIBLE);
					pviewHolder.place.setText(splace);
				}
				
				// All six pictures are hidden first so a recycled row shows only this question's
				// pictures.
				pviewHolder.img1.setVisibility(View.GONE);
				pviewHolder.img2.setVisibility(View.GONE);
				pviewHolder.img3.setVisibility(View.GONE);
				pviewHolder.img4.setVisibility(View.GONE);
				pviewHolder.img5.setVisibility(View.GONE);
				pviewHolder.img6.setVisibility(View.GONE);
				// Values are trimmed for the test, so whitespace counts as empty, but the
				// untrimmed value builds the address. pic_view1 is made visible only by pic1, and
				// pic_view2 only by pic4.
				if (!"".equals(answer.getPic1().trim())&&!"null".equals(answer.getPic1().trim())) {
					pviewHolder.pic_view1.setVisibility(View.VISIBLE);
					pviewHolder.img1.setVisibility(View.VISIBLE);
					bitmapUtils.display(pviewHolder.img1, "http://media.example"
							+ answer.getPic1());
				}
				if (!"".equals(answer.getPic2().trim())&&!"null".equals(answer.getPic2().trim())) {
					pviewHolder.img2.setVisibility(View.VISIBLE);
					bitmapUtils.display(pviewHolder.img2, "http://media.example"
							+ answer.getPic2());
				}
				if (!"".equals(answer.getPic3().trim())&&!"null".equals(answer.getPic3().trim())) {
					pviewHolder.img3.setVisibility(View.VISIBLE);
					bitmapUtils.display(pviewHolder.img3, "http://media.example"
							+ answer.getPic3());
				}
				if (!"".equals(answer.getPic4().trim())&&!"null".equals(answer.getPic4().trim())) {
					pviewHolder.pic_view2.setVisibility(View.VISIBLE);
					pviewHolder.img4.setVisibility(View.VISIBLE);
					bitmapUtils.display(pviewHolder.img4, "http://media.example"
							+ answer.getPic4());
				}
				if (!"".equals(answer.getPic5().trim())&&!"null".equals(answer.getPic5().trim())) {
					pviewHolder.img5.setVisibility(View.VISIBLE);
					bitmapUtils.display(pviewHolder.img5, "http://media.example"
							+ answer.getPic5());
				}
				if (!"".equals(answer.getPic6().trim())&&!"null".equals(answer.getPic6().trim())) {
					pviewHolder.img6.setVisibility(View.VISIBLE);
					bitmapUtils.display(pviewHolder.img6, "http://media.example"
							+ answer.getPic6());
				}
			} else {
				pviewHolder.question_view.setVisibility(View.GONE);
				pviewHolder.answer_view.setVisibility(View.VISIBLE);
				pviewHolder.answer_user_name.setText(answer.getUsername());
				pviewHolder.answer_content.setText(answer.getAnswer());
				// Answers show only their first picture, in answer_img, hidden when there is none.
				if ("".equals(answer.getPic1())||"null".equals(answer.getPic1())||answer.getPic1()==null) {
					pviewHolder.answer_img.setVisibility(View.GONE);
				}else{
					pviewHolder.answer_img.setVisibility(View.VISIBLE);
					bitmapUtils.display(pviewHolder.answer_img, "http://media.example"
							+ answer.getPic1());
				}
				pviewHolder.answer_img.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(QuestionDetailActivity.this,
								ImgView.class);
						intent.putExtra("image", "http://media.example"
								+ answer.getPic1());
						startActivity(intent);
					}
				});
				
				// A missing avatar falls back to the default head picture, so a recycled row never
				// shows another user's face.
				if (!"".equals(answer.getUser_header_pic())&&!"null".equals(answer.getUser_header_pic())&&answer.getUser_header_pic()!=null) {
					bitmapUtils.display(pviewHolder.answer_head_img, "http://media.example"
							+ answer.getUser_header_pic());
				}else{
					pviewHolder.answer_head_img.setImageResource(R.drawable.default_head);
				}
				
				
				pviewHolder.answer_time.setText(answer.getCreate_dt());
			}
			// The six picture listeners are bound for every group, but those views are shown only
			// in the question block.
			pviewHolder.img1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(QuestionDetailActivity.this,
							ImgView.class);
					intent.putExtra("image", "http://media.example"
							+ answer.getPic1());
					startActivity(intent);
				}
			});
			pviewHolder.img2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(QuestionDetailActivity.this,
							ImgView.class);
					intent.putExtra("image", "http://media.example"
							+ answer.getPic2());
					startActivity(intent);
				}
			});
			pviewHolder.img3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(QuestionDetailActivity.this,
							ImgView.class);
					intent.putExtra("image", "http://media.example"
							+ answer.getPic3());
					startActivity(intent);
				}
			});
			pviewHolder.img4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(QuestionDetailActivity.this,
							ImgView.class);
					intent.putExtra("image", "http://media.example"
							+ answer.getPic4());
					startActivity(intent);
				}
			});
			pviewHolder.img5.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(QuestionDetailActivity.this,
							ImgView.class);
					intent.putExtra("image", "http://media.example"
							+ answer.getPic5());
					startActivity(intent);
				}
			});
			pviewHolder.img6.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(QuestionDetailActivity.this,
							ImgView.class);
					intent.putExtra("image", "http://media.example"
							+ answer.getPic6());
					startActivity(intent);
				}
			});
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;

		}

	}
	@Override
	public void onPause() {
		// The statistics service is paused before the activity's own onPause and resumed after
		// super.onResume, bracketing the time the screen is visible.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 统计用户点击点数量
		StatService.onResume(this);

	}
	/**
	 * Created on the main thread with the activity, so its messages run there. Message 1 ends the
	 * refresh indicator; message 2 changes the refreshing label.
	 */
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                mpullToRefreshExpandableListView.onRefreshComplete();
                break;
            case 2:
                mpullToRefreshExpandableListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载数据...");
                break;
            }
            super.handleMessage(msg);
        };
    };
    
    
    
    /**
     * 阅读新闻
     */
    public void Read_news(){
    	// Reports the opened news item as read, posting type, id and the freshly read uid and
    	// token; the list does not wait for or use the reply.
    	SharedPreferences spread = getSharedPreferences("loginname",
    			Context.MODE_PRIVATE);
    	uid = spread.getString("uid", "");
    	token = spread.getString("token", "");
    	RequestParams mparams = new RequestParams();
    	mparams.addBodyParameter("type", news_type);
    	mparams.addBodyParameter("id", news_id);
    	mparams.addBodyParameter("uid", uid);
    	mparams.addBodyParameter("token", token);
    	HttpUtils http = new HttpUtils();
    	String url = DBConfig.READ_NEWS;
    	http.send(HttpRequest.HttpMethod.POST, url , mparams, new RequestCallBack<String>() {
    		@Override
    		public void onStart() {
    		}
    		@Override
    		public void onLoading(long total, long current, boolean isUploading) {
    		}
    		@Override
    		public void onSuccess(ResponseInfo<String> responseInfo) {
    			JSONObject obj;
    			try {
    				obj = new JSONObject(responseInfo.result);
    				// Statuses "1" and "-1" need no action; only "0" is handled.
    				if (obj.getString("status").equals("1")) {
    				}else if(obj.getString("status").equals("-1")){
    				}else if(obj.getString("status").equals("0")){
    					// Status "0" means the login has expired: uid and token are blanked, logid
    					// set to "-1", and CustomDialog is opened. commit writes before returning,
    					// so the cleared values are stored before the dialog starts.
    					Toast.makeText(QuestionDetailActivity.this, "登录过期！",Toast.LENGTH_SHORT).show();
    					SharedPreferences sp = getSharedPreferences("loginname",
    							Context.MODE_PRIVATE);
    					SharedPreferences.Editor editor = sp.edit();
    					editor.putString("uid", "");
    					editor.putString("logid", "-1");
    					editor.putString("token", "");
    					editor.commit();
    					Intent intent = new Intent(QuestionDetailActivity.this,CustomDialog.class);
    					startActivity(intent);
    				}
    			} catch (Exception e) {
    				// Any failure here, including a missing status key, is only logged.
    				e.printStackTrace();
    			}
    		}
    		@Override
    		public void onFailure(HttpException error, String msg) {
    			// A network failure only shows a toast; the saved login is left as it was.
    			Toast.makeText(QuestionDetailActivity.this, "网络错误",Toast.LENGTH_SHORT).show();
    		}
    	});
    }
}

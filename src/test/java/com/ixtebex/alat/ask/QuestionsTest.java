/*
 * Tests of asking an expert, the public and expert question lists, the question detail and the
 * answer thread, including their network and data error paths. Questions and replies are seeded
 * through the AskBase helpers as the users involved. The screens are then started directly or
 * through the home tiles, and the test waits for their background loads. The helpers here reach
 * inside the detail screen's expandable list and the thread's wrapped adapter to read rows exactly
 * as the views draw them. offline(), StubServer.start() and answerAll() switch the backend between
 * failing, answering normally and answering one fixed reply.
 */
package com.ixtebex.alat.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.HomeActivity;
import com.ixtebex.alat.activity.ask.AnswerActivity;
import com.ixtebex.alat.activity.ask.AskActivity;
import com.ixtebex.alat.activity.ask.ExpertDetailsActivity;
import com.ixtebex.alat.activity.ask.ExpertQuestionsActivity;
import com.ixtebex.alat.activity.ask.QuestionDetailActivity;
import com.ixtebex.alat.activity.ask.QuestionsActivity;
import com.ixtebex.alat.activity.information.personaldata.UserInfoActivity;
import com.ixtebex.alat.eneity.Chat;
import com.ixtebex.alat.view.CustomDialog;
import com.ixtebex.alat.view.ImgView;

import stubserver.StubServer;

/** A3 ask, A4 public questions, A5 question detail, A6 answer thread, A10 expert questions; their error paths. */
public class QuestionsTest extends AskBase {

	private QuestionDetailActivity detail(Intent intent) throws Exception {
		// Waits until the question's own group has loaded. Callers can then index groups at once:
		// group 0 is the question and group 1 the answer.
		QuestionDetailActivity d = start(QuestionDetailActivity.class, intent);
		waitFor(() -> groups(d).getGroupCount() > 0);
		return d;
	}

	private ExpandableListView groupList(QuestionDetailActivity d) {
		return ((PullToRefreshExpandableListView) d.findViewById(R.id.main_expandablelistview)).getRefreshableView();
	}

	private ExpandableListAdapter groups(QuestionDetailActivity d) {
		return groupList(d).getExpandableListAdapter();
	}

	/** Group g's row (c < 0) or its child c's row, as the list draws it. */
	private View row(QuestionDetailActivity d, int g, int c) {
		ExpandableListAdapter a = groups(d);
		// Passing no convertView builds a new row on every call, so a row changed by a click must
		// be fetched again to see the change. isLastChild is true only for the group's final
		// child.
		return c < 0 ? a.getGroupView(g, true, null, groupList(d)) : a.getChildView(g, c, c == a.getChildrenCount(g) - 1, null, groupList(d));
	}

	private Chat last(AnswerActivity thread) {
		// The pull list wraps its adapter in a HeaderViewListAdapter. Unwrapping it gives the Chat
		// items, and the last item is the newest reply.
		Adapter chats = ((HeaderViewListAdapter) pullList(thread, R.id.con_pullListview).getAdapter()).getWrappedAdapter();
		return (Chat) chats.getItem(chats.getCount() - 1);
	}

	@Test
	@Config(shadows = Jinan.class)
	public void askExpertWithPhotosAndLocationThenListed() throws Exception {
		login("1");
		locateAt(LocationManager.NETWORK_PROVIDER, 36.66, 117.02);
		ExpertDetailsActivity expert = start(ExpertDetailsActivity.class, new Intent().putExtra("expertID", "2"));
		expert.findViewById(R.id.expert_ask_btn).performClick();
		AskActivity ask = follow(AskActivity.class);
		// The Jinan shadow makes the location line the four address parts joined without
		// separators.
		waitText(ask, R.id.locat, "山东省济南市历下区经十路");
		ask.findViewById(R.id.imgone).performClick();
		tapInDialog(R.id.select_photo);
		answer(ask, picked("leaf.jpg"));
		ask.findViewById(R.id.imgtwo).performClick();
		// The second image slot takes a photo from the camera. The first slot's gallery pick was
		// answered just before, so only the camera request is pending here.
		tapInDialog(R.id.take);
		// no storage mounted: the camera hands the photo back in "data"
		answer(ask, new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
		assertNotNull(((ImageView) ask.findViewById(R.id.imgtwo)).getDrawable());
		type(ask, R.id.question, "苹果叶子发黄怎么办？");
		ask.findViewById(R.id.bt_over).performClick();
		waitFor(() -> ask.isFinishing());
		assertEquals("提问成功", ShadowToast.getTextOfLatestToast());

		ListView rows = pullList(start(QuestionsActivity.class, new Intent()), R.id.questtion_pullListview);
		waitRows(rows, 1);
		View row = row(rows, 1);
		assertEquals("苹果叶子发黄怎么办？", text(row, R.id.title));
		assertEquals("山东省济南市历下区经十路", text(row, R.id.place));
		// Reads the stored question back through ac 4003. It must carry expert 2 from the profile,
		// a non-empty pic2 for the camera photo, and an empty pic3 for the slot that was never
		// filled.
		JSONObject q = post("questionapi", "4003", "question_id", "1").getJSONObject("data");
		assertEquals("2", q.getString("expert_id"));
		assertTrue(q.getString("pic2").length() > 0);
		assertEquals("", q.getString("pic3"));
	}

	@Test
	public void publicQuestionsPagesSearchOpenAndAsk() throws Exception {
		for (int i = 1; i <= 10; i++) {
			ask("1", "小麦问题" + i);
		}
		ask("1", "玉米倒伏怎么办");
		login("1");
		HomeActivity home = home();
		home.findViewById(R.id.ask_icon_expert1).performClick();
		QuestionsActivity questions = follow(QuestionsActivity.class);
		ListView rows = pullList(questions, R.id.questtion_pullListview);
		// Eleven questions over a page of 10 need one pull-up to show all 11.
		waitRows(rows, 10);
		pullUp(questions, R.id.questtion_pullListview);
		waitRows(rows, 11);
		type(questions, R.id.keyWork, "玉米");
		questions.findViewById(R.id.serch_btn).performClick();
		waitRows(rows, 1);
		tapRow(rows, 1);
		// The search leaves only the 玉米 question, the eleventh one asked, so its question_id is
		// "11".
		assertEquals("11", follow(QuestionDetailActivity.class).getIntent().getStringExtra("question_id"));
		questions.findViewById(R.id.bt_picture_ask).performClick();
		assertEquals("0", follow(AskActivity.class).getIntent().getStringExtra("expert_id"));
		questions.findViewById(R.id.btn_search_back).performClick();
		assertTrue(questions.isFinishing());
	}

	@Test
	public void expertQuestionsSearchOpenAndBack() throws Exception {
		ask("1", "葡萄裂果");
		ask("1", "黄瓜霜霉病");
		ExpertQuestionsActivity questions = start(ExpertQuestionsActivity.class, new Intent());
		ListView rows = pullList(questions, R.id.questtion_pullListview);
		waitRows(rows, 2);
		tapRow(rows, 2);
		// The list is newest first, so its second row is question 1. The 黄瓜 search below leaves
		// only question 2.
		assertEquals("1", follow(QuestionDetailActivity.class).getIntent().getStringExtra("question_id"));
		type(questions, R.id.keyWork, "黄瓜");
		questions.findViewById(R.id.serch_btn).performClick();
		waitRows(rows, 1);
		tapRow(rows, 1);
		assertEquals("2", follow(QuestionDetailActivity.class).getIntent().getStringExtra("question_id"));
		questions.findViewById(R.id.btn_search_back).performClick();
		assertTrue(questions.isFinishing());
	}

	@Test
	public void detailShowsThreadOpensUserAndPictureVotesAndReadsNews() throws Exception {
		// Seeds a question with a pic1, user 2's answer and user 1's follow-up, giving the detail
		// two groups. The follow-up is the answer group's child 0.
		send("4001", "1", "question", "桃树流胶", "expert_id", "0", "pic1", "/9j/AAEC");
		send("4006", "2", "question_id", "1", "answer", "刮除病斑涂药");
		send("4004", "1", "question_id", "1", "answer_id", "1", "zhuiwen", "用什么药？");
		login("1");
		// Opening the detail with news_id and news_type marks that news item as read, so user 1's
		// news list via ac 8021 comes back empty.
		QuestionDetailActivity d = detail(new Intent().putExtra("question_id", "1").putExtra("news_id", "1")
				.putExtra("news_type", "question"));
		assertEquals(2, groups(d).getGroupCount());
		assertEquals("追问:用什么药？", text(row(d, 1, 0), R.id.text));
		assertEquals(0, post("userapi", "8021", "uid", "1", "token", StubServer.token("1"))
				.getJSONObject("data").getJSONArray("list").length());
		row(d, 1, -1).findViewById(R.id.answer_name).performClick();
		assertEquals("2", follow(UserInfoActivity.class).getIntent().getStringExtra("user_id"));
		row(d, 0, -1).findViewById(R.id.img1).performClick();
		assertTrue(follow(ImgView.class).getIntent().getStringExtra("image").startsWith("http://media.example/static/"));

		// The child after the last follow-up holds the vote buttons. One vote is counted as 同意(1),
		// and a second vote of either kind is refused.
		row(d, 1, 1).findViewById(R.id.agree_count).performClick();
		waitFor(() -> groups(d).getGroupCount() == 2 && text(row(d, 1, 1), R.id.agree_count).equals("同意(1)"));
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		row(d, 1, 1).findViewById(R.id.disagree_count).performClick();
		waitToast("您已经评价过了");
	}

	@Test
	public void expertAnswersThenAskerFollowsUpPagedWithPicture() throws Exception {
		ask("1", "苹果叶子发黄怎么办？");
		login("2");
		QuestionDetailActivity asExpert = detail(new Intent().putExtra("question_id", "1"));
		// Replying as the expert opens the thread with 1 row, the question. Sending the answer
		// makes it 2.
		asExpert.findViewById(R.id.i_rep).performClick();
		AnswerActivity answer = follow(AnswerActivity.class);
		ListView answerRows = pullList(answer, R.id.con_pullListview);
		waitRows(answerRows, 1);
		type(answer, R.id.answer_rep, "缺铁，喷硫酸亚铁");
		answer.findViewById(R.id.send).performClick();
		waitRows(answerRows, 2);

		for (int i = 1; i <= 10; i++) {
			send("4004", "1", "question_id", "1", "answer_id", "1", "zhuiwen", "追问" + i);
		}
		login("1");
		QuestionDetailActivity asAsker = detail(new Intent().putExtra("question_id", "1"));
		// With ten follow-ups in children 0 to 9, child 10 is the row that holds the follow-up
		// button.
		row(asAsker, 1, 10).findViewById(R.id.zhuiwen).performClick();
		AnswerActivity thread = follow(AnswerActivity.class);
		ListView rows = pullList(thread, R.id.con_pullListview);
		waitRows(rows, 10);
		offline();
		pullUp(thread, R.id.con_pullListview);
		waitToast("网络错误！");
		assertEquals(10, rows(rows)); // the failed page 2 keeps page 1 and is asked for again
		StubServer.start();
		pullUp(thread, R.id.con_pullListview);
		// Page 1 holds 10 rows. Once back online, the retried page 2 adds the last 2, for 12 rows:
		// the question, the answer and the ten follow-ups.
		waitRows(rows, 12);
		type(thread, R.id.answer_rep, "喷了还是黄");
		thread.findViewById(R.id.send).performClick();
		waitFor(() -> last(thread).getText().equals("喷了还是黄"));
		assertEquals(13, rows(rows)); // page 2 loaded again in place, not added twice
		thread.findViewById(R.id.add_pic).performClick();
		answer(thread, picked("yellow.jpg"));
		// A picked picture is sent as a reply on its own.
		waitFor(() -> last(thread).getPic1().length() > 0);
		type(thread, R.id.answer_rep, "谢谢");
		thread.findViewById(R.id.send).performClick();
		waitFor(() -> last(thread).getText().equals("谢谢"));
		// The next text reply must not carry that picture again.
		assertEquals("", last(thread).getPic1());
	}

	@Test
	public void emptyQuestionAndEmptyReplyRefused() throws Exception {
		login("1");
		AskActivity ask = start(AskActivity.class, new Intent());
		// A question of only spaces counts as empty and is refused.
		type(ask, R.id.question, "   ");
		ask.findViewById(R.id.bt_over).performClick();
		assertEquals("请输入您的问题", ShadowToast.getTextOfLatestToast());
		AnswerActivity reply = start(AnswerActivity.class, new Intent().putExtra("question_id", "1"));
		// A reply with nothing typed is refused before anything is sent.
		reply.findViewById(R.id.send).performClick();
		assertEquals("请输入您的回复内容！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void expiredLoginOnReplyLogsOut() throws Exception {
		ask("1", "大棚温度多少合适");
		login("2");
		// A token the stub backend does not know makes the reply fail as an expired login. That
		// failure clears uid to "", sets logid to "-1" and opens the login prompt.
		prefs().edit().putString("token", "stale").commit();
		AnswerActivity reply = start(AnswerActivity.class, new Intent().putExtra("question_id", "1").putExtra("from_user_id", "1"));
		waitRows(pullList(reply, R.id.con_pullListview), 1);
		type(reply, R.id.answer_rep, "白天25度");
		reply.findViewById(R.id.send).performClick();
		waitToast("登录失效！");
		assertEquals("", prefs().getString("uid", null));
		assertEquals("-1", prefs().getString("logid", null));
		started(CustomDialog.class);
	}

	@Test
	public void networkFailureOnListAndOnAsk() throws Exception {
		login("1");
		offline();
		QuestionsActivity list = start(QuestionsActivity.class, new Intent());
		// When the first load fails, the list shows the error text in place of rows, and the 网络错误！
		// toast appears as well.
		waitText(list, R.id.init_text, "网络错误，请检查网络！");
		assertEquals("网络错误！", ShadowToast.getTextOfLatestToast());
		AskActivity ask = start(AskActivity.class, new Intent());
		type(ask, R.id.question, "大棚温度多少合适");
		ask.findViewById(R.id.bt_over).performClick();
		waitToast("网络错误");
		// A failed ask keeps the screen open, so the typed question is not lost.
		assertFalse(ask.isFinishing());
	}

	@Test
	public void replySentWhileTheThreadFailedToLoadAndBrokenPicturesLeftOut() throws Exception {
		ask("1", "苹果叶子发黄怎么办？");
		login("2");
		offline();
		AnswerActivity reply = start(AnswerActivity.class, new Intent().putExtra("question_id", "1").putExtra("from_user_id", "1"));
		waitText(reply, R.id.init_text, "网络错误，请检查网络！");
		// Starting the stub server brings the backend back for the steps after this.
		StubServer.start(); // online again
		reply.findViewById(R.id.add_pic).performClick();
		// A picture that decodes to null is left out, so only the text reply is sent. The thread
		// then loads as 2 rows.
		answer(reply, pickedBroken()); // nothing to send
		type(reply, R.id.answer_rep, "缺铁，喷硫酸亚铁");
		reply.findViewById(R.id.send).performClick();
		waitRows(pullList(reply, R.id.con_pullListview), 2);
		assertEquals("缺铁，喷硫酸亚铁", last(reply).getText());

		AskActivity ask = start(AskActivity.class, new Intent());
		ask.findViewById(R.id.imgone).performClick();
		tapInDialog(R.id.select_photo);
		answer(ask, pickedBroken());
		// The broken pick leaves bitimg1 null in the ask screen too.
		assertNull(ReflectionHelpers.getField(ask, "bitimg1"));
	}

	@Test
	public void reloadsTellTheirListsOfTheClearedRows() throws Exception {
		ask("1", "葡萄裂果");
		send("4006", "2", "question_id", "1", "answer", "控水");
		login("1");
		QuestionsActivity questions = start(QuestionsActivity.class, new Intent());
		ExpertQuestionsActivity expertQuestions = start(ExpertQuestionsActivity.class, new Intent());
		AnswerActivity thread = start(AnswerActivity.class, new Intent().putExtra("question_id", "1").putExtra("from_user_id", "1"));
		for (Activity a : new Activity[] { questions, expertQuestions, thread }) {
			// AnswerActivity uses its own pull list id; the two question lists share one.
			int id = a == thread ? R.id.con_pullListview : R.id.questtion_pullListview;
			waitRows(pullList(a, id), 1);
			pullDown(a, id);
			assertInStep(pullList(a, id));
		}
		QuestionDetailActivity d = detail(new Intent().putExtra("question_id", "1"));
		PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) d.findViewById(R.id.main_expandablelistview);
		// Calls the refresh listener directly, the one a pull-down on the detail's expandable list
		// would call, so the reload runs without driving a drag gesture.
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<ExpandableListView>>getField(pull, "mOnRefreshListener2")
				.onPullDownToRefresh(pull);
		assertInStep(groupList(d));
	}

	@Test
	public void failedNextPageIsAskedForAgainAndARefusedListStopsRefreshing() throws Exception {
		for (int i = 1; i <= 11; i++) {
			ask("1", "小麦问题" + i);
		}
		QuestionsActivity questions = start(QuestionsActivity.class, new Intent());
		ListView rows = pullList(questions, R.id.questtion_pullListview);
		waitRows(rows, 10);
		offline();
		pullUp(questions, R.id.questtion_pullListview);
		waitToast("网络错误！");
		StubServer.start();
		// The failed page 2 is requested again on the next pull-up, so all 11 rows arrive.
		pullUp(questions, R.id.questtion_pullListview);
		waitRows(rows, 11);

		// From here, the stub answers every request with status -1 and that info text.
		answerAll("{\"status\":\"-1\",\"info\":\"服务器维护中\"}");
		QuestionsActivity refused = start(QuestionsActivity.class, new Intent());
		waitToast("服务器维护中");
		// A refused list shows its info text as a toast and hides the first-load progress.
		assertEquals(View.GONE, refused.findViewById(R.id.init_progree).getVisibility());
		PullToRefreshListView pull = (PullToRefreshListView) refused.findViewById(R.id.questtion_pullListview);
		dragList(pull, 300, false);
		assertTrue(pull.isRefreshing());
		// Dragging 300 px starts a refresh, and the refused answer must end it instead of leaving
		// the list spinning.
		waitFor(() -> !pull.isRefreshing());
	}

	@Test
	public void detailNotLoadedOffersNoReplyAndHalfReadGroupsAreDropped() throws Exception {
		offline();
		QuestionDetailActivity d = start(QuestionDetailActivity.class, new Intent().putExtra("question_id", "1"));
		waitText(d, R.id.init_text, "网络错误，请检查网络！");
		d.findViewById(R.id.i_rep).performClick();
		// A detail that never loaded starts no reply screen, so nothing is queued.
		assertNull(next());

		// an answer without its keys: parsing stops after the question's group was added
		answerAll("{\"status\":\"1\",\"data\":{\"username\":\"测试用户\",\"user_header_pic\":\"\",\"id\":\"1\","
				+ "\"form_user_id\":\"1\",\"question\":\"葡萄裂果\",\"answer_count\":\"1\",\"sheng\":\"\",\"shi\":\"\","
				+ "\"qu\":\"\",\"addr\":\"\",\"pic1\":\"\",\"pic2\":\"\",\"pic3\":\"\",\"pic4\":\"\",\"pic5\":\"\","
				+ "\"pic6\":\"\",\"insert_dt\":\"2024-05-01\",\"answers\":[{\"id\":\"1\"}],\"zhuiwen\":[]}}");
		QuestionDetailActivity half = start(QuestionDetailActivity.class, new Intent().putExtra("question_id", "1"));
		waitText(half, R.id.init_text, "数据异常，请联系客服！");
		// Asking each group for its child count, as the list does when it opens a group, must not
		// throw, even though the answer group was only half read.
		for (int g = 0; g < groups(half).getGroupCount(); g++) {
			groups(half).getChildrenCount(g); // as the list asks when it shows the group open
		}
	}

	@Test
	public void recycledFollowUpRowShowsThePictureOfAPictureOnlyFollowUp() throws Exception {
		ask("1", "桃树流胶");
		send("4006", "2", "question_id", "1", "answer", "刮除病斑涂药");
		send("4004", "1", "question_id", "1", "answer_id", "1", "zhuiwen", "用什么药？");
		// This follow-up has no text, only a picture.
		send("4004", "1", "question_id", "1", "answer_id", "1", "zhuiwen", "", "pic1", "/9j/AAEC");
		login("1");
		QuestionDetailActivity d = detail(new Intent().putExtra("question_id", "1"));
		View first = row(d, 1, 0);
		assertEquals(View.GONE, first.findViewById(R.id.img).getVisibility());
		// Reuses the text-only row, whose picture is hidden, as the convertView. The picture-only
		// follow-up drawn into it must make the picture visible again.
		View second = groups(d).getChildView(1, 1, false, first, groupList(d));
		assertEquals(View.VISIBLE, second.findViewById(R.id.img).getVisibility());
	}
}

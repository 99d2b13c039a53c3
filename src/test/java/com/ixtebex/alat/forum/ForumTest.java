/*
 * Drives the app's forum screens under Robolectric against a stub server, checking hot topics, a
 * forum's topic list, a topic's floors, new topics, replies and sub-forums. Each test seeds the
 * server through helpers that post as other users, opens screens by clicking as a user would, and
 * then waits on list rows, toasts or started intents. Every paged list is checked in pages of ten,
 * so seeding eleven items gives a first page of ten and a second page of one. Logging in is only a
 * set of stored preferences, so a test can log in between two screens and the screen sees it once
 * it is shown again.
 */
package com.ixtebex.alat.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.ixtebex.alat.AppTest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.HomeActivity;
import com.ixtebex.alat.activity.forum.ForumClassifyActivity;
import com.ixtebex.alat.activity.forum.PostDetailsActivity;
import com.ixtebex.alat.activity.forum.PostInvitationActivity;
import com.ixtebex.alat.activity.forum.PostListActivity;
import com.ixtebex.alat.activity.forum.ReplyPostActivity;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.json.PostListJson;
import com.ixtebex.alat.view.CustomDialog;

import stubserver.StubServer;

/** Forum jobs F1-F5: hot topics, a forum's topics, a topic's posts, new topic, reply, sub-forums. */
public class ForumTest extends AppTest {

	/** Another user acting on the server (communityapi 2004 new topic, 2003 reply), as the app sends it. */
	private void server(String ac, String... kv) throws Exception {
		// A status other than "1" fails the test here, at the seeding step, rather than later as
		// rows that never arrive.
		assertEquals("1", post("communityapi", ac, kv).getString("status"));
	}

	/** n topics "标题1".."标题n" by user 2 in forum fid. */
	private void topics(String fid, int n) throws Exception {
		for (int i = 1; i <= n; i++) {
			// Topics are created in order, so on an empty server topic i gets tid i; later tests
			// count on this when they reply to tid 5 or tid 11.
			server("2004", "uid", "2", "fid", fid, "title", "标题" + i, "message", "内容" + i);
		}
	}

	private void login() {
		// Writes the same keys the app reads for a signed-in user; the username is what new topics
		// and replies later show as their author.
		prefs().edit().putString("uid", "1").putString("token", StubServer.token("1")).putString("phone", "13800000001")
				.putString("username", "测试用户").putString("logid", "1").commit();
	}

	/** The forum tab's 农药 (fid 38) button. */
	private ActivityController<PostListActivity> forum38(HomeActivity home) {
		home.findViewById(R.id.forum_pesticide).performClick();
		return opened(PostListActivity.class);
	}

	private void click(ListView lv, int row) {
		// ListView positions count the pull list's header, so data row n is clicked at position n
		// + 1; this assumes exactly one header ahead of the data.
		lv.performItemClick(null, row + 1, 0);
	}

	@Test
	public void hotTopicsArePagedAndOpenTheirPosts() throws Exception {
		// Eleven topics give a full page of ten plus one more, and the single reply to tid 5 makes
		// that topic the first hot row.
		topics("38", 11);
		server("2003", "uid", "3", "tid", "5", "message", "回复");
		HomeActivity home = home(R.id.view_forum);
		ListView lv = pullList(home, R.id.hotcon_pullListview);
		waitRows(lv, 10);
		assertEquals("标题5", itemText(lv, 0, R.id.post_title));
		// The reply count is shown with two leading spaces, so the text compared is "  1" and not
		// "1".
		assertEquals("  1", itemText(lv, 0, R.id.post_reply));
		pullUp(home, R.id.hotcon_pullListview);
		waitRows(lv, 11);
		click(lv, 0);
		PostDetailsActivity details = follow(PostDetailsActivity.class);
		assertEquals("标题5", text(details, R.id.post_title));
		ListView floors = pullList(details, R.id.condetail_pullListview);
		// Two floors: the topic's own content first, then the one reply.
		waitRows(floors, 2);
		assertEquals("内容5", itemText(floors, 0, R.id.post_reply_text));
		assertEquals("回复", itemText(floors, 1, R.id.post_reply_text));
	}

	@Test
	public void categoriesOpenTheirForumAndSendNeedsLogin() throws Exception {
		HomeActivity home = home(R.id.view_forum);
		home.findViewById(R.id.forum_send).performClick();
		// Without a login, the send button opens the prompt dialog instead of the send menu.
		Intent prompt = started(CustomDialog.class);
		assertEquals("forum", prompt.getStringExtra("cox"));

		login();
		home = home(R.id.view_forum);
		home.findViewById(R.id.forum_send).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The third menu button starts a new topic in forum 39, as the fid extra shows.
		popup.getContentView().findViewById(R.id.button3).performClick();
		Intent post = started(PostInvitationActivity.class);
		assertEquals("39", post.getStringExtra("fid"));

		topics("38", 2);
		topics("39", 1);
		// Forum 38 lists only its own two topics; the topic seeded in forum 39 stays out.
		waitRows(pullList(forum38(home).get(), R.id.hotcon_pullListview), 2);
	}

	@Test
	public void forumTopicsAndTheirPostsArePaged() throws Exception {
		topics("38", 11);
		// This topic takes tid 12, so tid 11 is the newest topic in forum 38 and comes first in
		// its list.
		topics("39", 1);
		for (int i = 1; i <= 10; i++) {
			server("2003", "uid", "3", "tid", "11", "message", "回复" + i);
		}
		HomeActivity home = home(R.id.view_forum);
		PostListActivity forum = forum38(home).get();
		ListView lv = pullList(forum, R.id.hotcon_pullListview);
		waitRows(lv, 10);
		assertEquals("标题11", itemText(lv, 0, R.id.post_title));
		pullUp(forum, R.id.hotcon_pullListview);
		waitRows(lv, 11);
		click(lv, 0);
		PostDetailsActivity details = follow(PostDetailsActivity.class);
		ListView floors = pullList(details, R.id.condetail_pullListview);
		// The opening post plus ten replies make eleven floors: ten on the first page and the last
		// reply, at index 10, on the second.
		waitRows(floors, 10);
		pullUp(details, R.id.condetail_pullListview);
		waitRows(floors, 11);
		assertEquals("回复10", itemText(floors, 10, R.id.post_reply_text));
	}

	/**
	 * The paged list with the id shows first of all rows: a next page that fails keeps them and is asked for again;
	 * a pull-down empties the list with a notice to its view (its own count follows the adapter's) until the reply.
	 */
	private void pagesSurviveAFailure(Activity a, int id, int first, int all) throws Exception {
		ListView lv = pullList(a, id);
		waitRows(lv, first);
		// Clears earlier toasts so the wait below can only be met by the failure this pull causes.
		ShadowToast.reset();
		offline();
		pullUp(a, id);
		waitToast("网络错误！");
		assertEquals(first, rows(lv));
		// Brings the server back after offline(), so the repeated pull-up can succeed.
		StubServer.start();
		pullUp(a, id);
		waitRows(lv, all);
		pullDown(a, id);
		// Checked right after the pull-down, before any reply, so an emptied adapter that the list
		// view was not told of shows up here.
		assertInStep(lv);
		waitRows(lv, first);
	}

	@Test
	public void failedNextPagesKeepWhatIsShownAndAreAskedAgain() throws Exception {
		topics("38", 11);
		for (int i = 1; i <= 10; i++) {
			server("2003", "uid", "3", "tid", "11", "message", "回复" + i);
		}
		HomeActivity home = home(R.id.view_forum);
		// Home's hot list, forum 38 and topic 11 each hold eleven items, so each pages as ten then
		// eleven.
		pagesSurviveAFailure(home, R.id.hotcon_pullListview, 10, 11);
		PostListActivity forum = forum38(home).get();
		pagesSurviveAFailure(forum, R.id.hotcon_pullListview, 10, 11);
		click(pullList(forum, R.id.hotcon_pullListview), 0);
		pagesSurviveAFailure(follow(PostDetailsActivity.class), R.id.condetail_pullListview, 10, 11);
	}

	@Test
	public void hotTopicsFailingAfterHomeIsClosedAreIgnored() throws Exception {
		ActivityController<HomeActivity> home = open(HomeActivity.class, new Intent());
		settle(1000);
		// Holds the hot-topics request open so that it can only fail after Home is destroyed.
		ServerSocket socket = unanswered();
		tab(home.get(), R.id.view_forum);
		home.pause().stop().destroy();
		// Closing the socket makes the pending request fail now, with Home already gone.
		socket.close();
		settle(1000);
		assertNotEquals("网络错误！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void replyAfterLoggingInFromThePromptOpensTheReplyScreen() throws Exception {
		topics("38", 1);
		ActivityController<PostDetailsActivity> details = open(PostDetailsActivity.class,
				new Intent().putExtra("tid", "1").putExtra("postTitle", "标题1"));
		details.get().findViewById(R.id.post_details_reply).performClick();
		started(CustomDialog.class);
		login();
		// Cycling the lifecycle lets the screen pick up the login made while it was in the
		// background.
		details.pause().stop().restart().start().resume();
		details.get().findViewById(R.id.post_details_reply).performClick();
		assertEquals("1", started(ReplyPostActivity.class).getStringExtra("tid"));
	}

	@Test
	public void postListReaderKeepsShortTimes() {
		List<Info> posts = new ArrayList<Info>();
		PostListJson.postListRead("{\"result\":[{\"topicName\":\"甲\",\"userAvatar\":\"\",\"time\":\"2015-03-01\"},"
				+ "{\"topicName\":\"乙\",\"userAvatar\":\"\",\"time\":\"2015-03-01 12:30:45\"}]}", posts, 0);
		assertEquals(2, posts.size());
		assertEquals("2015-03-01", posts.get(0).getPostTime());
		assertEquals("2015-03-01 12:30", posts.get(1).getPostTime());
	}

	@Test
	public void newTopicNeedsTitleAndContentAndShowsInItsForum() throws Exception {
		login();
		ActivityController<PostListActivity> forum = forum38(home(R.id.view_forum));
		ListView lv = pullList(forum.get(), R.id.hotcon_pullListview);
		forum.get().findViewById(R.id.post_list_send).performClick();
		ActivityController<PostInvitationActivity> post = opened(PostInvitationActivity.class);
		PostInvitationActivity p = post.get();
		EditText title = (EditText) p.findViewById(R.id.post_forum_title);
		EditText content = (EditText) p.findViewById(R.id.post_forum_content);
		p.findViewById(R.id.post_forum_btn).performClick();
		assertEquals("标题和内容不能为空", ShadowToast.getTextOfLatestToast());
		title.setText("苹果树叶子发黄");
		p.findViewById(R.id.post_forum_btn).performClick();
		assertEquals("标题和内容不能为空", ShadowToast.getTextOfLatestToast());

		((Spinner) p.findViewById(R.id.post_type)).setSelection(3);
		content.setText("怎么办？");
		p.findViewById(R.id.post_forum_btn).performClick();
		waitToast("发帖成功");
		assertTrue(p.isFinishing());
		// The forum screen reloads its topics on resume, which is how the new topic reaches the
		// list.
		forum.pause().resume();
		waitRows(lv, 1);
		assertEquals("苹果树叶子发黄", itemText(lv, 0, R.id.post_title));
		assertEquals("测试用户", itemText(lv, 0, R.id.post_user));
	}

	@Test
	public void emptyReplyIsRefusedAndReplyShowsUnderTopic() throws Exception {
		login();
		topics("38", 1);
		ActivityController<PostListActivity> forum = forum38(home(R.id.view_forum));
		final ListView lv = pullList(forum.get(), R.id.hotcon_pullListview);
		waitRows(lv, 1);
		click(lv, 0);
		ActivityController<PostDetailsActivity> details = opened(PostDetailsActivity.class);
		ListView floors = pullList(details.get(), R.id.condetail_pullListview);
		waitRows(floors, 1);
		details.get().findViewById(R.id.post_details_reply).performClick();
		ReplyPostActivity reply = follow(ReplyPostActivity.class);
		reply.findViewById(R.id.post_reply_btn).performClick();
		assertEquals("回帖内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.post_repy_et)).setText("我也遇到了");
		reply.findViewById(R.id.post_reply_btn).performClick();
		waitToast("回帖成功");
		assertTrue(reply.isFinishing());
		details.pause().resume();
		waitRows(floors, 2);
		assertEquals("我也遇到了", itemText(floors, 1, R.id.post_reply_text));
		assertEquals("测试用户", itemText(floors, 1, R.id.post_reply_user_name));
		// Resuming the forum shows the same single topic, now with its reply count raised to one.
		forum.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) == 1 && itemText(lv, 0, R.id.post_reply).equals("  1");
			}
		});
	}

	@Test
	public void subForumsOfACategoryOpenTheirTopics() throws Exception {
		topics("37", 1);
		topics("38", 2);
		Bundle b = new Bundle();
		// tag 2 with fid 37 opens the sub-forum list for that category.
		b.putInt("tag", 2);
		b.putString("fid", "37");
		ForumClassifyActivity classify = Robolectric.buildActivity(ForumClassifyActivity.class,
				new Intent().putExtras(b)).setup().get();
		final ListView lv = (ListView) classify.findViewById(R.id.forum_child_classify_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter count is read directly here because this list is not a pull list;
				// three entries are expected.
				return lv.getAdapter() != null && lv.getAdapter().getCount() == 3;
			}
		});
		assertEquals("农药点评", rowText(lv, 1, R.id.home_item_tag));
		lv.performItemClick(null, 1, 0);
		// The tapped row leads to forum 38, so the two topics of 38 appear and not the one of 37.
		waitRows(pullList(follow(PostListActivity.class), R.id.hotcon_pullListview), 2);
	}
}

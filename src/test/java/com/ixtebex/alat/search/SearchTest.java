/*
 * Robolectric tests of the search flow: the search tab inside HomeActivity, the paged results
 * list, the search history screen, and the question, encyclopedia and supply detail screens.
 * searchTab() opens Home and keeps its controller in home, so tests can pause and resume Home to
 * make the tab reread its history. search() types a keyword, clicks, and returns the next started
 * intent; results() builds that intent into a SearchListActivity and waits for its first load.
 * Server data is seeded either with StubServer.admin or through the app's own UtilsPost in
 * postByApp. stepUntil runs the main looper task by task for screens that are never laid out.
 */
package com.ixtebex.alat.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtebex.alat.AppTest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.HomeActivity;
import com.ixtebex.alat.activity.information.MyQuestionActivity;
import com.ixtebex.alat.activity.learn.LearnWebViewActivity;
import com.ixtebex.alat.activity.search.MySearchActivity;
import com.ixtebex.alat.activity.search.SearchCyclopediaDetails;
import com.ixtebex.alat.activity.search.SearchListActivity;
import com.ixtebex.alat.activity.search.SearchNeedSupplyDetails;
import com.ixtebex.alat.activity.search.SearchQuestionDetails;
import com.ixtebex.alat.activity.service.RecommendWebActivity;
import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.json.SearchCyclopediaDetailsJson;
import com.ixtebex.alat.utils.UtilsPost;
import com.lidroid.xutils.http.RequestParams;

import stubserver.StubServer;

public class SearchTest extends AppTest {

	/**
	 * Set by searchTab() and used to pause and resume Home so that the tab rereads its history.
	 */
	private ActivityController<HomeActivity> home;

	/** The Search tab of a freshly started Home. */
	private View searchTab() {
		home = open(HomeActivity.class, new Intent());
		// Switches Home to view_search with tab(), then takes the tab fragment's view from
		// slide_fragment.
		return tab(home.get(), R.id.view_search).getSupportFragmentManager().findFragmentById(R.id.slide_fragment).getView();
	}

	/** Types the keyword on the tab, presses search and returns the screen it opened (null if none). */
	private Intent search(View tab, String keyword) {
		((EditText) tab.findViewById(R.id.search_edit)).setText(keyword);
		tab.findViewById(R.id.search_btn).performClick();
		return next();
	}

	private SearchListActivity results(Intent intent) throws Exception {
		final SearchListActivity a = Robolectric.buildActivity(SearchListActivity.class, intent).setup().get();
		// The progress view turning GONE marks the end of the first load, whether or not it found
		// anything, so callers can read rows right after.
		waitFor(() -> a.findViewById(R.id.init_progree).getVisibility() == View.GONE);
		return a;
	}

	private ListView list(SearchListActivity a) {
		return pullList(a, R.id.search_pullListview);
	}

	/** Drags the result list up (next page) or down (first page) the way a finger does. */
	private void pull(SearchListActivity a, boolean up) {
		dragList((PullToRefreshListView) a.findViewById(R.id.search_pullListview), 300, up);
	}

	private static boolean refreshing(SearchListActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.search_pullListview)).isRefreshing();
	}

	@Test
	public void typedSearchIsSavedToHistoryAndOpensResultsOfTheChosenCategory() throws Exception {
		final View tab = searchTab();
		final AdapterView<?> hot = (AdapterView<?>) tab.findViewById(R.id.search_grid_hot);
		AdapterView<?> history = (AdapterView<?>) tab.findViewById(R.id.search_grid_history);
		// Hot keywords arrive asynchronously; there must be eight of them.
		waitFor(() -> hot.getAdapter().getCount() == 8);
		assertEquals("苹果", rowText(hot, 0, R.id.home_item_tag));

		// The first search uses the default category. Clicking search_class_bingchonghai then
		// switches the category, so the second search carries type 15.
		search(tab, "番茄");
		tab.findViewById(R.id.search_class_bingchonghai).performClick();
		Intent intent = search(tab, "苹果");
		assertEquals(SearchListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("15", intent.getStringExtra("type"));
		assertEquals("苹果", intent.getStringExtra("text"));
		// Pausing and resuming makes the tab reload its history, newest first; the grid view is
		// looked up again after the resume.
		home.pause().resume();
		history = (AdapterView<?>) tab.findViewById(R.id.search_grid_history);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("苹果", rowText(history, 0, R.id.home_item_tag));
		assertEquals("番茄", rowText(history, 1, R.id.home_item_tag));

		SearchListActivity results = results(intent);
		// rows counts one result while rowText reads position 1, because positions include a
		// header row.
		assertEquals(1, rows(list(results)));
		assertEquals("苹果腐烂病防治", rowText(list(results), 1, R.id.learn_class_item_title));
		list(results).performItemClick(null, 1, 0);
		Intent page = started(RecommendWebActivity.class);
		assertEquals("http://test.farmapp.example/appsearchDetail/25", page.getStringExtra("url"));

		// Tapping history row 1 runs that keyword again in the category chosen before, type 15.
		history.performItemClick(null, 1, 0);
		intent = next();
		assertEquals("15", intent.getStringExtra("type"));
		assertEquals("番茄", intent.getStringExtra("text"));
		hot.performItemClick(null, 1, 0);
		assertEquals("番茄", next().getStringExtra("text"));
	}

	@Test
	public void emptyKeywordIsRefusedAndUnknownKeywordFindsNothing() throws Exception {
		View tab = searchTab();
		// An empty keyword starts nothing and is not added to the history.
		assertNull(search(tab, ""));
		assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((AdapterView<?>) tab.findViewById(R.id.search_grid_history)).getAdapter().getCount());

		SearchListActivity results = results(search(tab, "香蕉"));
		assertEquals(0, rows(list(results)));
		assertEquals("暂无相关资料！", text(results, R.id.init_text));
	}

	@Test
	public void categoryButtonOpensItsResultsPagedByPulling() throws Exception {
		// Articles 1 to 8 get type_id 1, so the type-1 category has more than one page.
		for (int id = 1; id <= 8; id++) {
			StubServer.admin("articles", "" + id, "type_id", "1");
		}
		View tab = searchTab();
		tab.findViewById(R.id.search_grow_data).performClick();
		Intent intent = next();
		assertEquals("1", intent.getStringExtra("type"));
		// A category button searches by its type alone, with an empty text.
		assertEquals("", intent.getStringExtra("text"));
		final SearchListActivity results = results(intent);
		assertEquals(10, rows(list(results)));

		pull(results, true);
		waitFor(() -> rows(list(results)) == 11);
		waitFor(() -> !refreshing(results));
		assertEquals("春季苹果园管理要点", rowText(list(results), 11, R.id.learn_class_item_title));
		// A second pull-up with nothing left still shows the refresh indicator, then stops without
		// adding rows.
		pull(results, true);
		assertTrue(refreshing(results));
		waitFor(() -> !refreshing(results));
		assertEquals(11, rows(list(results)));
		pull(results, false);
		waitFor(() -> rows(list(results)) == 10 && !refreshing(results));
	}

	@Test
	public void aFailedNextPageKeepsTheResultsAndIsAskedAgain() throws Exception {
		for (int id = 1; id <= 8; id++) {
			StubServer.admin("articles", "" + id, "type_id", "1");
		}
		searchTab().findViewById(R.id.search_grow_data).performClick();
		SearchListActivity results = results(next());
		assertEquals(10, rows(list(results)));
		// A failed next page keeps the ten rows and toasts the network error. Once
		// StubServer.start() has run, the same pull-up succeeds, so the failed page was not
		// counted as loaded.
		offline();
		pullUp(results, R.id.search_pullListview);
		waitToast("网络错误！");
		assertEquals(10, rows(list(results)));
		StubServer.start();
		pullUp(results, R.id.search_pullListview);
		waitRows(list(results), 11);
		pullDown(results, R.id.search_pullListview);
		assertInStep(list(results));
		waitRows(list(results), 10);
	}

	@Test
	public void hotKeywordsFailingAfterHomeIsClosedAreIgnored() throws Exception {
		home = open(HomeActivity.class, new Intent());
		settle(1000);
		// The socket holds the hot-keyword request that opening the tab makes until Home is
		// destroyed. Closing the socket then fails that request, and no network toast may come
		// from the closed screen.
		ServerSocket socket = unanswered();
		tab(home.get(), R.id.view_search);
		home.pause().stop().destroy();
		socket.close();
		settle(1000);
		assertNotEquals("网络错误！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void historyScreenListsOpensAndDeletesEntries() throws Exception {
		View tab = searchTab();
		// Nine searches, but the tab's grid shows at most eight; the history screen lists all
		// nine, newest first.
		for (int i = 1; i <= 9; i++) {
			search(tab, "词" + i);
		}
		home.pause().resume();
		assertEquals(8, ((AdapterView<?>) tab.findViewById(R.id.search_grid_history)).getAdapter().getCount());
		tab.findViewById(R.id.search_more).performClick();
		Intent intent = started(MySearchActivity.class);

		MySearchActivity my = Robolectric.buildActivity(MySearchActivity.class, intent).setup().get();
		ListView list = (ListView) my.findViewById(R.id.mysearch);
		assertEquals(9, list.getAdapter().getCount());
		assertEquals("词9", rowText(list, 0, R.id.my_search_text));
		assertEquals("词1", rowText(list, 8, R.id.my_search_text));
		list.performItemClick(null, 1, 0);
		Intent open = started(SearchListActivity.class);
		assertEquals("词8", open.getStringExtra("text"));

		// Deleting row 0 with its button removes it at once, and a screen rebuilt from the same
		// intent still shows the deletion.
		list.getAdapter().getView(0, null, list).findViewById(R.id.my_search_delete).performClick();
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("词8", rowText(list, 0, R.id.my_search_text));
		my = Robolectric.buildActivity(MySearchActivity.class, intent).setup().get();
		list = (ListView) my.findViewById(R.id.mysearch);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("词8", rowText(list, 0, R.id.my_search_text));
	}

	/** Posts through the app's own helper and waits for the reply. */
	private void postByApp(String url, String... keyValues) throws Exception {
		// A one-element array lets the anonymous Handler pass the reply back to this method.
		final String[] reply = new String[1];
		RequestParams params = new RequestParams();
		// keyValues alternates keys and values; an odd count throws on the missing last value.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.addBodyParameter(keyValues[i], keyValues[i + 1]);
		}
		UtilsPost.doPost(url, params, new Handler() {
			public void handleMessage(android.os.Message msg) {
				// The reply comes as a String in msg.obj, and it must contain status 1.
				reply[0] = (String) msg.obj;
			}
		});
		waitFor(() -> reply[0] != null);
		assertTrue(reply[0], reply[0].contains("\"status\":\"1\""));
	}

	/**
	 * Runs the main looper one task at a time until the condition holds; before and after each task every list
	 * that has an adapter was told of its rows (a list view's own count follows its adapter's notices, and on a
	 * screen not yet shown no layout brings it up to date).
	 */
	private void stepUntil(Callable<Boolean> condition, ListView... lists) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The 10-second deadline is wall-clock time; the assertion below fails the test once it
		// has passed.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			for (ListView list : lists) {
				if (list.getAdapter() != null) {
					assertInStep(list);
				}
			}
			if (condition.call()) {
				return;
			}
			assertTrue("condition not reached in 10 s", System.currentTimeMillis() < end);
			// When the looper is idle the loop sleeps, giving background threads time to post
			// work. Otherwise exactly one task runs, so the lists are checked between any two
			// tasks.
			if (looper.isIdle()) {
				Thread.sleep(20);
			} else {
				looper.runOneTask();
			}
		}
	}

	@Test
	public void questionDetailsFromMyQuestionsShowQuestionAndAnswers() throws Exception {
		postByApp(DBConfig.ASK, "uid", "1", "token", StubServer.token("1"), "question", "苹果叶子发黄怎么办");
		postByApp(DBConfig.ANSWER, "uid", "2", "token", StubServer.token("2"), "question_id", "1", "answer", "<b>补充铁肥</b>");
		prefs().edit().putString("userName", "13800000001").commit();
		final MyQuestionActivity mine = Robolectric.buildActivity(MyQuestionActivity.class,
				new Intent().putExtra("state", "1")).setup().get();
		final ListView questions = (ListView) mine.findViewById(R.id.my_question_list);
		waitRows(questions, 1);
		questions.performItemClick(null, questions.getHeaderViewsCount(), 0);

		// Built with create() only, so the screen is never shown and never laid out; stepUntil
		// checks its lists between tasks instead.
		SearchQuestionDetails details = Robolectric.buildActivity(SearchQuestionDetails.class,
				started(SearchQuestionDetails.class)).create().get();
		final ListView question = (ListView) details.findViewById(R.id.info_list);
		final ListView answers = (ListView) details.findViewById(R.id.search_question_details);
		stepUntil(() -> question.getAdapter() != null && question.getAdapter().getCount() == 1
				&& answers.getAdapter() != null && rows(answers) == 1, question, answers);
		assertEquals("苹果叶子发黄怎么办", rowText(question, 0, R.id.post_content_title));
		assertEquals("测试用户", rowText(question, 0, R.id.post_content_user));
		int first = answers.getHeaderViewsCount();
		// The answer was posted with HTML bold tags, yet the row shows only its plain text.
		assertEquals("补充铁肥", rowText(answers, first, R.id.post_reply_text));
	}

	@Test
	public void encyclopediaEntryShowsArticleDownloadsPptAndOpensVideo() throws Exception {
		// Entry 18 is a plain article, entry 3 has a PPT and entry 4 a video; the button text
		// tells them apart.
		final SearchCyclopediaDetails article = Robolectric.buildActivity(SearchCyclopediaDetails.class,
				new Intent().putExtra("id", "18")).setup().get();
		waitText(article, R.id.learn_details_title, "苹果套袋技术");
		assertTrue(text(article, R.id.learn_details_content).startsWith("苹果套袋可减少病虫危害"));

		final SearchCyclopediaDetails ppt = Robolectric.buildActivity(SearchCyclopediaDetails.class,
				new Intent().putExtra("id", "3")).setup().get();
		waitText(ppt, R.id.learn_details_url, "下载PPT");
		ppt.findViewById(R.id.learn_details_url).performClick();
		waitFor(() -> text(ppt, R.id.tv_downloader_info).startsWith("存储地址:"));
		// The download is stored under the external storage directory, keeping the server path
		// below nongkeDownload.
		File file = new File(Environment.getExternalStorageDirectory(), "nongkeDownload/static/learn/ppt/3.ppt");
		assertTrue(file.length() > 0);

		final SearchCyclopediaDetails video = Robolectric.buildActivity(SearchCyclopediaDetails.class,
				new Intent().putExtra("id", "4")).setup().get();
		waitText(video, R.id.learn_details_url, "播放视频");
		video.findViewById(R.id.learn_details_url).performClick();
		Intent play = started(LearnWebViewActivity.class);
		assertTrue(play.getStringExtra("url").endsWith("/static/learn/video/4.mp4"));
	}

	@Test
	public void encyclopediaButtonDoesNothingBeforeOrWithoutTheEntry() throws Exception {
		// The socket holds the entry request open, so the first click comes before any entry is
		// known. After the socket closes the load fails, and a second click must still start
		// nothing.
		ServerSocket socket = unanswered();
		SearchCyclopediaDetails details = Robolectric.buildActivity(SearchCyclopediaDetails.class,
				new Intent().putExtra("id", "3")).setup().get();
		details.findViewById(R.id.learn_details_url).performClick();
		socket.close();
		settle(1000);
		details.findViewById(R.id.learn_details_url).performClick();
		assertNull(next());
	}

	@Test
	public void encyclopediaReaderShowsAShortTimeWhole() {
		TextView title = new TextView(context()), time = new TextView(context()), name = new TextView(context());
		// A four-character time is shown unchanged instead of being shortened.
		SearchCyclopediaDetailsJson.readSearchCyclopediaDetails(
				"{\"result\":{\"title\":\"苹果套袋\",\"time\":\"2015\",\"authorName\":\"王\"}}", title, time, name);
		assertEquals("2015", time.getText().toString());
		assertEquals("苹果套袋", title.getText().toString());
	}

	@Test
	public void needSupplyDetailsShowThePost() throws Exception {
		// The posted supply gets id 28 on the stub, and the details screen opens it by that id.
		postByApp(DBConfig.POST_NEED_SUPPLY, "uid", "1", "token", StubServer.token("1"), "type", "42",
				"title", "出售红富士苹果", "content", "自家果园，量大从优");
		final SearchNeedSupplyDetails details = Robolectric.buildActivity(SearchNeedSupplyDetails.class,
				new Intent().putExtra("id", "28")).setup().get();
		waitText(details, R.id.supply_details_title, "出售红富士苹果");
		assertEquals("作者：测试用户", text(details, R.id.supply_details_name));
		// Only the start of the time is fixed, because the time comes from when the post was made.
		assertTrue(text(details, R.id.supply_details_time).startsWith("时间：20"));
		assertEquals("标题：自家果园，量大从优", text(details, R.id.supply_details_content));
	}
}

/*
 * Drives the learning section under Robolectric against a stub server, in three groups: Home's
 * learn tab, the crop screens with their detail, download and player screens, and the content-type
 * fragments. Tests reseed articles through StubServer.admin, tap tabs and footers, and then wait
 * for a loading view to hide or for a row count. Told records the count the list view was last
 * given, so a test can check that every change to an adapter was announced to its list. Several
 * tests stall or stop the server and then close the screen, to check that late failures stay
 * quiet.
 */
package com.ixtebex.alat.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtebex.alat.AppTest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.HomeActivity;
import com.ixtebex.alat.activity.learn.LearnDetalsActivity;
import com.ixtebex.alat.activity.learn.LearnFruitFragment;
import com.ixtebex.alat.activity.learn.LearnHerbFragment;
import com.ixtebex.alat.activity.learn.LearnMoreClassActivity;
import com.ixtebex.alat.activity.learn.LearnMoreListActivity;
import com.ixtebex.alat.activity.learn.LearnOtherFragment;
import com.ixtebex.alat.activity.learn.LearnPlantFragment;
import com.ixtebex.alat.activity.learn.LearnShucaiFragment;
import com.ixtebex.alat.activity.learn.LearnWebHtmlActivity;
import com.ixtebex.alat.activity.learn.LearnWebViewActivity;
import com.ixtebex.alat.activity.learn.PlayVideoActivity;
import com.ixtebex.alat.activity.service.RecommendWebActivity;
import com.ixtebex.alat.utils.UtilsDownloaded;

import stubserver.StubServer;

public class LearnTest extends AppTest {

	/** Title of the n-th data row (0-based). */
	private String title(ListView l, int n) {
		return itemText(l, n, R.id.learn_class_item_title);
	}

	/** Makes the seed's articles 9-17 fruit articles of crop 1: 11 with articles 1 and 2. */
	private static void moreFruitArticles() {
		// Each admin call changes one field of one seeded row, so every article takes two calls:
		// one for its type and one for its crop.
		for (int id = 9; id <= 17; id++) {
			StubServer.admin("articles", "" + id, "type_id", "310");
			StubServer.admin("articles", "" + id, "crop", "1");
		}
	}

	/**
	 * What the list view has been told: like the list view's own observer, it takes the adapter's count at each
	 * notify. When the count it holds is not the adapter's, the list view's next layout throws, and its taps and
	 * scrolls reach rows that are gone.
	 */
	private static class Told extends DataSetObserver {
		private final ListView list;
		/**
		 * Starts at the list's own count, so a change made before any notify already counts as out
		 * of step.
		 */
		private int count;

		Told(ListView list) {
			this.list = list;
			// When headers are present, ListView.getAdapter returns the header wrapper, so both
			// counts include headers and the observer registered on the wrapper still hears the
			// inner adapter's notifies.
			count = list.getCount();
			list.getAdapter().registerDataSetObserver(this);
		}

		@Override
		public void onChanged() {
			// Only onChanged updates the count; an invalidate leaves it as it was.
			count = list.getAdapter().getCount();
		}

		boolean current() {
			// True only if the adapter has not changed its count since its last notify.
			return count == list.getAdapter().getCount();
		}
	}

	// E1

	private View learnTab() throws Exception {
		return learnTab(home());
	}

	private View learnTab(HomeActivity home) throws Exception {
		tab(home, R.id.view_learn);
		final View tab = home.getSupportFragmentManager().findFragmentById(R.id.slide_fragment).getView();
		// The tab's progress view hides once a load ends, whether it succeeded or failed.
		waitFor(() -> tab.findViewById(R.id.init_progree).getVisibility() == View.GONE);
		return tab;
	}

	/** Taps the view and waits for the tab's list to come back. */
	private void tap(final View tab, int id) throws Exception {
		tab.findViewById(id).performClick();
		waitFor(() -> tab.findViewById(R.id.init_progree).getVisibility() == View.GONE);
	}

	private ListView tabList(View tab) {
		return pullList(tab, R.id.learn_pullListview);
	}

	@Test
	public void learnTabBrowsesCategoriesAndTypesPagesSearchesAndOpensAnItem() throws Exception {
		moreFruitArticles();
		final View tab = learnTab();
		final ListView list = tabList(tab);
		final PullToRefreshListView pull = (PullToRefreshListView) tab.findViewById(R.id.learn_pullListview);
		// Eleven fruit articles page as ten and then one.
		waitFor(() -> rows(list) == 10);
		assertEquals("草莓立体栽培（视频）", title(list, 0));
		dragList(pull, 150, true);
		waitFor(() -> rows(list) == 11 && !pull.isRefreshing());
		assertEquals("春季苹果园管理要点", title(list, 10));
		dragList(pull, 150, true);
		// A second pull still starts a refresh, but no further page exists, so the count stays at
		// eleven.
		assertTrue(pull.isRefreshing());
		waitFor(() -> !pull.isRefreshing());
		assertEquals(11, rows(list));

		tap(tab, R.id.learn_shucai);
		tap(tab, R.id.learn_class_video);
		// The vegetable category with the video type gives exactly one row.
		assertEquals(1, rows(list));
		assertEquals("马铃薯高垄栽培（视频）", title(list, 0));

		tap(tab, R.id.learn_fruit);
		tap(tab, R.id.learn_class_article);
		((EditText) tab.findViewById(R.id.learn_keyWork)).setText(" 苹果 ");
		tap(tab, R.id.learn_btn);
		assertEquals(1, rows(list));
		// Position 1 is the first data row, past the pull list's header.
		list.performItemClick(null, 1, 0);
		LearnWebHtmlActivity page = follow(LearnWebHtmlActivity.class);
		assertEquals("http://learn.example/applearnDetail/1",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void learnTabSaysWhenNothingIsFoundOrTheNetworkFails() throws Exception {
		final View tab = learnTab();
		((EditText) tab.findViewById(R.id.learn_keyWork)).setText("香蕉");
		tap(tab, R.id.learn_btn);
		assertEquals(0, rows(tabList(tab)));
		// An empty result shows the no-data message in the tab's init text and leaves the list
		// empty.
		assertEquals("暂无相关学习资料！", text(tab, R.id.init_text));

		offline();
		((EditText) tab.findViewById(R.id.learn_keyWork)).setText("");
		tap(tab, R.id.learn_btn);
		assertEquals("网络错误！", ShadowToast.getTextOfLatestToast());
		// With the server offline, an empty keyword gives both the network-error toast and the
		// network message in the tab.
		assertEquals("网络错误，请检查网络！", text(tab, R.id.init_text));
		assertEquals(0, rows(tabList(tab)));
	}

	@Test
	public void learnTabKeepsItsRowsWhenTheNextPageFailsAndAsksForItAgain() throws Exception {
		moreFruitArticles();
		HomeActivity home = home();
		ListView list = tabList(learnTab(home));
		waitFor(() -> rows(list) == 10);
		offline();
		pullUp(home, R.id.learn_pullListview);
		waitToast("网络错误！");
		// The failed next page leaves the ten rows in place.
		assertEquals(10, rows(list));
		StubServer.start();
		pullUp(home, R.id.learn_pullListview);
		waitFor(() -> rows(list) == 11);
	}

	@Test
	public void learnTabTellsItsListOfAClearAndANetworkFailureAfterHomeClosesIsQuiet() throws Exception {
		ActivityController<HomeActivity> home = open(HomeActivity.class, new Intent());
		View tab = learnTab(home.get());
		Told told = new Told(tabList(tab));
		tab.findViewById(R.id.learn_shucai).performClick();
		// Checked right after the tap, before the reload ends, so the adapter must already have
		// announced clearing its rows.
		assertTrue(told.current());
		waitFor(() -> tab.findViewById(R.id.init_progree).getVisibility() == View.GONE);

		offline();
		tab.findViewById(R.id.learn_btn).performClick();
		// Home is destroyed while the offline search is still pending; the test passes if the late
		// failure throws nothing while the looper settles.
		home.pause().stop().destroy();
		// the failure arrives with Home gone
		settle(500);
	}

	// E2

	/** Opens the crop's list from the crop screen, on the given content tab. */
	private LearnMoreListActivity cropList(int crop, int tab, int rows) throws Exception {
		LearnMoreClassActivity classes = Robolectric.buildActivity(LearnMoreClassActivity.class).setup().get();
		classes.findViewById(crop).performClick();
		LearnMoreListActivity more = follow(LearnMoreListActivity.class);
		final ListView list = (ListView) more.findViewById(R.id.learn_more_list);
		waitFor(() -> rows(list) >= 0);
		// Articles is the tab shown first, so only the other tabs are tapped.
		if (tab != R.id.learn_more_article) {
			more.findViewById(tab).performClick();
		}
		// Waits until the list shows exactly the expected number of rows for the chosen tab.
		waitFor(() -> rows(list) == rows);
		return more;
	}

	/** Taps the n-th row and opens the details it asks for. */
	private LearnDetalsActivity details(LearnMoreListActivity more, int n) throws Exception {
		ListView list = (ListView) more.findViewById(R.id.learn_more_list);
		// Adding the header count keeps n an index into the data rows.
		list.performItemClick(null, list.getHeaderViewsCount() + n, 0);
		final LearnDetalsActivity d = follow(LearnDetalsActivity.class);
		// A non-empty title shows that the details request has been answered.
		waitFor(() -> text(d, R.id.learn_details_title).length() > 0);
		return d;
	}

	@Test
	public void cropScreensListMoreAndOpenArticlePptAndVideo() throws Exception {
		final LearnDetalsActivity ppt = details(cropList(R.id.btn_berry, R.id.learn_more_ppt, 1), 0);
		assertEquals("葡萄避雨栽培技术（PPT）", text(ppt, R.id.learn_details_title));
		final View pptView = ppt.getWindow().getDecorView();
		// The download button is labelled only once the PPT details have loaded.
		waitFor(() -> text(pptView, R.id.learn_details_url).equals("下载PPT"));
		File file = new File(Environment.getExternalStorageDirectory(), "nongkeDownload/nongye.ppt");
		pptView.findViewById(R.id.learn_details_url).performClick();
		// The downloader writes its finished path into the info view, which is how the test knows
		// the file is complete.
		waitFor(() -> text(pptView, R.id.tv_downloader_info).equals("downloaded:" + file.getPath()));
		assertTrue(file.length() > 0);

		LearnDetalsActivity video = details(cropList(R.id.btn_dried_fruit, R.id.learn_more_video, 1), 0);
		assertEquals("播放视频", text(video, R.id.learn_details_url));
		video.findViewById(R.id.learn_details_url).performClick();
		LearnWebViewActivity player = follow(LearnWebViewActivity.class);
		assertEquals("http://test.farmhub.example/static/learn/video/4.mp4",
				shadowOf((WebView) player.findViewById(R.id.webView)).getLastLoadedUrl());
		player.findViewById(R.id.back_img).performClick();
		// The player's back button finishes it.
		assertTrue(player.isFinishing());

		moreFruitArticles();
		StubServer.admin("articles", "2", "crop", "1");
		// Crop 1 has eleven articles here, so the first page shows ten and the footer loads the
		// eleventh.
		LearnMoreListActivity more = cropList(R.id.btn_pip, R.id.learn_more_article, 10);
		more.findViewById(R.id.xlistview_footer_content).performClick();
		later(2);
		final ListView list = (ListView) more.findViewById(R.id.learn_more_list);
		waitFor(() -> rows(list) == 11);
		LearnDetalsActivity article = details(more, 10);
		View view = article.getWindow().getDecorView();
		assertEquals("春季苹果园管理要点", text(view, R.id.learn_details_title));
		assertEquals("时间：2024-03-01", text(view, R.id.learn_details_time));
		assertEquals("作者：王建国", text(view, R.id.learn_details_user));
		// Only the start of the body is compared, since the content runs on past it.
		assertTrue(text(view, R.id.learn_details_content).startsWith("春季是苹果树萌芽"));
	}

	@Test
	public void cropListTellsItsListOfEachChange() throws Exception {
		moreFruitArticles();
		StubServer.admin("articles", "2", "crop", "1");
		StubServer.admin("articles", "4", "crop", "1");
		LearnMoreListActivity more = cropList(R.id.btn_pip, R.id.learn_more_article, 10);
		ListView list = (ListView) more.findViewById(R.id.learn_more_list);
		Told told = new Told(list);
		more.findViewById(R.id.learn_more_video).performClick();
		// Checked right after the tab tap, before the video list arrives, so clearing the rows
		// must already be announced.
		assertTrue(told.current());
		waitRows(list, 1);
		assertTrue(told.current());

		more.findViewById(R.id.learn_more_article).performClick();
		waitRows(list, 10);
		more.findViewById(R.id.xlistview_footer_content).performClick();
		later(2);
		waitRows(list, 11);
		// The page loaded by the footer must be announced as well, or the list view keeps the
		// count of ten.
		assertTrue(told.current());
	}

	@Test
	public void pptTapBeforeItsDetailKeepsTheEarlierFileAndThePlayerClosesItsDialog() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "nongkeDownload/nongye.ppt");
		file.getParentFile().mkdirs();
		// Seeds a file where the PPT download would land, so any overwrite can be seen.
		Files.write(file.toPath(), "earlier".getBytes());
		// The stalled server keeps the details from arriving, so the download button is tapped
		// before it has a URL.
		unanswered();
		LearnDetalsActivity ppt = start(LearnDetalsActivity.class,
				new Intent().putExtra("type1", 3).putExtra("type2", 2).putExtra("count", 10));
		String info = text(ppt, R.id.tv_downloader_info);
		click(ppt, R.id.learn_details_url);
		settle(300);
		// Neither the info text nor the earlier file changes, so the early tap starts no download.
		assertEquals(info, text(ppt, R.id.tv_downloader_info));
		assertEquals("earlier", new String(Files.readAllBytes(file.toPath())));

		ActivityController<LearnWebViewActivity> player = open(LearnWebViewActivity.class,
				new Intent().putExtra("url", "http://test.farmhub.example/static/learn/video/4.mp4"));
		WebView web = (WebView) player.get().findViewById(R.id.webView);
		// Full progress from the chrome client is the signal that loading is done.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		player.get().onBackPressed();
		player.pause().stop().destroy();
		// Leaving the player must leave no dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		later(2);
	}

	@Test
	public void downloadFetchesTheUrlIntoThePathAndStateZeroStopsTheRunningOne() throws Exception {
		String url = "http://192.168.1.108:8080/agriculturehelper/static/learn/ppt/3.ppt";
		File dir = new File(Environment.getExternalStorageDirectory(), "nongkeDownload");
		File file = new File(dir, "a.ppt");
		TextView info = new TextView(context());
		Button button = new Button(context());
		// State "1" starts a download of the URL into the given path and writes progress into the
		// info view.
		UtilsDownloaded.doDownloaded(url, file.getPath(), info, button, "1");
		waitFor(() -> info.getText().toString().equals("downloaded:" + file.getPath()));
		assertTrue(file.length() > 0);

		TextView stopped = new TextView(context());
		String other = new File(dir, "b.ppt").getPath();
		UtilsDownloaded.doDownloaded(url, other, stopped, button, "1");
		// State "0" right after the start stops that download, so the info view stays empty.
		UtilsDownloaded.doDownloaded(url, other, stopped, button, "0");
		settle(500);
		assertEquals("", stopped.getText().toString());
	}

	// E3

	/**
	 * Hosts the fragment the way Home hosts its tabs: added through the support FragmentManager, in
	 * touch mode like a phone the user taps on.
	 */
	private View host(Fragment f) {
		android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The support manager commits asynchronously; the idle below runs it, so getView is set on
		// return.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return f.getView();
	}

	/** Taps the tab (if any) and waits until the fragment's list shows the given rows again. */
	private ListView fragmentList(final View v, int tab, final int rows) throws Exception {
		final ListView list = (ListView) v.findViewById(R.id.learn_class_list);
		// A tab id of 0 means no tap, which checks the fragment's first list as it loads.
		if (tab != 0) {
			v.findViewById(tab).performClick();
		}
		waitFor(() -> list.getVisibility() == View.VISIBLE && rows(list) == rows);
		return list;
	}

	@Test
	public void contentTypeFragmentsListTheirArticlesAndPlayTheirVideos() throws Exception {
		Fragment[] fragments = { new LearnFruitFragment(), new LearnShucaiFragment(), new LearnPlantFragment(),
				new LearnHerbFragment(), new LearnOtherFragment() };
		String[] firstArticle = { "2", "6", "9", "12", "15" };
		String[] video = { "4", "8", "11", "14", "17" };
		Intent play = null;
		for (int i = 0; i < fragments.length; i++) {
			View v = host(fragments[i]);
			// Fruit and vegetable start with two article rows, the other fragments with one.
			ListView list = fragmentList(v, 0, i == 0 || i == 1 ? 2 : 1);
			// Position 2 is the first data row of this list, which has two positions ahead of its
			// data.
			list.performItemClick(null, 2, 0);
			Intent intent = started(RecommendWebActivity.class);
			assertTrue(intent.getStringExtra("url").endsWith("study!selectOne.action?studyId=" + firstArticle[i]));

			list = fragmentList(v, R.id.learn_class_video, 1);
			list.performItemClick(null, 2, 0);
			play = started(PlayVideoActivity.class);
			assertEquals("http://test.farmhub.example/static/learn/video/" + video[i] + ".mp4", play.getStringExtra("url"));
		}
		// Runs the last player through a pause and resume to check that it survives them.
		Robolectric.buildActivity(PlayVideoActivity.class, play).setup().pause().resume();
	}

	@Test
	public void fruitFragmentShowsPptLoadsMoreAndRefreshes() throws Exception {
		moreFruitArticles();
		LearnFruitFragment fruit = new LearnFruitFragment();
		View v = host(fruit);
		// With the extra fruit articles, the first page holds four rows, the footer adds four
		// more, and a refresh goes back to four.
		final ListView list = fragmentList(v, 0, 4);
		v.findViewById(R.id.xlistview_footer_content).performClick();
		later(2);
		waitFor(() -> rows(list) == 8);
		assertEquals("玉米密植高产技术（PPT）", title(list, 7));
		drag(list, 150, true);
		later(2);
		waitFor(() -> rows(list) == 4);

		fragmentList(v, R.id.learn_class_ppt, 1).performItemClick(null, 2, 0);
		// The PPT tab's single row opens the page for source 3.
		assertTrue(next().getStringExtra("url").endsWith("apStudy!showPptContent.action?srcId=3"));
	}

	@Test
	public void contentTypeFragmentsTellTheirListsOfEachChangeAndFillAViewMadeAgain() throws Exception {
		Fragment[] fragments = { new LearnFruitFragment(), new LearnShucaiFragment(), new LearnPlantFragment(),
				new LearnHerbFragment(), new LearnOtherFragment() };
		// Failures are gathered, not asserted one at a time, so one run names every fragment and
		// step that went wrong.
		List<String> wrong = new ArrayList<String>();
		for (int i = 0; i < fragments.length; i++) {
			Fragment f = fragments[i];
			String name = f.getClass().getSimpleName() + " ";
			StubServer.start(); // answers again after the last fragment's stalled refresh
			for (String id : new String[] { "1", "2", "3", "5", "6" }) {
				// The type is "3", then the fragment's 1-based index, then "0": 310 for the first
				// fragment, 350 for the fifth.
				StubServer.admin("articles", id, "type_id", "3" + (i + 1) + "0");
			}
			View v = host(f);
			ListView list = (ListView) v.findViewById(R.id.learn_class_list);
			waitFor(() -> list.getVisibility() == View.VISIBLE && rows(list) >= 4);
			Told told = new Told(list);
			// The swap to the video tab must be announced before the tab's rows are counted.
			fragmentList(v, R.id.learn_class_video, 1);
			if (!told.current()) {
				wrong.add(name + "tab");
			}
			fragmentList(v, R.id.learn_class_article, 4);
			v.findViewById(R.id.xlistview_footer_content).performClick();
			later(2);
			waitFor(() -> rows(list) > 4);
			if (!told.current()) {
				wrong.add(name + "more");
			}

			// the view made again (back stack, pager) shows the first rows of its own
			f.getFragmentManager().beginTransaction().detach(f).commit();
			shadowOf(Looper.getMainLooper()).idle();
			f.getFragmentManager().beginTransaction().attach(f).commit();
			shadowOf(Looper.getMainLooper()).idle();
			View again = f.getView();
			ListView list2 = (ListView) again.findViewById(R.id.learn_class_list);
			// The new view's own progress view hides once its first load ends.
			waitFor(() -> again.findViewById(R.id.progess).getVisibility() == View.GONE);
			if (rows(list2) < 4) {
				wrong.add(name + "view made again");
				// Without its own rows the refresh check means nothing, so the rest of this
				// fragment is skipped.
				continue;
			}
			told = new Told(list2);
			// Stalls the server so the refresh can empty the list but never refill it.
			unanswered();
			drag(list2, 150, true);
			later(2);
			// The list is empty while the refresh waits, and the told count must match that empty
			// adapter.
			assertEquals(0, rows(list2));
			if (!told.current()) {
				wrong.add(name + "refresh");
			}
		}
		assertEquals("[]", wrong.toString());
	}
}

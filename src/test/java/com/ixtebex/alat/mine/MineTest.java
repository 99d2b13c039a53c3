/*
 * Robolectric tests that drive the Mine screens against the stub server: personal data and
 * addresses, avatar, questions and answers, posts, supplies, orders and the expert application.
 * Each test first seeds server state, either with direct post calls or with address(), order() and
 * questions(). It then stores a login in prefs with login(), opens a screen with open(), and walks
 * the screen by clicking, typing and following the activities it starts. Child screens are
 * followed rather than returned from, so back() replays the parent's lifecycle before its reloaded
 * views are read. Network replies arrive asynchronously, so results are polled with waitFor,
 * toast() and finished(). The server must be seeded before login, and login must happen before
 * open, so that the first load sees the data.
 */
package com.ixtebex.alat.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.ixtebex.alat.AppTest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.ask.QuestionDetailActivity;
import com.ixtebex.alat.activity.forum.PostDetailsActivity;
import com.ixtebex.alat.activity.information.MyBbsActivity;
import com.ixtebex.alat.activity.information.MyDemandActivity;
import com.ixtebex.alat.activity.information.MyOrderActivity;
import com.ixtebex.alat.activity.information.MyOrderDetailsActivity;
import com.ixtebex.alat.activity.information.MyQuestionActivity;
import com.ixtebex.alat.activity.information.MyQuestionsActivity;
import com.ixtebex.alat.activity.information.PostNeedSupplyActivity;
import com.ixtebex.alat.activity.information.Zhuanjia;
import com.ixtebex.alat.activity.information.ZhuanjiaState;
import com.ixtebex.alat.activity.information.personaldata.AddConsigneeAddressActivity;
import com.ixtebex.alat.activity.information.personaldata.ModificationConsigneeActivity;
import com.ixtebex.alat.activity.information.personaldata.ModificationDataActivity;
import com.ixtebex.alat.activity.information.personaldata.MyPersonalDataActivity;
import com.ixtebex.alat.activity.information.personaldata.UserInfoActivity;
import com.ixtebex.alat.activity.learn.LearnWebHtmlActivity;
import com.ixtebex.alat.activity.search.SearchQuestionDetails;
import com.ixtebex.alat.activity.service.BaiduMapActivity;
import com.ixtebex.alat.activity.service.MoreNeedActivity;
import com.ixtebex.alat.adapter.OrderChildAdapter;
import com.ixtebex.alat.info.OrderChildInfo;
import com.ixtebex.alat.json.MyOrderListJson;
import com.ixtebex.alat.json.MyPersonDataSingNatureJson;
import com.ixtebex.alat.view.CustomDialog;

import stubserver.StubServer;

public class MineTest extends AppTest {

	/** Stores uid's login in prefs the way the login screen does. */
	private void login(String uid, String phone, String name) {
		// The token is the one StubServer.token gives for this uid; tests that overwrite it with
		// another value get the expired-login path instead. The phone number is stored under both
		// userName and phone, and user_type is always 1.
		prefs().edit().putString("uid", uid).putString("token", StubServer.token(uid)).putString("username", name)
				.putString("userName", phone).putString("phone", phone).putString("user_type", "1").commit();
	}

	/** Waits until the text has been toasted at any time in the test (not necessarily the latest toast). */
	private void toast(final String s) throws Exception {
		// Once a text has been shown, a later call with the same text passes at once, so this
		// cannot prove that a toast appeared a second time.
		waitFor(() -> ShadowToast.showedToast(s));
	}

	/**
	 * Polled rather than asserted, because the toast checked just before it may come earlier than
	 * the finish; callers then run back() on the parent controller.
	 */
	private void finished(final Activity a) throws Exception {
		waitFor(() -> a.isFinishing());
	}

	/** Back on a screen after another one closed. */
	private void back(ActivityController<?> c) {
		// Replays the full cycle of a parent that another screen covered and then left, so the
		// parent's restart and resume code runs again. Callers then wait for the reloaded view
		// instead of reading it at once.
		c.pause().stop().restart().start().resume();
	}

	@Test
	public void m1MyDataEditsProfileAndAddresses() throws Exception {
		// The phone and name given here are what the loaded profile is compared against below.
		login("1", "13800000001", "测试用户");
		ActivityController<MyPersonalDataActivity> c = open(MyPersonalDataActivity.class, new Intent());
		final MyPersonalDataActivity mine = c.get();
		waitText(mine, R.id.text_user_number, "13800000001");
		assertEquals("测试用户", text(mine, R.id.text_user_name));

		// The edit screen arrives prefilled from the server, as the e-mail check shows. Only the
		// site field is changed; after saving, the parent must show the new site while the sex
		// field keeps its old value.
		click(mine, R.id.btn_modification_data);
		ModificationDataActivity edit = follow(ModificationDataActivity.class);
		assertEquals("test@example.com", text(edit, R.id.edit_user_Email));
		type(edit, R.id.edit_user_site, "张三");
		click(edit, R.id.btn_preserve);
		toast("基本信息修改成功!");
		finished(edit);
		back(c);
		waitText(mine, R.id.text_user_site, "张三");
		assertEquals("男", text(mine, R.id.text_user_sex));

		// The ListView is fetched once and the same instance is checked after every return, so
		// each back() must repopulate it in place.
		ListView list = (ListView) mine.findViewById(R.id.consignee_list);
		click(mine, R.id.btn_modification_address);
		AddConsigneeAddressActivity add = follow(AddConsigneeAddressActivity.class);
		// Saving with all fields blank must be refused with the empty-field toast, before any of
		// the eight fields is filled.
		click(add, R.id.add_consignee);
		toast("信息不能为空");
		// ids and values are parallel arrays: values[i] is typed into the field ids[i], so both
		// must keep the same length and order.
		int[] ids = { R.id.edit_consignee_name, R.id.edit_consignee_mobile, R.id.edit_consignee_phone,
				R.id.edit_consignee_province, R.id.edit_consignee_city, R.id.edit_consignee_region,
				R.id.edit_consignee_address, R.id.edit_consignee_zip };
		String[] values = { "张三", "13900000000", "0531-1234567", "山东省", "济南市", "历下区", "泉城路1号", "250000" };
		for (int i = 0; i < ids.length; i++) {
			type(add, ids[i], values[i]);
		}
		click(add, R.id.add_consignee);
		toast("新增配送地址成功");
		finished(add);
		back(c);
		waitRows(list, 1);

		// Position 0 is the one address added above; the click opens it in the modification
		// screen.
		list.performItemClick(null, 0, 0);
		ModificationConsigneeActivity change = follow(ModificationConsigneeActivity.class);
		assertEquals("泉城路1号", text(change, R.id.modification_consignee_address));
		type(change, R.id.modification_consignee_address, "泉城路2号");
		click(change, R.id.modification_consignee);
		toast("修改配送地址成功");
		finished(change);
		back(c);
		waitRows(list, 1);
		// The row joins province, city, region and street without separators, so the edited street
		// shows up at the end of the joined text.
		assertEquals("山东省济南市历下区泉城路2号", itemText(list, 0, R.id.text_consignee_address));

		list.performItemClick(null, 0, 0);
		ModificationConsigneeActivity delete = follow(ModificationConsigneeActivity.class);
		click(delete, R.id.modification_consignee_delete);
		// Deleting needs a confirmation: only after the positive button of the latest AlertDialog
		// is clicked do the delete toast and the drop to 0 rows follow.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("删除配送地址成功");
		finished(delete);
		back(c);
		waitRows(list, 0);
	}

	/** User 1's My data, open, with the one address listed. */
	private ActivityController<MyPersonalDataActivity> myDataWithAnAddress() throws Exception {
		// The address is posted before login and open, so the very first load already lists one
		// row. Waiting for that row keeps callers from acting on an empty list.
		address();
		login("1", "13800000001", "测试用户");
		ActivityController<MyPersonalDataActivity> c = open(MyPersonalDataActivity.class, new Intent());
		waitRows((ListView) c.get().findViewById(R.id.consignee_list), 1);
		return c;
	}

	@Test
	public void m1AvatarFromCameraIsUploaded() throws Exception {
		ActivityController<MyPersonalDataActivity> c = myDataWithAnAddress();
		MyPersonalDataActivity mine = c.get();
		ListView list = (ListView) mine.findViewById(R.id.consignee_list);
		click(mine, R.id.info_icon);
		Intent camera = camera(mine);
		// The screen is paused and stopped before the result arrives and restarted after it, as
		// when a camera app covers it.
		c.pause().stop();
		shot(mine, camera);
		c.restart().start().resume();
		toast("修改头像成功");
		// The stored header path is polled because the upload ends asynchronously; only its prefix
		// is fixed.
		waitFor(() -> prefs().getString("user_header_pic", "").startsWith("/static/home/upload/user_header/"));
		// After things settle, the avatar change must have left the address list as it was, still
		// exactly one row.
		settle(2000);
		assertEquals(1, rows(list));
	}

	@Test
	public void m1UnreadableGalleryPictureAndReturnOffline() throws Exception {
		ActivityController<MyPersonalDataActivity> c = myDataWithAnAddress();
		MyPersonalDataActivity mine = c.get();
		ListView list = (ListView) mine.findViewById(R.id.consignee_list);
		click(mine, R.id.info_icon);
		ShadowDialog.getLatestDialog().findViewById(R.id.select_photo).performClick();
		Intent pick = shadowOf(mine).getNextStartedActivityForResult().intent;
		ShadowBitmapFactory.setAllowInvalidImageData(false); // a file that is not there decodes to null, as on a device
		// The gallery result points at a file in the cache directory that does not exist, so the
		// decode gives null and the screen must cope with having no picture.
		shadowOf(mine).receiveResult(pick, Activity.RESULT_OK,
				inGallery(new File(context().getCacheDir(), "gone.jpg"), "image/jpeg", "7"));
		// Going offline before the return makes the reload fail. The failure must show the network
		// toast and leave the list in step with its adapter.
		offline();
		back(c);
		toast("网络错误！");
		assertInStep(list);
	}

	@Test
	public void m1DefaultAddressTickIsSent() throws Exception {
		MyPersonalDataActivity mine = myDataWithAnAddress().get();
		ListView list = (ListView) mine.findViewById(R.id.consignee_list);
		list.performItemClick(null, 0, 0);
		ModificationConsigneeActivity change = follow(ModificationConsigneeActivity.class);
		((CheckBox) change.findViewById(R.id.modification_consignee_default)).performClick();
		// From here every reply is a plain success, so the test checks only what the app sends:
		// the first captured body must hold isDefault=y once the box is ticked.
		answerAll("{\"status\":\"1\",\"info\":\"\"}");
		click(change, R.id.modification_consignee);
		toast("修改配送地址成功");
		// The body is URL-decoded and split on & so that the check matches a whole key=value pair
		// and not part of another field.
		String body = URLDecoder.decode(sent.get(0), "UTF-8");
		assertTrue(body, Arrays.asList(body.split("&")).contains("isDefault=y"));
	}

	@Test
	public void m1SignatureReadFromResult() {
		TextView text = new TextView(context());
		// Only result.signature is read from the JSON and written into the given TextView, so no
		// screen is needed.
		MyPersonDataSingNatureJson.singNatureData("{\"result\":{\"signature\":\"种地十年\"}}", text);
		assertEquals("种地十年", text.getText().toString());
	}

	/** Chooses the camera in the picture chooser the screen shows. */
	private Intent camera(Activity a) {
		// This depends on the chooser being the latest dialog, so it must be called right after
		// the click that opens the chooser.
		ShadowDialog.getLatestDialog().findViewById(R.id.take).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		return camera;
	}

	/** The camera hands back a small bitmap (no file given). */
	private void shot(Activity a, Intent camera) {
		// A 40x30 ARGB_8888 bitmap in the data extra stands for a camera that returns a thumbnail
		// instead of writing a file.
		Intent result = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, result);
	}

	/** User 1 asks expert 2 twice; the expert answers the first (id 1) only. */
	private void questions() throws Exception {
		// User 1's token is reused for both questions. Question ids follow the posting order, so
		// the answered question is id 1 and the wheat question is id 2.
		String t1 = StubServer.token("1");
		post("questionapi", "4001", "uid", "1", "token", t1, "question", "苹果树叶子发黄怎么办", "expert_id", "2");
		post("questionapi", "4006", "uid", "2", "token", StubServer.token("2"), "question_id", "1", "answer", "缺铁，喷硫酸亚铁");
		post("questionapi", "4001", "uid", "1", "token", t1, "question", "小麦倒伏怎么办", "expert_id", "2");
	}

	/** In My Q&A (as the asker), taps the answered question: the intent that opens its details. */
	private Intent answeredQuestion(MyQuestionsActivity qa) throws Exception {
		// Item clicks here count a leading header row, so position 2 is the second of the two
		// rows. The list is newest first, so that row is question 1.
		ListView list = pullList(qa, R.id.questtion_pullListview);
		waitRows(list, 2);
		list.performItemClick(null, 2, 0);
		Intent i = started(QuestionDetailActivity.class);
		assertEquals("1", i.getStringExtra("question_id"));
		return i;
	}

	@Test
	public void m2MyQuestionsTabsBadgeAndReadNews() throws Exception {
		questions();
		login("1", "13800000001", "测试用户");
		ActivityController<MyQuestionsActivity> c = open(MyQuestionsActivity.class, new Intent());
		final MyQuestionsActivity qa = c.get();
		// The (N) on the asker's tab marks unread news of the answer.
		waitText(qa, R.id.myquestion, "我的提问(N)");
		Intent i = answeredQuestion(qa);
		// The details intent carries the news id and type, so opening the details screen can mark
		// that news as read.
		assertEquals("1", i.getStringExtra("news_id"));
		assertEquals("question", i.getStringExtra("news_type"));
		open(QuestionDetailActivity.class, i);
		// The unread-news list from userapi 8021 must become empty after the details screen opens,
		// and the badge must be gone from the tab after the return.
		waitFor(() -> post("userapi", "8021", "uid", "1", "token", StubServer.token("1")).getJSONObject("data")
				.getJSONArray("list").length() == 0);
		settle(2000);
		back(c);
		waitText(qa, R.id.myquestion, "我的提问");

		// The same screen for expert user 2. The ask-to-me tab carries the badge for the
		// unanswered question, while the default tab shows its no-questions text.
		login("2", "13800000002", "王果树");
		ActivityController<MyQuestionsActivity> e = open(MyQuestionsActivity.class, new Intent());
		final MyQuestionsActivity expert = e.get();
		// Both texts are checked in one poll, because the badge and the empty text come from
		// separate replies.
		waitFor(() -> text(expert, R.id.ask_to_me).equals("向我提问(N)") && text(expert, R.id.init_text).equals("暂无人提出问题！"));
		settle(2000);
		final ListView tab = pullList(expert, R.id.questtion_pullListview);
		// The ask-to-me tab lists only the unanswered wheat question; the my-answer tab lists only
		// the question the expert answered.
		click(expert, R.id.ask_to_me);
		waitRows(tab, 1);
		assertEquals("小麦倒伏怎么办", itemText(tab, 0, R.id.title));
		click(expert, R.id.my_answer);
		waitFor(() -> rows(tab) == 1 && itemText(tab, 0, R.id.title).equals("苹果树叶子发黄怎么办"));
		// the screens' news polls end with them
		c.pause().stop();
		e.pause().stop();
	}

	@Test
	public void m2NewsPollKeepsRunningAndReloadsPageTwoOnce() throws Exception {
		String t1 = StubServer.token("1");
		// Eleven questions make two pages: ten on the first load and the eleventh after a pull-up.
		for (int n = 1; n <= 11; n++) {
			post("questionapi", "4001", "uid", "1", "token", t1, "question", "问题" + n, "expert_id", "2");
		}
		login("1", "13800000001", "测试用户");
		ActivityController<MyQuestionsActivity> c = open(MyQuestionsActivity.class, new Intent());
		MyQuestionsActivity qa = c.get();
		ListView list = pullList(qa, R.id.questtion_pullListview);
		waitRows(list, 10);
		settle(1000);
		pullUp(qa, R.id.questtion_pullListview);
		waitRows(list, 11);
		settle(1000);
		// Answering question 1 creates news for the asker. The poll thread th is then interrupted
		// so that the next poll comes at once.
		post("questionapi", "4006", "uid", "2", "token", StubServer.token("2"), "question_id", "1", "answer", "缺铁");
		Thread poll = ReflectionHelpers.getField(qa, "th");
		poll.interrupt(); // its 20 s wait is over
		waitText(qa, R.id.myquestion, "我的提问(N)");
		settle(1000);
		// The poll updated the badge but must not have reloaded the list: all 11 rows of both
		// pages are still there.
		assertEquals(11, rows(list));
		// Pulling down reloads only page one, which brings the list back to 10 rows. assertInStep
		// first checks that the list and its adapter agree while the reload runs.
		pullDown(qa, R.id.questtion_pullListview);
		assertInStep(list);
		waitRows(list, 10);
		c.pause().stop();
		// A second interrupt, after the screen has stopped, wakes the poll thread from its wait.
		poll.interrupt();
	}

	@Test
	public void m3MyPostsPagedAndOpened() throws Exception {
		// Eleven posts by user 1 in forum 66, listed newest first. Page one holds posts 11 down to
		// 2, and the pull-up adds post 1 as the eleventh row.
		for (int n = 1; n <= 11; n++) {
			post("communityapi", "2004", "uid", "1", "fid", "66", "title", "帖子" + n, "message", "内容" + n);
		}
		login("1", "13800000001", "测试用户");
		MyBbsActivity bbs = open(MyBbsActivity.class, new Intent()).get();
		ListView list = pullList(bbs, R.id.hotcon_pullListview);
		waitRows(list, 10);
		pullUp(bbs, R.id.hotcon_pullListview);
		waitRows(list, 11);
		assertEquals("帖子1", itemText(list, 10, R.id.post_title));
		// Position 1, right after the header, is the newest post, so its tid is 11.
		list.performItemClick(null, 1, 0);
		Intent i = started(PostDetailsActivity.class);
		assertEquals("11", i.getStringExtra("tid"));
		assertEquals("帖子11", i.getStringExtra("postTitle"));
	}

	@Test
	public void m4PostASupplyAndSeeItInMine() throws Exception {
		login("1", "13800000001", "测试用户");
		ActivityController<MyDemandActivity> c = open(MyDemandActivity.class, new Intent());
		MyDemandActivity mine = c.get();
		click(mine, R.id.post_send);
		PostNeedSupplyActivity form = follow(PostNeedSupplyActivity.class);
		((Spinner) form.findViewById(R.id.need_supply_type)).setSelection(1);
		type(form, R.id.post_need_title, "出售红富士苹果");
		type(form, R.id.post_need_content, "烟台产，五千斤");
		// Idling the main looper lets the spinner selection and the typed text take effect before
		// the submit click.
		shadowOf(Looper.getMainLooper()).idle();
		click(form, R.id.post_need_btn);
		toast("你的信息已成功发表，审核后将显示在供求信息列表.");
		finished(form);
		back(c);
		ListView supply = (ListView) mine.findViewById(R.id.my_list_supply);
		waitRows(supply, 1);
		// The new post appears only in the supply list; the need list stays empty.
		assertEquals(0, ((ListView) mine.findViewById(R.id.my_list_need)).getAdapter().getCount());
		assertEquals("出售红富士苹果", itemText(supply, 0, R.id.need_supply_title));
		supply.performItemClick(null, 0, 0);
		Intent open = started(LearnWebHtmlActivity.class);
		assertEquals("出售红富士苹果", open.getStringExtra("title"));
		click(mine, R.id.my_supply_more);
		Intent more = started(MoreNeedActivity.class);
		assertEquals("42", more.getStringExtra("type_id"));
		assertTrue(more.getBooleanExtra("isUser", false));
		// Going offline and then returning makes the reload fail with the network toast, and the
		// supply list must still agree with its adapter.
		offline();
		back(c);
		toast("网络错误！");
		assertInStep(supply);
	}

	/** Adds address 1 of user 1. */
	private void address() throws Exception {
		// Becomes address id 1 of user 1; order() and myDataWithAnAddress() depend on it existing.
		post("userapi", "8005", "uid", "1", "token", StubServer.token("1"), "receive_name", "张三", "mobile", "13900000000",
				"phone", "0531-1234567", "province", "山东省", "city", "济南市", "region", "历下区", "addr", "泉城路1号", "zip", "250000");
	}

	/** Places an order for goods 1 to address 1 of user 1, as the order screen does. */
	private void order() throws Exception {
		// Each call creates another order by user 1 for address 1 and express 1, shown as awaiting
		// payment; n calls give n orders with ids 1 to n.
		post("userapi", "8018", "uid", "1", "token", StubServer.token("1"), "goods_addr_id", "1", "amount", "37.5", "goods_pay_type", "1",
				"goods_id", "1", "express_id", "1", "express_fee", "12.0", "goods_count", "2", "goods_price", "12.5");
	}

	@Test
	public void m5OrderDetailsAndCancel() throws Exception {
		address();
		order();
		order();
		login("1", "13800000001", "测试用户");
		MyOrderActivity orders = open(MyOrderActivity.class, new Intent()).get();
		ListView list = pullList(orders, R.id.order_pullListview);
		waitRows(list, 2);
		assertEquals("待付款", itemText(list, 0, R.id.order_item_status));
		// Position 1, after the header, is the first row. Its id extra is 2, so the newer order is
		// listed first.
		list.performItemClick(null, 1, 0);
		Intent i = next();
		assertEquals("2", i.getStringExtra("id"));
		final MyOrderDetailsActivity details = open(MyOrderDetailsActivity.class, i).get();
		waitText(details, R.id.order_details_status, "订单状态：待付款");
		assertEquals("配送方式：顺丰快递", text(details, R.id.order_details_express));
		// The order has one goods line, so the details list has one row.
		assertEquals(1, ((ListView) details.findViewById(R.id.order_details_list)).getAdapter().getCount());

		// Cancel is tried twice. The dialog's cancel button must leave the screen open; only the
		// confirm button cancels the order, toasts and finishes the screen. Reopening with the
		// same intent then shows the order as invalid.
		click(details, R.id.buy_order_cancel);
		ShadowDialog.getLatestDialog().findViewById(R.id.over_bt_cancel).performClick();
		assertTrue(!details.isFinishing());
		click(details, R.id.buy_order_cancel);
		ShadowDialog.getLatestDialog().findViewById(R.id.over_bt_true).performClick();
		toast("订单已取消");
		finished(details);
		final MyOrderDetailsActivity again = open(MyOrderDetailsActivity.class, i).get();
		waitText(again, R.id.order_details_status, "订单状态：无效订单");
	}

	@Test
	public void m5ExpiredLoginAndNetworkFailure() throws Exception {
		login("1", "13800000001", "测试用户");
		// A token other than the one StubServer.token gives for uid 1 brings the expired-login
		// reply. The app must then toast, reset uid to an empty string and start CustomDialog.
		prefs().edit().putString("token", "old").commit();
		final MyOrderActivity orders = open(MyOrderActivity.class, new Intent()).get();
		toast("登录过期！");
		assertEquals("", prefs().getString("uid", null));
		started(CustomDialog.class);

		// Logging in again restores a valid token, so the failure below comes only from being
		// offline. It is shown in init_text rather than as a toast.
		login("1", "13800000001", "测试用户");
		offline();
		final MyOrderActivity off = open(MyOrderActivity.class, new Intent()).get();
		waitText(off, R.id.init_text, "网络错误，请检查网络！");
	}

	@Test
	public void m5NextPageAfterAnExpiredLoginAndReload() throws Exception {
		address();
		// Eleven orders make a second page. The token is spoiled only after page one has loaded,
		// so the expired login hits the pull-up instead.
		for (int n = 0; n < 11; n++) {
			order();
		}
		login("1", "13800000001", "测试用户");
		MyOrderActivity orders = open(MyOrderActivity.class, new Intent()).get();
		final PullToRefreshListView pull = (PullToRefreshListView) orders.findViewById(R.id.order_pullListview);
		ListView list = pull.getRefreshableView();
		waitRows(list, 10);
		prefs().edit().putString("token", "old").commit();
		// Drags the list up by 300, as a finger would, to ask for the next page.
		dragList(pull, 300, true);
		toast("登录过期！");
		// The refresh indicator must stop even though the page failed; otherwise the second drag
		// below could not start a new load.
		waitFor(() -> !pull.isRefreshing());
		login("1", "13800000001", "测试用户");
		dragList(pull, 300, true);
		waitRows(list, 11);
		pullDown(orders, R.id.order_pullListview);
		assertInStep(list);
		waitRows(list, 10);
	}

	@Test
	public void m5OrderLinesParsedAndRowPictureCleared() throws Exception {
		List<OrderChildInfo> lines = new ArrayList<OrderChildInfo>();
		// One OrderChildInfo is appended to lines for each orderproduct entry in result entry 0.
		MyOrderListJson.orderDetailsListRead("{\"result\":[{\"orderproduct\":[{\"picture\":\"/p.jpg\","
				+ "\"productname\":\"红富士苹果\",\"productnumber\":\"2\",\"productprice\":\"12.5\"}]}]}", lines, 0);
		assertEquals(1, lines.size());
		assertEquals("红富士苹果", lines.get(0).getOrderChildName());

		// Row 0 gets an image URL and row 1 an empty one. Reusing row 0's view for row 1 must
		// clear the icon, so a recycled row never keeps the previous picture.
		lines.get(0).setOrderChildImg("http://test.farmhub.example/static/p.png");
		OrderChildInfo plain = new OrderChildInfo();
		plain.setOrderChildImg("");
		lines.add(plain);
		OrderChildAdapter adapter = new OrderChildAdapter(context(), lines);
		ListView parent = new ListView(context());
		View row = adapter.getView(0, null, parent);
		final ImageView icon = (ImageView) row.findViewById(R.id.order_list_child_img);
		waitFor(() -> icon.getDrawable() != null);
		adapter.getView(1, row, parent);
		assertNull(icon.getDrawable());
	}


	@Test
	public void m6ApplyToBeAnExpert() throws Exception {
		login("1", "13800000001", "测试用户");
		final ZhuanjiaState state = open(ZhuanjiaState.class, new Intent()).get();
		waitText(state, R.id.sq_trueName, "您是普通用户");
		click(state, R.id.sq_button);
		final Zhuanjia form = follow(Zhuanjia.class);
		final Spinner types = (Spinner) form.findViewById(R.id.zj_agro_id);
		// The agro-type spinner is filled asynchronously; the test waits for its five entries
		// before using it.
		waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 5);
		// Saving with empty fields must give the missing name or work-unit toast and leave no
		// dialog showing.
		click(form, R.id.zj_save);
		toast("真实姓名或工作单位不能为空");
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		types.setSelection(1);
		type(form, R.id.zj_name, "张三");
		type(form, R.id.zj_work_unit, "济南市农技站");
		type(form, R.id.zj_province, "山东省");
		type(form, R.id.zj_city, "济南市");
		type(form, R.id.zj_district, "历下区");
		type(form, R.id.zj_jianjie, "蔬菜种植十年");
		click(form, R.id.lonandlat);
		Intent map = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(BaiduMapActivity.class.getName(), map.getComponent().getClassName());
		// Result code 111 with the selectlat and selectlng extras. The button then shows the
		// longitude first and the latitude second.
		shadowOf(form).receiveResult(map, 111, new Intent().putExtra("selectlat", 36.65).putExtra("selectlng", 117.12));
		assertEquals("经度:117.12;维度:36.65", text(form, R.id.lonandlat));
		click(form, R.id.imgone);
		// Both pictures come from the camera stub; their upload paths are checked later in the
		// reapply intent.
		shot(form, camera(form));
		click(form, R.id.imgtwo);
		shot(form, camera(form));
		shadowOf(Looper.getMainLooper()).idle();
		click(form, R.id.zj_save);
		toast("申请已提交，请等待审核");
		finished(form);

		// A fresh status screen shows the application as under review, with the chosen type and
		// the joined province, city and district.
		final ZhuanjiaState review = open(ZhuanjiaState.class, new Intent()).get();
		waitFor(() -> text(review, R.id.sq_state).endsWith("专家审核中"));
		assertTrue(text(review, R.id.sq_agro).endsWith("蔬菜"));
		assertTrue(text(review, R.id.sq_addr).endsWith("山东省济南市历下区"));
		assertEquals("重新申请", text(review, R.id.sq_button));
		click(review, R.id.sq_button);
		// Reapplying hands the stored application to Zhuanjia: status 10, the latitude as a string
		// and both uploaded picture paths.
		Intent again = next();
		assertEquals(10, again.getIntExtra("status", 0));
		assertEquals("36.65", again.getStringExtra("lat"));
		assertTrue(again.getStringExtra("pic1").startsWith("/static/home/upload/expert/"));
		assertTrue(again.getStringExtra("pic2").startsWith("/static/home/upload/expert/"));
		Zhuanjia reapply = open(Zhuanjia.class, again).get();
		assertEquals("济南市农技站", text(reapply, R.id.zj_work_unit));
		final Spinner kinds = (Spinner) reapply.findViewById(R.id.zj_agro_id);
		waitFor(() -> kinds.getAdapter() != null && kinds.getAdapter().getCount() == 5);
		// Saving the unchanged form must keep the stored latitude, which is read back from userapi
		// 8002.
		shadowOf(Looper.getMainLooper()).idle();
		click(reapply, R.id.zj_save);
		finished(reapply);
		assertEquals("36.65", post("userapi", "8002", "user_id", "1").getJSONObject("data").getString("expert_lat"));
	}

	@Test
	public void m6ExpertStatusOffline() throws Exception {
		login("1", "13800000001", "测试用户");
		offline();
		// While offline, the status screen must toast the network error and must not leave a
		// dialog showing.
		open(ZhuanjiaState.class, new Intent());
		toast("网络错误！");
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void m7AnswerersProfileFromQuestionDetails() throws Exception {
		questions();
		login("1", "13800000001", "测试用户");
		ActivityController<MyQuestionsActivity> c = open(MyQuestionsActivity.class, new Intent());
		Intent i = answeredQuestion(c.get());
		// The questions screen is stopped before the details screen opens, as when the details
		// screen covers it.
		c.pause().stop();
		final QuestionDetailActivity details = open(QuestionDetailActivity.class, i).get();
		final ExpandableListView answers = ((PullToRefreshExpandableListView) details
				.findViewById(R.id.main_expandablelistview)).getRefreshableView();
		// Polls until both groups are present; group 1 is the one whose answer_name view leads to
		// the answerer.
		waitFor(() -> answers.getExpandableListAdapter().getGroupCount() == 2);
		// getGroupView builds a fresh group view, and a click on its name must open the answerer's
		// profile.
		answers.getExpandableListAdapter().getGroupView(1, true, null, answers).findViewById(R.id.answer_name)
				.performClick();
		final UserInfoActivity user = follow(UserInfoActivity.class);
		waitText(user, R.id.text_user_name, "王果树");
		assertEquals("13800000002", text(user, R.id.text_user_number));
		assertEquals("王建国", text(user, R.id.text_user_site));
	}

	@Test
	public void m8OldMyQuestionsListOpensOne() throws Exception {
		questions();
		login("1", "13800000001", "测试用户");
		// With state 1, the logged-in asker's questions are listed newest first. Row 0 is
		// therefore the second question, and opening it passes id 2.
		MyQuestionActivity old = open(MyQuestionActivity.class, new Intent().putExtra("state", "1")).get();
		ListView list = (ListView) old.findViewById(R.id.my_question_list);
		waitRows(list, 2);
		assertEquals("小麦倒伏怎么办", itemText(list, 0, R.id.home_item_tag));
		list.performItemClick(null, 0, 0);
		SearchQuestionDetails details = follow(SearchQuestionDetails.class);
		assertEquals("2", details.getIntent().getStringExtra("id"));
	}
}

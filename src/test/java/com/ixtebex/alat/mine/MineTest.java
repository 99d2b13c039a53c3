package com.ixtebex.alat.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
import com.ixtebex.alat.view.CustomDialog;

import stubserver.StubServer;

public class MineTest extends AppTest {

	/** Stores uid's login in prefs the way the login screen does. */
	private void login(String uid, String phone, String name) {
		prefs().edit().putString("uid", uid).putString("token", StubServer.token(uid)).putString("username", name)
				.putString("userName", phone).putString("phone", phone).putString("user_type", "1").commit();
	}

	/** Posts a form to the backend replacement on loopback, as the app's requests do. */
	private JSONObject post(String module, String ac, String... kv) throws Exception {
		return call("/app/" + module + "?ac=" + ac, kv);
	}

	private <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The screen the activity started next, opened with the intent it was given. */
	private <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return open(cls, i).get();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private void toast(final String s) throws Exception {
		waitFor(() -> ShadowToast.showedToast(s));
	}

	private void finished(final Activity a) throws Exception {
		waitFor(() -> a.isFinishing());
	}

	/** Lets the screen's first round of requests (and the news poll it starts) finish, as a user's pause does. */
	private void settle() throws Exception {
		final long until = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > until);
	}

	/** Back on a screen after another one closed. */
	private void back(ActivityController<?> c) {
		c.pause().stop().restart().start().resume();
	}

	/** The list's own rows, without the header and footer rows a pull-to-refresh list adds. */
	private static ListAdapter items(ListView l) {
		ListAdapter a = l.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private void rows(final ListView l, final int n) throws Exception {
		waitFor(() -> l.getAdapter() != null && items(l).getCount() == n);
	}

	@Test
	public void m1MyDataEditsProfileAndAddresses() throws Exception {
		login("1", "13800000001", "测试用户");
		ActivityController<MyPersonalDataActivity> c = open(MyPersonalDataActivity.class, new Intent());
		final MyPersonalDataActivity mine = c.get();
		waitFor(() -> text(mine, R.id.text_user_number).equals("13800000001"));
		assertEquals("测试用户", text(mine, R.id.text_user_name));

		click(mine, R.id.btn_modification_data);
		ModificationDataActivity edit = next(mine, ModificationDataActivity.class);
		assertEquals("test@example.com", text(edit, R.id.edit_user_Email));
		type(edit, R.id.edit_user_site, "张三");
		click(edit, R.id.btn_preserve);
		toast("基本信息修改成功!");
		finished(edit);
		back(c);
		waitFor(() -> text(mine, R.id.text_user_site).equals("张三"));
		assertEquals("男", text(mine, R.id.text_user_sex));

		ListView list = (ListView) mine.findViewById(R.id.consignee_list);
		click(mine, R.id.btn_modification_address);
		AddConsigneeAddressActivity add = next(mine, AddConsigneeAddressActivity.class);
		click(add, R.id.add_consignee);
		toast("信息不能为空");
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
		rows(list, 1);

		list.performItemClick(null, 0, 0);
		ModificationConsigneeActivity change = next(mine, ModificationConsigneeActivity.class);
		assertEquals("泉城路1号", text(change, R.id.modification_consignee_address));
		type(change, R.id.modification_consignee_address, "泉城路2号");
		click(change, R.id.modification_consignee);
		toast("修改配送地址成功");
		finished(change);
		back(c);
		rows(list, 1);
		assertEquals("山东省济南市历下区泉城路2号", text(list, 0, R.id.text_consignee_address));

		list.performItemClick(null, 0, 0);
		ModificationConsigneeActivity delete = next(mine, ModificationConsigneeActivity.class);
		click(delete, R.id.modification_consignee_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("删除配送地址成功");
		finished(delete);
		back(c);
		rows(list, 0);
	}

	@Test
	public void m1AvatarFromCameraIsUploaded() throws Exception {
		address();
		login("1", "13800000001", "测试用户");
		ActivityController<MyPersonalDataActivity> c = open(MyPersonalDataActivity.class, new Intent());
		MyPersonalDataActivity mine = c.get();
		ListView list = (ListView) mine.findViewById(R.id.consignee_list);
		rows(list, 1);
		click(mine, R.id.info_icon);
		Intent camera = camera(mine);
		c.pause().stop();
		shot(mine, camera);
		c.restart().start().resume();
		toast("修改头像成功");
		waitFor(() -> prefs().getString("user_header_pic", "").startsWith("/static/home/upload/user_header/"));
		settle();
		assertEquals(1, items(list).getCount());
	}

	/** Chooses the camera in the picture chooser the screen shows. */
	private Intent camera(Activity a) {
		ShadowDialog.getLatestDialog().findViewById(R.id.take).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		return camera;
	}

	/** The camera hands back a small bitmap (no file given). */
	private void shot(Activity a, Intent camera) {
		Intent result = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, result);
	}

	private String text(ListView list, int position, int id) {
		return ((TextView) items(list).getView(position, null, list).findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private void pullUp(Activity a, int id) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(id);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(p)).onPullUpToRefresh(p);
	}

	private ListView pullList(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** User 1 asks expert 2 twice; the expert answers the first (id 1) only. */
	private void questions() throws Exception {
		String t1 = StubServer.token("1");
		post("questionapi", "4001", "uid", "1", "token", t1, "question", "苹果树叶子发黄怎么办", "expert_id", "2");
		post("questionapi", "4006", "uid", "2", "token", StubServer.token("2"), "question_id", "1", "answer", "缺铁，喷硫酸亚铁");
		post("questionapi", "4001", "uid", "1", "token", t1, "question", "小麦倒伏怎么办", "expert_id", "2");
	}

	/** In My Q&A (as the asker), taps the answered question: the intent that opens its details. */
	private Intent answeredQuestion(MyQuestionsActivity qa) throws Exception {
		ListView list = pullList(qa, R.id.questtion_pullListview);
		rows(list, 2);
		list.performItemClick(null, 2, 0);
		Intent i = shadowOf(qa).getNextStartedActivity();
		assertEquals(QuestionDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("question_id"));
		return i;
	}

	@Test
	public void m2MyQuestionsTabsBadgeAndReadNews() throws Exception {
		questions();
		login("1", "13800000001", "测试用户");
		ActivityController<MyQuestionsActivity> c = open(MyQuestionsActivity.class, new Intent());
		final MyQuestionsActivity qa = c.get();
		waitFor(() -> text(qa, R.id.myquestion).equals("我的提问(N)"));
		Intent i = answeredQuestion(qa);
		assertEquals("1", i.getStringExtra("news_id"));
		assertEquals("question", i.getStringExtra("news_type"));
		open(QuestionDetailActivity.class, i);
		waitFor(() -> post("userapi", "8021", "uid", "1", "token", StubServer.token("1")).getJSONObject("data")
				.getJSONArray("list").length() == 0);
		settle();
		back(c);
		waitFor(() -> text(qa, R.id.myquestion).equals("我的提问"));

		login("2", "13800000002", "王果树");
		ActivityController<MyQuestionsActivity> e = open(MyQuestionsActivity.class, new Intent());
		final MyQuestionsActivity expert = e.get();
		waitFor(() -> text(expert, R.id.ask_to_me).equals("向我提问(N)") && text(expert, R.id.init_text).equals("暂无人提出问题！"));
		settle();
		final ListView tab = pullList(expert, R.id.questtion_pullListview);
		click(expert, R.id.ask_to_me);
		rows(tab, 1);
		assertEquals("小麦倒伏怎么办", text(tab, 0, R.id.title));
		click(expert, R.id.my_answer);
		waitFor(() -> items(tab).getCount() == 1 && text(tab, 0, R.id.title).equals("苹果树叶子发黄怎么办"));
	}

	@Test
	public void m3MyPostsPagedAndOpened() throws Exception {
		for (int n = 1; n <= 11; n++) {
			post("communityapi", "2004", "uid", "1", "fid", "66", "title", "帖子" + n, "message", "内容" + n);
		}
		login("1", "13800000001", "测试用户");
		MyBbsActivity bbs = open(MyBbsActivity.class, new Intent()).get();
		ListView list = pullList(bbs, R.id.hotcon_pullListview);
		rows(list, 10);
		pullUp(bbs, R.id.hotcon_pullListview);
		rows(list, 11);
		assertEquals("帖子1", text(list, 10, R.id.post_title));
		list.performItemClick(null, 1, 0);
		Intent i = shadowOf(bbs).getNextStartedActivity();
		assertEquals(PostDetailsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("11", i.getStringExtra("tid"));
		assertEquals("帖子11", i.getStringExtra("postTitle"));
	}

	@Test
	public void m4PostASupplyAndSeeItInMine() throws Exception {
		login("1", "13800000001", "测试用户");
		ActivityController<MyDemandActivity> c = open(MyDemandActivity.class, new Intent());
		MyDemandActivity mine = c.get();
		click(mine, R.id.post_send);
		PostNeedSupplyActivity form = next(mine, PostNeedSupplyActivity.class);
		((Spinner) form.findViewById(R.id.need_supply_type)).setSelection(1);
		type(form, R.id.post_need_title, "出售红富士苹果");
		type(form, R.id.post_need_content, "烟台产，五千斤");
		shadowOf(Looper.getMainLooper()).idle();
		click(form, R.id.post_need_btn);
		toast("你的信息已成功发表，审核后将显示在供求信息列表.");
		finished(form);
		back(c);
		ListView supply = (ListView) mine.findViewById(R.id.my_list_supply);
		rows(supply, 1);
		assertEquals(0, ((ListView) mine.findViewById(R.id.my_list_need)).getAdapter().getCount());
		assertEquals("出售红富士苹果", text(supply, 0, R.id.need_supply_title));
		supply.performItemClick(null, 0, 0);
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals(LearnWebHtmlActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("出售红富士苹果", open.getStringExtra("title"));
		click(mine, R.id.my_supply_more);
		Intent more = shadowOf(mine).getNextStartedActivity();
		assertEquals(MoreNeedActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("42", more.getStringExtra("type_id"));
		assertTrue(more.getBooleanExtra("isUser", false));
	}

	/** Adds address 1 of user 1. */
	private void address() throws Exception {
		post("userapi", "8005", "uid", "1", "token", StubServer.token("1"), "receive_name", "张三", "mobile", "13900000000",
				"phone", "0531-1234567", "province", "山东省", "city", "济南市", "region", "历下区", "addr", "泉城路1号", "zip", "250000");
	}

	/** Places an order for goods 1 to address 1 of user 1, as the order screen does. */
	private void order() throws Exception {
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
		rows(list, 2);
		assertEquals("待付款", text(list, 0, R.id.order_item_status));
		list.performItemClick(null, 1, 0);
		Intent i = shadowOf(orders).getNextStartedActivity();
		assertEquals("2", i.getStringExtra("id"));
		final MyOrderDetailsActivity details = open(MyOrderDetailsActivity.class, i).get();
		waitFor(() -> text(details, R.id.order_details_status).equals("订单状态：待付款"));
		assertEquals("配送方式：顺丰快递", text(details, R.id.order_details_express));
		assertEquals(1, ((ListView) details.findViewById(R.id.order_details_list)).getAdapter().getCount());

		click(details, R.id.buy_order_cancel);
		ShadowDialog.getLatestDialog().findViewById(R.id.over_bt_cancel).performClick();
		assertTrue(!details.isFinishing());
		click(details, R.id.buy_order_cancel);
		ShadowDialog.getLatestDialog().findViewById(R.id.over_bt_true).performClick();
		toast("订单已取消");
		finished(details);
		final MyOrderDetailsActivity again = open(MyOrderDetailsActivity.class, i).get();
		waitFor(() -> text(again, R.id.order_details_status).equals("订单状态：无效订单"));
	}

	@Test
	public void m5ExpiredLoginAndNetworkFailure() throws Exception {
		login("1", "13800000001", "测试用户");
		prefs().edit().putString("token", "old").commit();
		final MyOrderActivity orders = open(MyOrderActivity.class, new Intent()).get();
		toast("登录过期！");
		assertEquals("", prefs().getString("uid", null));
		assertEquals(CustomDialog.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());

		login("1", "13800000001", "测试用户");
		offline();
		final MyOrderActivity off = open(MyOrderActivity.class, new Intent()).get();
		waitFor(() -> text(off, R.id.init_text).equals("网络错误，请检查网络！"));
	}


	@Test
	public void m6ApplyToBeAnExpert() throws Exception {
		login("1", "13800000001", "测试用户");
		final ZhuanjiaState state = open(ZhuanjiaState.class, new Intent()).get();
		waitFor(() -> text(state, R.id.sq_trueName).equals("您是普通用户"));
		click(state, R.id.sq_button);
		final Zhuanjia form = next(state, Zhuanjia.class);
		final Spinner types = (Spinner) form.findViewById(R.id.zj_agro_id);
		waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 5);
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
		shadowOf(form).receiveResult(map, 111, new Intent().putExtra("selectlat", 36.65).putExtra("selectlng", 117.12));
		assertEquals("经度:117.12;维度:36.65", text(form, R.id.lonandlat));
		click(form, R.id.imgone);
		shot(form, camera(form));
		click(form, R.id.imgtwo);
		shot(form, camera(form));
		shadowOf(Looper.getMainLooper()).idle();
		click(form, R.id.zj_save);
		toast("申请已提交，请等待审核");
		finished(form);

		final ZhuanjiaState review = open(ZhuanjiaState.class, new Intent()).get();
		waitFor(() -> text(review, R.id.sq_state).endsWith("专家审核中"));
		assertTrue(text(review, R.id.sq_agro).endsWith("蔬菜"));
		assertTrue(text(review, R.id.sq_addr).endsWith("山东省济南市历下区"));
		assertEquals("重新申请", text(review, R.id.sq_button));
		click(review, R.id.sq_button);
		Intent again = shadowOf(review).getNextStartedActivity();
		assertEquals(10, again.getIntExtra("status", 0));
		assertEquals("36.65", again.getStringExtra("lat"));
		assertTrue(again.getStringExtra("pic1").startsWith("/static/home/upload/expert/"));
		assertTrue(again.getStringExtra("pic2").startsWith("/static/home/upload/expert/"));
		Zhuanjia reapply = open(Zhuanjia.class, again).get();
		assertEquals("济南市农技站", text(reapply, R.id.zj_work_unit));
	}

	@Test
	public void m7AnswerersProfileFromQuestionDetails() throws Exception {
		questions();
		login("1", "13800000001", "测试用户");
		Intent i = answeredQuestion(open(MyQuestionsActivity.class, new Intent()).get());
		final QuestionDetailActivity details = open(QuestionDetailActivity.class, i).get();
		final ExpandableListView answers = ((PullToRefreshExpandableListView) details
				.findViewById(R.id.main_expandablelistview)).getRefreshableView();
		waitFor(() -> answers.getExpandableListAdapter().getGroupCount() == 2);
		answers.getExpandableListAdapter().getGroupView(1, true, null, answers).findViewById(R.id.answer_name)
				.performClick();
		final UserInfoActivity user = next(details, UserInfoActivity.class);
		waitFor(() -> text(user, R.id.text_user_name).equals("王果树"));
		assertEquals("13800000002", text(user, R.id.text_user_number));
		assertEquals("王建国", text(user, R.id.text_user_site));
	}

	@Test
	public void m8OldMyQuestionsListOpensOne() throws Exception {
		questions();
		login("1", "13800000001", "测试用户");
		MyQuestionActivity old = open(MyQuestionActivity.class, new Intent().putExtra("state", "1")).get();
		ListView list = (ListView) old.findViewById(R.id.my_question_list);
		rows(list, 2);
		assertEquals("小麦倒伏怎么办", text(list, 0, R.id.home_item_tag));
		list.performItemClick(null, 0, 0);
		SearchQuestionDetails details = next(old, SearchQuestionDetails.class);
		assertEquals("2", details.getIntent().getStringExtra("id"));
	}
}

/*
 * Tests of on-site service requests. They cover the user's request list, the publish form (which
 * refuses a submission while a field is empty) and the detail screen of one request. A request is
 * made either through the publish form or by posting ac 4011 directly. The list screen is then
 * sent a cancelled result for its publish request, and the test checks how the list reloads.
 */
package com.ixtebex.alat.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.ask.Publish;
import com.ixtebex.alat.activity.ask.ServeDetails;
import com.ixtebex.alat.activity.ask.ServeShangMen;

/** A9 on-site service: my requests, a new request (all fields required), its details. */
public class OnSiteServiceTest extends AskBase {

	@Test
	public void requestPostedThenListedAndShown() throws Exception {
		login("1");
		ServeShangMen mine = start(ServeShangMen.class, new Intent());
		// A user with no requests sees the empty-list text once the first load has finished.
		waitText(mine, R.id.init_text, "您还没有上门服务记录！");
		mine.findViewById(R.id.serve_tiwen).performClick();
		// peek, unlike get, leaves the request queued, so follow() can still start Publish. The
		// intent is kept so that a result can be sent back for it later.
		Intent request = shadowOf(mine).peekNextStartedActivityForResult().intent;
		Publish publish = follow(Publish.class);
		type(publish, R.id.publish_title, "大棚黄瓜死苗");
		type(publish, R.id.publish_wenti, "成片萎蔫，请上门看看");
		type(publish, R.id.publish_lianxifangshi, "13800000001");
		publish.findViewById(R.id.publish_tijiao).performClick();
		// With the name still empty, the submit is refused with this toast and the form stays
		// open.
		assertEquals("标题、问题或联系方式不能为空", ShadowToast.getTextOfLatestToast());
		type(publish, R.id.publish_name, "老张");
		publish.findViewById(R.id.publish_tijiao).performClick();
		waitFor(() -> publish.isFinishing());
		assertEquals("提交成功，我们会尽快与您联系", ShadowToast.getTextOfLatestToast());

		// Even a cancelled result makes the list reload, so the new request appears.
		shadowOf(mine).receiveResult(request, Activity.RESULT_CANCELED, null);
		ListView list = pullList(mine, R.id.server_pullListview);
		waitRows(list, 1);
		tapRow(list, 1);
		ServeDetails details = follow(ServeDetails.class);
		assertEquals("大棚黄瓜死苗", text(details, R.id.details_title));
		assertEquals("成片萎蔫，请上门看看", text(details, R.id.details_wenti));
		// The contact line joins the name and the phone with a hyphen.
		assertEquals("老张-13800000001", text(details, R.id.details_lxfs));
		assertEquals(R.drawable.state, shadowOf(details.findViewById(R.id.details_state).getBackground()).getCreatedFromResId());
		details.findViewById(R.id.details_fanhui).performClick();
		assertTrue(details.isFinishing());
	}

	@Test
	public void backFromANewRequestListsTheFirstPageAgain() throws Exception {
		login("1");
		// Eleven requests are one more than the list's first page of 10 rows, so a pull-up is
		// needed to reach the eleventh.
		for (int i = 1; i <= 11; i++) {
			send("4011", "1", "title", "请求" + i, "intro", "黄瓜死苗", "name", "老张", "phone", "13800000001");
		}
		ServeShangMen mine = start(ServeShangMen.class, new Intent());
		ListView list = pullList(mine, R.id.server_pullListview);
		waitRows(list, 10);
		pullUp(mine, R.id.server_pullListview);
		waitRows(list, 11);
		mine.findViewById(R.id.serve_tiwen).performClick();
		Intent request = shadowOf(mine).peekNextStartedActivityForResult().intent;
		// Returning from the publish screen, even cancelled, reloads only the first page. The list
		// therefore drops back from 11 rows to 10, and assertInStep checks that it was told of the
		// cleared rows on the way.
		shadowOf(mine).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertInStep(list);
		waitRows(list, 10);
	}
}

/*
 * Tests of picture questions and answers. They cover the question list, composing a question with
 * a cropped picture, and the detail thread with text and picture replies. Pictures go through a
 * shared path: the chooser dialog, a gallery pick, then a crop answered with a 200×200 bitmap.
 * widthAt then reads back from the stub backend the file the app uploaded. Some steps wait on
 * private fields or toasts, because the uploads and reloads run in the background.
 */
package com.ixtebex.alat.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ListView;

import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.ask.PictureAskActivity;
import com.ixtebex.alat.activity.ask.PictureAskContentActivity;
import com.ixtebex.alat.activity.ask.PictureDetilsActivity;
import com.ixtebex.alat.info.PictureItemInfo;

import stubserver.StubServer;

/** A8 picture Q&A: list, compose with a picture, detail with text and picture replies. */
public class PictureAskTest extends AskBase {

	/** Picks a picture from the gallery through the chooser dialog, then crops it. */
	private void attachPicture(Activity screen, int button, String name) throws Exception {
		// Two for-result requests are answered in order: first the gallery pick, then the crop
		// that the screen starts after it. The assertion checks that the second request really was
		// a crop.
		screen.findViewById(button).performClick();
		tapInDialog(R.id.gl_choose_img);
		answer(screen, picked(name));
		Intent crop = answer(screen, new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		assertEquals("com.android.camera.action.CROP", crop.getAction());
	}

	/** The width of the picture the backend keeps for the app's address of it. */
	private int widthAt(String url) throws Exception {
		// Keeps the address from "/static/" onward and serves it from the local stub server on the
		// port that StubServer.start() returns. For example, ".../agriculturehelper/static/a.jpg"
		// becomes "/static/a.jpg" on that port. NO_PROXY makes the request go straight to the
		// server.
		URL file = new URL("http://127.0.0.1:" + StubServer.start() + url.substring(url.indexOf("/static/")));
		InputStream in = file.openConnection(Proxy.NO_PROXY).getInputStream();
		return BitmapFactory.decodeStream(in).getWidth();
	}

	/** Taps 提问, sends the question (with the picture, if any) and comes back to the list. */
	private void askQuestion(PictureAskActivity questions, String text, String picture) throws Exception {
		questions.findViewById(R.id.bt_picture_ask).performClick();
		Intent compose = shadowOf(questions).peekNextStartedActivityForResult().intent;
		PictureAskContentActivity content = follow(PictureAskContentActivity.class);
		// The draft's id is fetched in the background. The picture upload and the send are only
		// done after it is set, which is why the test waits for it to leave 0.
		waitFor(() -> (int) ReflectionHelpers.getField(content, "maxid") != 0); // the draft's id arrives
		if (picture != null) {
			attachPicture(content, R.id.iv_picture1, picture);
			waitToast("上传成功");
		}
		type(content, R.id.et_picture_content, text);
		content.findViewById(R.id.bt_picture_ok).performClick();
		waitFor(() -> content.isFinishing());
		// The list reloads on result code 1, the code the compose screen is expected to return. It
		// is delivered by hand for the request that was peeked earlier.
		shadowOf(questions).receiveResult(compose, 1, new Intent());
	}

	@Test
	public void askWithPictureThenListedOpenedAndReplied() throws Exception {
		login("1");
		PictureAskActivity questions = start(PictureAskActivity.class, new Intent());
		ListView list = (ListView) questions.findViewById(R.id.search_list_picture);
		askQuestion(questions, "梨树叶上有黑斑", "pear.jpg");
		waitRows(list, 1);
		// The tests read the first question at row index 2.
		assertEquals("测试用户", rowText(list, 2, R.id.tv_pic_item_name));
		assertEquals("梨树叶上有黑斑", rowText(list, 2, R.id.tv_pic_item_intro));

		tapRow(list, 2);
		PictureDetilsActivity detail = follow(PictureDetilsActivity.class);
		assertTrue(detail.getIntent().getStringExtra("img").startsWith("http://192.168.31.169:8080/agriculturehelper/static/"));
		assertEquals(200, widthAt(detail.getIntent().getStringExtra("img"))); // the crop is uploaded, not the 64 px original
		ListView replies = (ListView) detail.findViewById(R.id.lv_picture_detils);
		type(detail, R.id.et_picture_input, "可能是黑星病");
		detail.findViewById(R.id.bt_picture_request).performClick();
		// The first text reply gives 2 rows and the 发送了 toast; the toast check keeps a stale row
		// count from passing early.
		waitFor(() -> rows(replies) == 2 && "发送了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("可能是黑星病", rowText(replies, 3, R.id.tv_request_content));
		attachPicture(detail, R.id.bt_picturedetils_add, "spot.jpg");
		waitRows(replies, 3);
		assertEquals(View.VISIBLE, row(replies, 3).findViewById(R.id.iv_request_picture1).getVisibility()); // newest first
		assertEquals(200, widthAt(((PictureItemInfo) replies.getAdapter().getItem(3)).getImg()));
		type(detail, R.id.et_picture_input, "要打药吗");
		detail.findViewById(R.id.bt_picture_request).performClick();
		// Sending a further reply reloads the thread. The rows shown are cleared first, and the
		// reload then brings them back as 4.
		assertInStep(replies); // the replies shown are cleared for the reload
		waitRows(replies, 4);
	}

	@Test
	public void askAfterMoreLoadedListsFirstPageWithTheNewQuestion() throws Exception {
		for (int i = 1; i <= 6; i++) { // another user's questions
			// Each question needs a fresh id from initQuestion, and that id is passed as qt_id to
			// addQuestion, just as the compose screen does.
			String id = call("/agriculturehelper/app/APPreply!initQuestion.action", "user_id", "2").getString("maxid");
			call("/agriculturehelper/app/APPreply!addQuestion.action", "qt_id", id, "qt_content", "问题" + i, "user_id", "2");
		}
		login("1");
		PictureAskActivity questions = start(PictureAskActivity.class, new Intent());
		ListView list = (ListView) questions.findViewById(R.id.search_list_picture);
		// The list's page here is 4 rows. The footer loads the remaining 2 of the 6, and later(2)
		// lets the delayed load run.
		waitRows(list, 4);
		questions.findViewById(R.id.xlistview_footer_content).performClick();
		later(2);
		waitRows(list, 6);

		askQuestion(questions, "桃树流胶", null);
		// After asking, the list shows only the first page again, with the new question at the
		// top.
		waitRows(list, 4);
		assertEquals("桃树流胶", rowText(list, 2, R.id.tv_pic_item_intro));
		questions.findViewById(R.id.xlistview_footer_content).performClick(); // more continues from the first page
		later(2);
		waitRows(list, 7);
		// The footer then goes on from that first page. All 7 questions end up listed, with the
		// oldest, 问题1, last.
		assertEquals("问题1", rowText(list, 8, R.id.tv_pic_item_intro));
	}

	@Test
	public void emptyPictureQuestionRefusedAndCancelCloses() throws Exception {
		login("1");
		PictureAskContentActivity content = start(PictureAskContentActivity.class, new Intent());
		content.findViewById(R.id.bt_picture_ok).performClick();
		assertEquals("输入的内容不能为空！", ShadowToast.getTextOfLatestToast());
		content.findViewById(R.id.bt_picutre_cancle).performClick();
		assertTrue(content.isFinishing());
	}

	@Test
	public void failedPictureUploadIsNotShownAsDone() throws Exception {
		login("1");
		PictureAskContentActivity content = start(PictureAskContentActivity.class, new Intent());
		waitFor(() -> (int) ReflectionHelpers.getField(content, "maxid") != 0);
		// With the backend offline, the upload fails with this toast and is never reported as
		// 上传成功.
		offline();
		attachPicture(content, R.id.iv_picture1, "pear.jpg");
		waitToast("服务器返回数据为空，等待服务器接口准备好，才能上传头像");

		PictureDetilsActivity detail = start(PictureDetilsActivity.class, new Intent().putExtra("qt_id", "1"));
		type(detail, R.id.et_picture_input, "可能是黑星病");
		detail.findViewById(R.id.bt_picture_request).performClick();
		settle(1000);
		// settle(1000) gives the offline reply time to fail; the 发送了 toast must not appear for it.
		assertNotEquals("发送了", ShadowToast.getTextOfLatestToast());
	}
}

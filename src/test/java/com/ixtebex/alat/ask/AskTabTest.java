/*
 * Tests of the home screen's Ask tab and of the chat notification texts. Each test seeds state
 * through the AskBase helpers or the preferences, starts HomeActivity, and waits for its
 * background loads with waitFor or waitText before it checks views, started intents or private
 * fields read by reflection. The last test drives the activity through to destroy and checks that
 * the advert carousel's timer and thread end with it.
 */
package com.ixtebex.alat.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.location.LocationManager;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.HomeActivity;
import com.ixtebex.alat.activity.ask.ExpertDetailsActivity;
import com.ixtebex.alat.activity.ask.MoreExpertActivity2;
import com.ixtebex.alat.activity.service.RecommendWebActivity;
import com.ixtebex.alat.chat.ChatceActivity;
import com.ixtebex.alat.fragment.AskFragment;
import com.ixtebex.alat.view.CustomDialog;

/** A1 the Ask tab, H7 chat notifications. */
public class AskTabTest extends AskBase {

	@Test
	@Config(shadows = Jinan.class)
	public void askTabShowsGoldExpertsAdvertsNewsAndCity() throws Exception {
		// User 1's question gets an answer from user 2, and the tab is expected to flag this on
		// the side label as "(N)". The Jinan shadow turns the network fix into the city that must
		// show up in both the preferences and the city label.
		login("1");
		ask("1", "苹果叶子发黄怎么办？");
		send("4006", "2", "question_id", "1", "answer", "缺铁，补铁肥。");
		locateAt(LocationManager.NETWORK_PROVIDER, 36.66, 117.02);
		HomeActivity home = home();
		waitText(home, R.id.expert_name4, "赵土肥");
		home.findViewById(R.id.expert_icon2).performClick();
		// The second gold-expert tile is expected to open the profile of expert "3".
		assertEquals("3", follow(ExpertDetailsActivity.class).getIntent().getStringExtra("expertID"));
		waitText(home, R.id.slide_ziliao, "个人中心（N）");
		assertEquals("济南市", prefs().getString("city", ""));
		// A fresh home screen must show the same stored city.
		assertEquals("济南市", text(home(), R.id.tv_fragment_ask_city));

		Gallery gallery = (Gallery) home.findViewById(R.id.image_wall_gallery);
		// The advert gallery fills asynchronously, so the tap waits for the adapter to have rows.
		waitFor(() -> gallery.getAdapter().getCount() > 0);
		tapRow(gallery, 4);
		Intent web = started(RecommendWebActivity.class);
		assertEquals("http://learn.example/applearnDetail/5", web.getStringExtra("url"));
		// the carousel moves on by itself every 5 s, its dot follows
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.gallery_point_linear);
		// The gallery's position keeps growing while only three dots exist, so the dot for a
		// position is position % 3; position 4, for example, lights dot 1. Requiring a position
		// above 0 proves that at least one automatic move has happened.
		waitFor(() -> gallery.getSelectedItemPosition() > 0 && shadowOf(dots.getChildAt(gallery.getSelectedItemPosition() % 3)
				.getBackground()).getCreatedFromResId() == R.drawable.feature_point_cur);
	}

	@Test
	public void loggedOutTilesPromptLoginAndOldAppIsOfferedUpdate() throws Exception {
		// Lowering the installed versionName to "0.9" makes the app's version check see an older
		// build, so it offers the 软件更新 dialog.
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "0.9";
		HomeActivity home = home();
		for (int tile : new int[] { R.id.ask_icon_expert1, R.id.ask_icon_expert2, R.id.ask_icon_expert3 }) {
			home.findViewById(tile).performClick();
			// With no login, each of the three tiles must start the login prompt before the next
			// tile is tapped. The "more" link still opens the gold list without a login.
			started(CustomDialog.class);
		}
		home.findViewById(R.id.ask_expert_more).performClick();
		assertEquals("1", follow(MoreExpertActivity2.class).getIntent().getStringExtra("isgold"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("软件更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void chatNotificationsNameSenderAndOpenItsChat() throws Exception {
		// Opening the side menu as user 1 comes before reading the chat options, which the
		// assertions below rely on having been set.
		login("1");
		home().findViewById(R.id.slide_icon).performClick();
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		// a message as expert 5's app sends it
		EMChatManager.getInstance().login("5", "CHAT_PASSWORD", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody("磷肥用多少？"));
		message.setReceipt("1");
		assertEquals("5发来了一条消息", options.getNotifyText().onNewMessageNotify(message));
		// The summary text takes its user count and message count straight from the arguments: 2
		// and 3 here.
		assertEquals("2个用户，发来了3条消息", options.getNotifyText().onLatestMessageNotify(message, 2, 3));
		Intent open = options.getOnNotificationClickListener().onNotificationClick(message);
		assertEquals(ChatceActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("5", text(start(ChatceActivity.class, open), R.id.header));
		// For a group chat, the opened chat's header shows the receipt, which is the group id,
		// instead of the sender.
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setReceipt("g8");
		open = options.getOnNotificationClickListener().onNotificationClick(message);
		assertEquals("g8", text(start(ChatceActivity.class, open), R.id.header));
	}

	@Test
	public void closedHomeEndsTheAdvertTimerAndItsThread() throws Exception {
		// open() hands back the controller, so the test can step the lifecycle itself. The
		// fragment, its thread and its timer are private fields, read here by reflection.
		ActivityController<HomeActivity> home = open(HomeActivity.class, new Intent());
		AskFragment ask = ReflectionHelpers.getField(home.get(), "ask");
		Thread releaser = ReflectionHelpers.getField(ask, "timeThread");
		home.pause().stop().destroy();
		// join waits at most 3 s; a thread still alive after that fails the test.
		releaser.join(3000);
		assertFalse(releaser.isAlive());
		Timer timer = ReflectionHelpers.getField(ask, "autoGallery");
		// java.util.Timer throws IllegalStateException on schedule once it has been cancelled, so
		// the throw proves that destroy cancelled autoGallery.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() { // a cancelled timer takes no task
			public void run() {
			}
		}, 0));
	}
}

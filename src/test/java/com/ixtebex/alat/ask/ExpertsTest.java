/*
 * Tests of the expert categories, an expert's profile and chats with experts, including the chat
 * list. Screens are reached either from the home tiles through follow() or started directly from
 * an expertID extra. Chats are opened from a profile's chat button and filled by typing into the
 * input field and tapping send. Each later assertion relies on the messages that the earlier calls
 * in the same test have stored.
 */
package com.ixtebex.alat.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.HomeActivity;
import com.ixtebex.alat.activity.ask.ExpertDetailsActivity;
import com.ixtebex.alat.activity.ask.ExpertListActivity;
import com.ixtebex.alat.activity.ask.MoreExpertActivity2;
import com.ixtebex.alat.chat.ChatListActivity;
import com.ixtebex.alat.chat.ChatceActivity;
import com.ixtebex.alat.view.CustomDialog;

/** A2 categories, experts and profile; A7 chat with an expert, the chat list. */
public class ExpertsTest extends AskBase {

	private ExpertDetailsActivity profile(String expert) {
		// Starts the profile directly with only the expertID extra, without passing through home.
		return start(ExpertDetailsActivity.class, new Intent().putExtra("expertID", expert));
	}

	@Test
	public void categoryExpertsAndProfile() throws Exception {
		login("1");
		HomeActivity home = home();
		home.findViewById(R.id.ask_icon_expert2).performClick();
		MoreExpertActivity2 categories = follow(MoreExpertActivity2.class);
		ListView kinds = (ListView) categories.findViewById(R.id.list_more_expert);
		// The category list is loaded asynchronously and is expected to settle at exactly 5 kinds;
		// the second row tapped below must be 蔬菜.
		waitFor(() -> kinds.getAdapter().getCount() == 5);
		tapRow(kinds, 1);
		ExpertListActivity experts = follow(ExpertListActivity.class);
		assertEquals("蔬菜", text(experts, R.id.expert_list_name));
		ListView list = pullList(experts, R.id.experts_pullListview);
		waitRows(list, 1);
		// After a pull-down, assertInStep checks that the list was told about the rows cleared for
		// the reload, before the single expert comes back.
		pullDown(experts, R.id.experts_pullListview);
		assertInStep(list);
		waitRows(list, 1);
		tapRow(list, 1);
		ExpertDetailsActivity profile = follow(ExpertDetailsActivity.class);
		waitText(profile, R.id.expert_details_name, "专家姓名：李蔬菜");
		assertEquals("所在院校：济南市农业技术推广站", text(profile, R.id.expert_details_workunit));
		profile.findViewById(R.id.expert_back).performClick();
		// The back button finishes the profile and does not start another screen.
		assertTrue(profile.isFinishing());
	}

	/** Opens the chat from the expert's profile and sends the messages. */
	private ChatceActivity chat(String expert, String... messages) {
		ExpertDetailsActivity profile = profile(expert);
		profile.findViewById(R.id.expert_chat_btn).performClick();
		ChatceActivity chat = follow(ChatceActivity.class);
		// The chat header must show the expert's id, which is the same id the profile was opened
		// with.
		assertEquals(expert, text(chat, R.id.header));
		for (String message : messages) {
			type(chat, R.id.input_sms, message);
			chat.findViewById(R.id.send_sms).performClick();
		}
		return chat;
	}

	@Test
	public void chatWithExpertsThenChatListListsEachOnce() throws Exception {
		login("1");
		ListView messages = (ListView) chat("3", "黄瓜苗倒了").findViewById(R.id.message_chat_listview);
		// Only the one message just sent is in the list, shown as an outgoing row.
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals("黄瓜苗倒了", rowText(messages, 0, R.id.chatto_content));
		chat("3", "浇水后又倒了");
		chat("2", "苹果叶发黄");

		ChatListActivity chats = start(ChatListActivity.class, new Intent());
		ListView list = (ListView) chats.findViewById(R.id.chat_list);
		// Three chats with two experts must give two rows, one per expert. Expert 2 was chatted
		// with last, so it comes first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2", rowText(list, 0, R.id.home_item_tag)); // newest first
		assertEquals("3", rowText(list, 1, R.id.home_item_tag));
		tapRow(list, 1);
		ChatceActivity again = follow(ChatceActivity.class);
		messages = (ListView) again.findViewById(R.id.message_chat_listview);
		// Reopening expert 3 from the list shows both messages sent to it across two separate chat
		// screens, so the history outlives the screen that sent it.
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals("浇水后又倒了", rowText(messages, 1, R.id.chatto_content));
	}

	@Test
	public void loggedOutChatAndAskOpenLoginPrompt() throws Exception {
		ExpertDetailsActivity profile = profile("2");
		// With no login at all, the ask button starts the login prompt, tagged "expert" in its cox
		// extra.
		profile.findViewById(R.id.expert_ask_btn).performClick();
		Intent prompt = started(CustomDialog.class);
		assertEquals("expert", prompt.getStringExtra("cox"));
		// A stored logid of "-1" also counts as logged out, so the chat button prompts in the same
		// way.
		prefs().edit().putString("logid", "-1").commit();
		profile = profile("2");
		profile.findViewById(R.id.expert_chat_btn).performClick();
		assertEquals("expert", next().getStringExtra("cox"));
	}

	@Test
	public void chatSignsInAsTheUsersOwnAccount() throws Exception {
		login("6");
		ListView messages = (ListView) chat("4", "玉米叶上有斑").findViewById(R.id.message_chat_listview);
		// The sender must be user 6's own account, not the expert's. The row is drawn on the
		// user's own side.
		assertEquals("6", ((EMMessage) messages.getAdapter().getItem(0)).getFrom());
		assertEquals("玉米叶上有斑", rowText(messages, 0, R.id.chatto_content)); // shown as the user's own
	}
}

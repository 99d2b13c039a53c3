/*
 * Runs a one-to-one or group text conversation on the Easemob chat SDK. onCreate resolves the peer
 * id from the intent, looks up its EMConversation and binds MessageAdapter. Every onResume and
 * every send calls refresh, which reloads all messages from the conversation and scrolls to the
 * newest. For single chats, refresh also records the peer in the local user table once.
 * MessageAdapter picks the bubble side by comparing each message's sender with the stored login
 * uid.
 */
package com.ixtebex.alat.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.ixtebex.alat.R;
import com.ixtebex.alat.database.DBHelper;
import com.ixtebex.alat.database.DBOperator;

import java.util.List;

/**
 * 聊天界面。单聊以 extra "userid" 打开，群聊以 "groupId" 打开；
 * 显示与对方的会话消息，输入文字发送。
 */
public class ChatceActivity extends Activity implements View.OnClickListener {
	private String toChatUsername;
	/**
	 * Set only when the userid extra is missing. It switches outgoing messages to GroupChat and
	 * stops refresh from recording the peer locally.
	 */
	private boolean isGroup;
	private String myName;
	private EMConversation conversation;
	/**
	 * Replaced on every refresh and null until the first onResume, which is why getCount guards
	 * against null.
	 */
	private List<EMMessage> messages;
	private ListView listView;
	private EditText input;
	private MessageAdapter adapter;
	/**
	 * Backed by a writable database because refresh may insert the peer's row.
	 */
	private DBOperator operator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);
		toChatUsername = getIntent().getStringExtra("userid");
		if (toChatUsername == null) {
			toChatUsername = getIntent().getStringExtra("groupId");
			isGroup = true;
		}
		// 环信登录用的是 "uid"，自己发的消息 from 就是它
		myName = getSharedPreferences("loginname", MODE_PRIVATE).getString("uid", "");
		((TextView) findViewById(R.id.header)).setText(toChatUsername);
		listView = (ListView) findViewById(R.id.message_chat_listview);
		input = (EditText) findViewById(R.id.input_sms);
		findViewById(R.id.send_sms).setOnClickListener(this);
		// The conversation must be fetched here, before onResume resets its unread count.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new MessageAdapter();
		operator = new DBOperator(this, new DBHelper(this).getWritableDatabase());
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 打开会话即为已读，重新取一次消息显示新收到的
		conversation.resetUnreadMsgCount();
		refresh();
	}

	private void refresh() {
		messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		// Jumps to the newest message, at the bottom, after every reload.
		listView.setSelection(adapter.getCount() - 1);
		// 单聊对象记进本地聊天列表（ChatListActivity），只记一次
		if (!isGroup && !messages.isEmpty() && !operator.userregist(toChatUsername)) {
			// The message id stored is that of the newest message at the moment the peer is first
			// recorded.
			operator.insertUser(toChatUsername, messages.get(messages.size() - 1).getMsgId());
		}
	}

	@Override
	public void onClick(View v) {
		String content = input.getText().toString();
		// Input that is only whitespace is rejected with a toast, and nothing is sent.
		if ("".equals(content.trim())) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (isGroup) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		// The recipient is the peer's user id or group id, whichever onCreate resolved.
		message.setReceipt(toChatUsername);
		// 发送的消息会存进与对方的会话，随即显示
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				// The toast is posted through runOnUiThread, so it is shown on the main thread
				// whichever thread delivers the callback.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ChatceActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The input is cleared and the list reloaded right after the send call, without waiting
		// for onSuccess.
		input.setText("");
		refresh();
	}

	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages == null ? 0 : messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatceActivity.this).inflate(
						R.layout.chat_lv_item, parent, false);
			}
			EMMessage message = messages.get(position);
			String text = ((TextMessageBody) message.getBody()).getMessage();
			View from = convertView.findViewById(R.id.chart_from_container);
			View to = convertView.findViewById(R.id.chart_to_container);
			// 自己发的在右边，对方发的在左边
			if (myName.equals(message.getFrom())) {
				// Each branch also hides the other container, because a recycled row may have
				// shown the opposite side for an earlier message.
				from.setVisibility(View.GONE);
				to.setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.chatto_content)).setText(text);
			} else {
				to.setVisibility(View.GONE);
				from.setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.chatfrom_content)).setText(text);
			}
			return convertView;
		}
	}
}

package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Easemob SDK's EMChatManager (chat and sign-in service), local only: there is
 * no chat server, so creating an account and signing in succeed at once, and a sent message
 * is kept in the conversation with its receiver (answers come on a worker thread).
 * Conversations are kept in memory, one per user or group name.
 */
public class EMChatManager {

	private static EMChatManager instance;

	private final EMChatOptions chatOptions = new EMChatOptions();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private String currentUser;

	private EMChatManager() {
	}

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	/**
	 * The password is never checked, so any name signs in.
	 */
	public void login(String userName, String password, EMCallBack callback) {
		synchronized (this) {
			currentUser = userName;
		}
		answer(callback);
	}

	/** The user of the last login, null before any. */
	synchronized String getCurrentUser() {
		return currentUser;
	}

	/**
	 * Never throws, so an existing name or a failed request is never reported, unlike Easemob's.
	 */
	public void createAccountOnServer(String userName, String password) throws EaseMobException {
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	/** The stand-in has no connection, so no change is ever reported to the listener. */
	public void addConnectionListener(EMConnectionListener listener) {
	}

	public void removeConnectionListener(EMConnectionListener listener) {
	}

	public void sendMessage(EMMessage message, EMCallBack callback) {
		getConversation(message.getTo()).addMessage(message);
		answer(callback);
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/**
	 * Only onSuccess is ever called; onError and onProgress are not.
	 */
	private void answer(final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		}, "EMChatManager").start();
	}
}

package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Easemob SDK's EMConversation: the messages exchanged with one user or group,
 * kept in memory in the order added. No message arrives in the stand-in, so nothing becomes
 * unread.
 */
public class EMConversation {

	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation() {
	}

	/** Adds a message once; adding it again does nothing. */
	public synchronized void addMessage(EMMessage message) {
		if (!messages.contains(message)) {
			messages.add(message);
		}
	}

	public synchronized List<EMMessage> getAllMessages() {
		return messages;
	}

	public int getUnreadMsgCount() {
		return 0;
	}

	public void resetUnreadMsgCount() {
	}
}

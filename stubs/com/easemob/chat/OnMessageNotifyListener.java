package com.easemob.chat;

/**
 * Stand-in for the Easemob SDK's OnMessageNotifyListener: gives the texts, title and small icon
 * of the notification for new messages (null or 0 for the default).
 */
public interface OnMessageNotifyListener {

	String onNewMessageNotify(EMMessage message);

	String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

	String onSetNotificationTitle(EMMessage message);

	int onSetSmallIcon(EMMessage message);
}

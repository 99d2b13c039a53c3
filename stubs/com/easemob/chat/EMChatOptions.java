package com.easemob.chat;

/**
 * Stand-in for the Easemob SDK's EMChatOptions: how new messages are notified. The listeners
 * set here are kept and can be read back.
 */
public class EMChatOptions {

	private OnMessageNotifyListener notifyText;
	private OnNotificationClickListener onNotificationClickListener;

	EMChatOptions() {
	}

	/**
	 * Kept but never called here, as no message arrives.
	 */
	public void setNotifyText(OnMessageNotifyListener listener) {
		notifyText = listener;
	}

	public OnMessageNotifyListener getNotifyText() {
		return notifyText;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		onNotificationClickListener = listener;
	}

	public OnNotificationClickListener getOnNotificationClickListener() {
		return onNotificationClickListener;
	}
}

package com.easemob.chat;

import android.content.Intent;

/**
 * Stand-in for the Easemob SDK's OnNotificationClickListener: gives the Intent a tap on a
 * message notification opens.
 */
public interface OnNotificationClickListener {

	Intent onNotificationClick(EMMessage message);
}

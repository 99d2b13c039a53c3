package com.easemob.chat;

/**
 * Stand-in for the Easemob SDK's EMChat: records that the app has finished its set-up.
 */
public class EMChat {

	private static EMChat instance;

	private boolean appInited;

	private EMChat() {
	}

	public static synchronized EMChat getInstance() {
		if (instance == null) {
			instance = new EMChat();
		}
		return instance;
	}

	public void setAppInited() {
		appInited = true;
	}
}

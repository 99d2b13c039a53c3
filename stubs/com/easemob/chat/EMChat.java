package com.easemob.chat;

/**
 * Stand-in for the Easemob SDK's EMChat: the app's report that its set-up is done needs nothing here.
 */
public class EMChat {

	private static EMChat instance;

	private EMChat() {
	}

	public static synchronized EMChat getInstance() {
		if (instance == null) {
			instance = new EMChat();
		}
		return instance;
	}

	public void setAppInited() {
	}
}

package com.easemob.chat;

/**
 * Stand-in for the Easemob SDK's EMGroupManager: the stand-in chat has no groups on a server,
 * so loading them does nothing.
 */
public class EMGroupManager {

	private static EMGroupManager instance;

	private EMGroupManager() {
	}

	public static synchronized EMGroupManager getInstance() {
		if (instance == null) {
			instance = new EMGroupManager();
		}
		return instance;
	}

	public void loadAllGroups() {
	}
}

package com.easemob;

/**
 * Stand-in for the Easemob SDK's EMConnectionListener: told when the chat connection comes up or
 * is lost (with an error code). The stand-in has no connection to lose.
 */
public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}

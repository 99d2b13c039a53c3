package com.easemob.chat;

/**
 * Stand-in for the Easemob SDK's TextMessageBody: the text of a text message.
 */
public class TextMessageBody extends MessageBody {

	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}

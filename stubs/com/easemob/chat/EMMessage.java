package com.easemob.chat;

/**
 * Stand-in for the Easemob SDK's EMMessage: a chat message from the signed-in user to a user
 * (or, for a group chat, a group), with its body.
 */
public class EMMessage {

	public enum Type {
		TXT
	}

	public enum ChatType {
		Chat, GroupChat
	}

	private static int count;

	private final String msgId = String.valueOf(++count);
	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private String from;
	private String to;
	private MessageBody body;

	private EMMessage(Type type) {
		this.type = type;
	}

	/** A message to send, from the user signed in with EMChatManager.login. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	/** Sets the user or, for a group message, the group the message goes to. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}
}

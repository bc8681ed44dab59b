package com.dalretra.g3eye.model.load;

/**
 * A loader message: one of the LoadInfo/LoadErrInfo ids and an optional text. The delay some
 * senders give is not used by the receiver, which posts every message at once.
 */
public class Msg {
	private final int msgId;
	private String message;

	public Msg(int msgId) {
		this.msgId = msgId;
	}

	public Msg(int msgId, long delay) {
		this(msgId);
	}

	public int getMsgId() {
		return msgId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

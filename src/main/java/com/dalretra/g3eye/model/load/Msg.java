package com.dalretra.g3eye.model.load;

/** A loader message: one of the LoadInfo/LoadErrInfo ids, an optional text and a delay. */
public class Msg {
	private final int msgId;
	private final long delay;
	private String message;

	public Msg(int msgId) {
		this(msgId, 0L);
	}

	public Msg(int msgId, long delay) {
		this.msgId = msgId;
		this.delay = delay;
	}

	public int getMsgId() {
		return msgId;
	}

	public long getDelay() {
		return delay;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

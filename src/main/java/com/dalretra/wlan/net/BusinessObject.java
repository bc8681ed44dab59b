package com.dalretra.wlan.net;

/** A unit of work that TaskEngine runs by priority; its state is one of TaskEngine.Task's. */
public class BusinessObject {
	public String methodName;
	private final Runnable work;
	private int priority;
	private volatile int mState = TaskEngine.Task.STATE_INIT;

	public BusinessObject(String methodName, int priority, Runnable work) {
		this.methodName = methodName;
		this.priority = priority;
		this.work = work;
	}

	public void execute() {
		work.run();
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getmState() {
		return mState;
	}

	public void setmState(int mState) {
		this.mState = mState;
	}
}

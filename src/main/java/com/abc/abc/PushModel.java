/*
 * An immutable pair of a push's task and message ids; either may be null when the broadcast lacked
 * that extra.
 */
package com.abc.abc;

/**
 * The Getui task and message that a push message belongs to.
 */
public class PushModel {
	private final String taskid;
	private final String messageid;

	public PushModel(String taskid, String messageid) {
		this.taskid = taskid;
		this.messageid = messageid;
	}

	public String getTaskid() {
		return taskid;
	}

	public String getMessageid() {
		return messageid;
	}
}

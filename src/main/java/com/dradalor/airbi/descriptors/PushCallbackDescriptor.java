/*
 * Data holder for a push message callback: message id, user account, app name and timestamp, all
 * public. The no-argument constructor leaves timestamp at 0.
 */
package com.dradalor.airbi.descriptors;

public class PushCallbackDescriptor {

	public String msg_id 		= null;
	public String user_account 	= null;
	public String app_name 		= null;
	public long timestamp;

	public PushCallbackDescriptor() {

	}

	public PushCallbackDescriptor(String msg_id, String user_account, String app_name, long timestamp) {
		this.msg_id = msg_id;
		this.user_account = user_account;
		this.app_name = app_name;
		this.timestamp = timestamp;
	}

}

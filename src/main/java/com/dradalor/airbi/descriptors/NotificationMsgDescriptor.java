package com.dradalor.airbi.descriptors;

/**
 * Payload of a push message, filled by Gson from the "message" data field:
 * {"msg":"text shown to the user","msg_id":"id echoed in the delivery callback"}.
 */
public class NotificationMsgDescriptor {

	private String msg 		= null;
	private String msg_id 	= null;

	public NotificationMsgDescriptor() {

	}

	public String getMsg() {
		return msg;
	}

	public String getMsg_id() {
		return msg_id;
	}

}

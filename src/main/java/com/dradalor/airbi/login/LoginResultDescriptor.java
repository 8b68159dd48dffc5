package com.dradalor.airbi.login;

/**
 * Result of one login attempt: a code from the constants in WiFiNetworkLogin (50 and 100 mean
 * success) and a message.
 */
public class LoginResultDescriptor {

	private int code 	= 0;
	private String msg 	= null;

	public LoginResultDescriptor(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

}

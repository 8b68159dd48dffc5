package com.dradalor.airbi.login;

/**
 * Receives the progress of a Wi-Fi login procedure. The calls come on the login thread.
 */
public interface LoginListener {

	public void onProcedureStarted();

	public void onLoginSuccess(short loginType, int redirectTimeMillis);

	public void onLoginError(int errorCode, String errorMessage);

}

package com.dradalor.airbi.login;

/**
 * Receives the outcome of a Wi-Fi logout. The calls come on the logout thread.
 */
public interface LogoutListener {

	public void onProcedureStarted();

	public void onLogoutSuccess();

	public void onLogoutError();

}

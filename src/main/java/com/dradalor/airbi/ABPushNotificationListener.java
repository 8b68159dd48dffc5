/*
 * Callback that receives the message text of an incoming push notification.
 */
package com.dradalor.airbi;

public interface ABPushNotificationListener {

	public void onReceiveNewPushNotificationMessage(String msg);

}

/*
 * Handles incoming GCM messages. The "message" entry of the data bundle is parsed as JSON into a
 * NotificationMsgDescriptor. A callback is then sent to the server, and after that the msg text is
 * forwarded through ABEngine's notifyPushNotificationMessage.
 */
package com.dradalor.airbi;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.dradalor.airbi.descriptors.NotificationMsgDescriptor;
import com.dradalor.airbi.util.Logger;

public class GcmIntentService extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {

		// If the message entry is missing, Gson returns null and getMsg throws, so neither
		// ABEngine call runs; every exception is only printed.
		try {

			String message = data.getString("message");
			
			Gson gson = new Gson();
			NotificationMsgDescriptor notificationMsgDescriptor = gson.fromJson(message, NotificationMsgDescriptor.class);

            Logger.d("ab-engine", "From: " + from, Logger.DEBUG_LOG);
            Logger.d("ab-engine", "Message: " + message, Logger.DEBUG_LOG);

            Logger.d("ab-engine", "msg: " + notificationMsgDescriptor.getMsg(), Logger.DEBUG_LOG);
            
			ABEngine.getInstance(getApplicationContext()).sendPushCallBackToServer(notificationMsgDescriptor);

			ABEngine.getInstance(getApplicationContext()).notifyPushNotificationMessage(notificationMsgDescriptor.getMsg());


		} catch (Exception e) {

			e.printStackTrace();

		}

	}

}

/*
 * Reacts to an instance ID token refresh by asking ABEngine to delete the notification user,
 * passing true.
 */
package com.dradalor.airbi;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.dradalor.airbi.util.Logger;

public class GCMIdListenerService extends InstanceIDListenerService {

	@Override
	public void onTokenRefresh() {

		Logger.d("ab-engine", "onTokenRefresh()", Logger.DEBUG_LOG);

		ABEngine.getInstance(GCMIdListenerService.this).deleteNotificationUser(true);

	}

}

/*
 * Stand-in for com.google.android.gms.iid.InstanceIDListenerService of Google Play services, which
 * is not available to this build. It is not Google's code: starting the service plays the part of
 * the token-refresh notice and calls onTokenRefresh on a worker thread.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

	/**
	 * Called on a worker thread when the instance's tokens must be fetched again.
	 */
	public void onTokenRefresh() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			public void run() {
				onTokenRefresh();
				stopSelfResult(startId);
			}
		}, "InstanceIDListenerService").start();

		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}

/*
 * Stand-in for com.google.android.gms.gcm.GcmListenerService of Google Play services (GCM), which
 * is not available to this build. It is not Google's code: starting the service with an intent
 * plays the part of a push delivery. The intent's extras are the message data and its extra
 * "from" the sender.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

	/**
	 * Called on a worker thread for each delivered message.
	 */
	public void onMessageReceived(String from, Bundle data) {
	}

	/**
	 * Hands the intent's extras to onMessageReceived on a worker thread, as Google's push
	 * delivery does, and stops the service once the last delivered message is handled.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final Bundle data = (intent != null && intent.getExtras() != null) ? new Bundle(intent.getExtras()) : new Bundle();
		final String from = data.getString("from");
		data.remove("from");

		new Thread(new Runnable() {
			public void run() {
				onMessageReceived(from, data);
				stopSelfResult(startId);
			}
		}, "GcmListenerService").start();

		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}

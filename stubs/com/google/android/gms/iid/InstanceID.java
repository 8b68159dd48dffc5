/*
 * Stand-in for com.google.android.gms.iid.InstanceID of Google Play services, which is not
 * available to this build. It is not Google's code: tokens are made on the device, one random
 * token per sender and scope, kept in the app's preferences, so they stay the same for the life
 * of the app install.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

	private static final String PREFS_NAME = "com.google.android.gms.iid.stand-in";

	private static InstanceID instance = null;

	private Context context = null;

	private InstanceID(Context context) {
		this.context = context;
	}

	public static synchronized InstanceID getInstance(Context context) {
		if (instance == null) {
			instance = new InstanceID(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns the token for this app install, sender (authorizedEntity) and scope.
	 */
	public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String key = authorizedEntity + "|" + scope;
		String token = prefs.getString(key, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			if (!prefs.edit().putString(key, token).commit()) {
				throw new IOException("token not stored");
			}
		}
		return token;
	}

}

/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging of Google Play services (GCM),
 * which is not available to this build: only the token scope constant the code uses.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

	public static final String INSTANCE_ID_SCOPE = "GCM";

}

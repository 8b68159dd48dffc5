package com.dradalor.airbi.descriptors;

import android.content.Intent;

/**
 * Content of the ongoing notification shown while the connectivity service runs: title, text,
 * small icon and the intent started when the notification is tapped.
 */
public class NotificationDescriptor {

	private Intent intent 			= null;
	private String title 			= null;
	private String text 			= null;
	private int imageResourceId 	= 0;

	public NotificationDescriptor(Intent intent, String title, String text, int imageResourceId) {
		this.intent = intent;
		this.title = title;
		this.text = text;
		this.imageResourceId = imageResourceId;
	}

	public Intent getIntent() {
		return intent;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public int getImageResourceId() {
		return imageResourceId;
	}

}

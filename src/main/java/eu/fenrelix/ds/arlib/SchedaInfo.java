/*
 * A full-screen, title-less info screen. On creation it logs an analytics event, inflates
 * scheda_info and runs CaricaDati. CaricaDati applies the custom font and, outside the winter
 * version, hides the mobile button and its layout. A configuration change inflates the layout
 * again and runs CaricaDati again, so any view customisation must live there. Taps routed to
 * ButtonClickHandler close the screen, open the credits activity, or open one of four
 * string-resource URLs when a connection is available.
 */
package eu.fenrelix.ds.arlib;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;

import eu.fenrelix.ds.arlib.baseclasses.CustomActivity;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;

import it.cap.java.CapTimer;

import java.util.HashMap;

public class SchedaInfo extends CustomActivity  {
	
	Typeface mFont = null;
	
	private boolean m_refreshingLayout=false;
	int m_wantedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	
	@Override
	public void onStart()
	{
	   super.onStart();
	   // The session starts in onStart and ends in onStop, so each visible period of the screen
	   // counts as one analytics session.
	   FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_KEY);
	}
	
	@Override
	public void onStop()
	{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// log dell'evento di creazione dell'activity
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("name", "SchedaInfo");
		param.put("timestamp", new CapTimer().getDateTime());
	    FlurryAgent.onEvent("EVENT_Activity_Created", param);
		
	    // requestWindowFeature has to run before setContentView, because Android rejects it once
	    // content is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.scheda_info);
		
		CaricaDati();
	}
	

	@Override
    public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		// ricarica il layout dopo il cambio di configurazione
		setContentView(R.layout.scheda_info);
		// The new layout comes with default views, so the font and winter-version visibility are
		// applied again here; without this the rotated screen would lose them.
		CaricaDati();
	}
	
	private void CloseMe()
	{
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result of super is ignored and true is returned for every key; the back key closes
		// the screen through CloseMe.
		super.onKeyDown(keyCode, event); // let the system handle it
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				CloseMe();
				break;
		}
		return true;
	}
	
	private void CaricaDati()
	{
		// The font is loaded once per activity instance and reused, since CaricaDati runs again on
		// every configuration change.
		if (mFont == null)
			mFont = Typeface.createFromAsset(getAssets(), "fonts/EtelkaText.otf");
		
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.mainLayout);
		m_lu.setFont(viewGroup, mFont);
		
		if (!LibProjectConstants.IS_WINTER_VERSION)
		{
			fV(R.id.imageButtonMobile).setVisibility(View.GONE);
			fV(R.id.linearLayout2).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Dispatches on the tapped view's id; an id that matches no branch is ignored.
	 */
	public void ButtonClickHandler(View view)
	{
		if (view.getId()==R.id.btnBack)
			CloseMe();
		else if (view.getId()==R.id.imageButtonCredits)
			ShowCredits();
		else if (view.getId()==R.id.imageButtonMobile)
			ApriBrowser(getString(R.string.UrlMobile));
		else if (view.getId()==R.id.imageButtonPerfCheck)
			ApriBrowser(getString(R.string.UrlPerfCheck));
		else if (view.getId()==R.id.imageButtonCondizioni)
			ApriBrowser(getString(R.string.UrlCondizioni));
		else if (view.getId()==R.id.imageButtonHP)
			ApriBrowser(getString(R.string.UrlHomePage));
	}
	
	private void ApriBrowser(String _url)
	{
		// When offline, a toast asks for a connection and no URL is opened.
		if (!isOnline())
			MessageToast(getString(R.string.message_toast_richiesta_connessione));
		else
			openUrl(_url);
	}
	
	private void ShowCredits()
	{
		Intent r = new Intent(this, SchedaCredits.class);
		startActivity(r);
	}
}

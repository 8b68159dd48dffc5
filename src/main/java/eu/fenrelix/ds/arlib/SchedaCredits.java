/*
 * Shows the credits screen with the app version and the last POI data update, read from the
 * configuration table and written with a localized month name. CaricaDati fills both texts;
 * onCreate calls it once, and onConfigurationChanged sets the layout again and calls it again.
 */
package eu.fenrelix.ds.arlib;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;

import eu.fenrelix.ds.arlib.SoftwareVersion.SoftwareVersion;
import eu.fenrelix.ds.arlib.baseclasses.CustomActivity;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;

import it.cap.java.CapTimer;

import java.util.HashMap;
import java.util.Map;

public class SchedaCredits extends CustomActivity {
	
	Typeface mFont = null;
	private boolean m_refreshingLayout = false;
	int m_wantedOrientation = -1;
	
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_KEY);
	}
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        CapTimer capTimer = new CapTimer();
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("name", "SchedaCredits");
        eventParams.put("timestamp", capTimer.getDateTime());
        FlurryAgent.onEvent("EVENT_Activity_Created", eventParams);
		
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.scheda_credits);
		
		CaricaDati();
		
	}
	
	
	private void CloseMe() {
        finish();
	}
	/**
	 * Runs the default key handling but always reports the key as consumed; Back finishes the
	 * activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		switch (keyCode) {
		// back
		case KeyEvent.KEYCODE_BACK:
			CloseMe();
			break;
		}
		return true;
	}
	
	private void CaricaDati() {
		if (mFont == null) {
			mFont = Typeface.createFromAsset(getAssets(), "fonts/EtelkaText.otf");
		}
		ViewGroup mainLayout = (ViewGroup) findViewById(R.id.mainLayout);
		m_lu.setFont(mainLayout, mFont);
		m_lu.TextView_SetText(fV(R.id.txtVersion), getString(R.string.label_versione)+" "+SoftwareVersion.getVersion());
		m_arrDati = m_db.FastExecuteQuery("select lastpoiupdate from configuration");
			
		// Any slicing or parsing failure, such as a value shorter than twelve characters, shows
		// "n. a." instead.
		try {
			// formato atteso: yyyyMMddHHmm
			String lastUpd = getFirstValue("lastpoiupdate");
			
			// Slices the yyyyMMddHHmm text. Month, day and hour are parsed as numbers, so they
			// lose leading zeros (day 05 shows as 5), while year and minutes stay text and keep
			// theirs (minutes 07 stay 07).
			String y = lastUpd.substring(0,4); 
			int m = Integer.parseInt(lastUpd.substring(4,6));
			int d = Integer.parseInt(lastUpd.substring(6,8));
			
			int h = Integer.parseInt(lastUpd.substring(8,10));
			String mi = lastUpd.substring(10,12);
			
			// Produces day, month name, year, then hour:minutes.
			lastUpd = d+" "+decodMese(m)+" "+y+" "+h+":"+mi;

			m_lu.TextView_SetText(fV(R.id.txtLastUpdate), getString(R.string.label_data_updated_on)+" "+lastUpd);
	        
		} catch (Exception ex) {
			m_lu.TextView_SetText(fV(R.id.txtLastUpdate), getString(R.string.label_data_updated_on)+" n. a.");
		}
		
	}
	
	/**
	 * Maps 1 to 12 to the localized month label; any other value gives an empty string.
	 */
	private String decodMese (int _mese) {
		
        String ret = "";
        
        switch (_mese) {
        case 1:
                ret = getString(R.string.label_gennaio);
                break;
        case 2:
                ret = getString(R.string.label_febbraio);
                break;
        case 3:
                ret = getString(R.string.label_marzo);
                break;
        case 4:
                ret = getString(R.string.label_aprile);
                break;
        case 5:
                ret = getString(R.string.label_maggio);
                break;
        case 6:
                ret = getString(R.string.label_giugno);
                break;
        case 7:
                ret = getString(R.string.label_luglio);
                break;
        case 8:
                ret = getString(R.string.label_agosto);
                break;
        case 9:
                ret = getString(R.string.label_settembre);
                break;
        case 10:
                ret = getString(R.string.label_ottobre);
                break;
        case 11:
                ret = getString(R.string.label_novembre);
                break;
        case 12:
                ret = getString(R.string.label_dicembre);
                break;
        }
        return ret;		
	}
	
	/**
	 * Only the back button is handled; it finishes the activity.
	 */
	public void ButtonClickHandler(View view) {
		if (view.getId() == R.id.btnBack) {
			CloseMe();
		}
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		setContentView(R.layout.scheda_credits);
		CaricaDati();		
	}
	
}

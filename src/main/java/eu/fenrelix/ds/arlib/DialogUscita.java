package eu.fenrelix.ds.arlib;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import eu.fenrelix.ds.arlib.baseclasses.CustomActivity;

public class DialogUscita extends CustomActivity {

	/**
	 * Result code sent back only when the exit is confirmed with OK.
	 */
	public static final int CONFERMATA_USCITA_DA_PROGRAMMA = 111;
	private boolean m_refreshingLayout = false;

	int m_wantedOrientation = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dialog_uscita);
	}

	/**
	 * Reloads the layout so the dialog matches the new orientation.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.dialog_uscita);

	}

	public void ButtonClickHandler(final android.view.View target) {
		if (target.getId() == R.id.dialogBtnOK) {
			setResult(CONFERMATA_USCITA_DA_PROGRAMMA, getIntent());
			CloseMe();
		} else if (target.getId() == R.id.dialogBtnAnnulla) {
			CloseMe();
		}
	}

	// gestisce la pressione di una chiave sulla tastiera.
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handled = super.onKeyDown(keyCode, event);
		switch (keyCode) {
		// BACK keeps the default handling (super tracks it and its key-up closes the dialog);
		// every other key is reported as consumed.
		case KeyEvent.KEYCODE_BACK:
			return handled; // NON blocca il BACK
		}
		return true;
	}

	private void CloseMe() {
		finish();
	}

}

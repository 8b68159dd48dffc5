package eu.fenrelix.ds.arlib.baseclasses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.maps.MapActivity;

import eu.fenrelix.arlib.baseclasses.globals.Globals;
import eu.fenrelix.arlib.beans.DisplayInfosBean;
import eu.fenrelix.arlib.utils.MathUtils;
import eu.fenrelix.ds.arlib.R;
import eu.fenrelix.ds.arlib.SoftwareVersion.SoftwareVersion;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;
import eu.fenrelix.ds.arlib.db.DBClass;
import eu.fenrelix.ds.arlib.utils.ConstantsUtils;
import eu.fenrelix.ds.arlib.utils.DBUtils;
import eu.fenrelix.ds.arlib.utils.LayoutUtils;
import eu.fenrelix.ds.arlib.utils.MyLog;

import java.util.ArrayList;
import java.util.Hashtable;

public class CustomMapActivity extends MapActivity {

	public Window m_window = null;

	private CustomMapActivity	activity;
	/**
	 * Codes accepted by SetRadianCorrector.
	 */
	public static final int ORIENTATION_PORTRAIT_BUTTONS_DOWN 	= 0;
	public static final int ORIENTATION_LANDSCAPE_BUTTONS_DX  	= 1;
	public static final int ORIENTATION_PORTRAIT_BUTTONS_UP 	= 2;
	public static final int ORIENTATION_LANDSCAPE_BUTTONS_SX 	= 3;
	public String m_ApplicationTitle;
	public Context m_context;
	public Bundle m_parametriPassati;
	public DBClass m_db;
	public ArrayList<Hashtable<String,String>> m_arrDati;
	AlertDialog m_alert;
	AlertDialog.Builder m_builder;
	Dialog m_dial;
	public String m_CurrentActivity = "";
	int m_currentDialogcode;
	public boolean m_onEmulator = false;
	/**
	 * ARGB, opaque green.
	 */
	public final int m_customButtonColor = Color.GREEN;
	public float m_radianCorrector = 0;
	public LayoutUtils m_lu;
	public MathUtils m_mathUtils;
	public DisplayInfosBean m_display;
	public int m_defaultDisplayOrientation = -1;
	public ProgressDialog m_ProgressDialog = null;
	private String simpleProgressTitle;
	public static ProgressDialog m_StaticProgressDialog = null;

	/**
	 * resume dell'attivity
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * restituisce la lingua specificata nel database (it, en, ...)
	 * @return la lingua
	 */
	public String getLangCode(DBClass db) {
		// Only the first row of Configuration is read, so the table needs at least one row.
		Hashtable<String, String> hash = db.ExecuteQuery("select langcode from Configuration").get(0);
		return hash.get("langcode");
	}

	/**
	 * Required by MapActivity; false reports that no route is drawn.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * restituisce se il telefono e attualmente connesso in reate
	 * @return
	 */
	public boolean isOnline() {
		boolean ret = false;
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and then the result stays
		// false.
		if (cm.getActiveNetworkInfo() != null) {
			ret = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		}
		return ret;
	}

	/**
	 * sets the correct value of radian corrector, used to find item on map
	 * @param _displayOrientation
	 */
	public void SetRadianCorrector(int _displayOrientation) {
		int _degreeCorrector = 0;
		switch (_displayOrientation) {
		case ORIENTATION_PORTRAIT_BUTTONS_DOWN:
			_degreeCorrector =  180;
			break;
		case ORIENTATION_LANDSCAPE_BUTTONS_DX:
			_degreeCorrector = 90;
			break;
		case ORIENTATION_PORTRAIT_BUTTONS_UP:
			_degreeCorrector = 0;
			break;
		case ORIENTATION_LANDSCAPE_BUTTONS_SX:
			_degreeCorrector = 270;
			break;

		}
		// Degrees become radians, e.g. BUTTONS_DOWN gives 180° = π ≈ 3.1416, BUTTONS_DX gives
		// 90° ≈ 1.5708 and BUTTONS_SX 270° ≈ 4.7124. Codes outside 0–3 leave 0.
		m_radianCorrector = (float)Math.toRadians(_degreeCorrector);
	}

	/**
	 * On create, init variables, ...
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		setTheme(android.R.style.Theme_Light);

		m_ApplicationTitle = getResources().getString(R.string.MAIN_TITLE);
		m_parametriPassati = this.getIntent().getExtras();
		m_context = this.getApplicationContext();
		m_db = (new DBClass(m_context));

		// ricarica le variabili costanti
		ConstantsUtils constUtils = new ConstantsUtils();
		constUtils.ricaricaStaticConstants(m_db);

		// The emulator is detected only by these product names.
		m_onEmulator = Build.PRODUCT.equals("google_sdk") || Build.PRODUCT.equals("sdk");

		// getRotation returns a Surface.ROTATION_* value, 0 to 3.
		m_defaultDisplayOrientation = getWindowManager().getDefaultDisplay().getRotation();
		m_lu = new LayoutUtils(m_defaultDisplayOrientation);

		DisplayInfosBean disInfo = new DisplayInfosBean();
		disInfo.setCurrentOrientation(Configuration.ORIENTATION_PORTRAIT);
		Globals.setScreenWidth(((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
		Globals.setScreenHeight(((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight());
		disInfo.setCurrentWidth(Globals.getScreenWidth());
		disInfo.setCurrentHeight(Globals.getScreenHeight());
		// Widths up to and including 1024 px get the small label; 1280 px gets font size 20 and
		// the 2x background.
		if (disInfo.getCurrentWidth() <= 1024) {
			Globals.setPOILabelFontSize(15);
			Globals.setPOILabelBackgroundImageId(R.drawable.poi_overlay_bg);
		} else {
			Globals.setPOILabelFontSize(20);
			Globals.setPOILabelBackgroundImageId(R.drawable.poi_overlay_bg_2x);
		}
		m_mathUtils = new MathUtils(disInfo);
		// super.onCreate runs last so the theme, database, constants and screen metrics are ready
		// first; setTheme only takes effect if it is called before any view is inflated.
		super.onCreate(savedInstanceState);
	}

	/**
	 * shows a simple progress dialog without buttons
	 * @param _title
	 */
	public void ShowSimpleProgressDialog(String _title) {
		// The runnable reads these fields when it runs, not when it is posted, so a later call
		// made before it runs changes the title it shows.
		simpleProgressTitle = _title;
		activity=this;
		try {
			if (m_window != null) {
				// The screen stays on while the progress dialog shows, and
				// CloseSimpleProgressDialog clears the flag. Nothing happens until m_window is
				// set.
				m_window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		runOnUiThread(new Runnable() {
			public void run() {
				// a dialog still shown by an earlier call is closed, else it would stay forever
				if (m_ProgressDialog != null) m_ProgressDialog.dismiss();
				m_ProgressDialog=ProgressDialog.show(activity,"", simpleProgressTitle, true);
				m_ProgressDialog.show();
			}
		});

	}

	/**
	 * closes thr current simple progress dialog (if any is showed)
	 */
	public void CloseSimpleProgressDialog() {
		// From a background thread, runOnUiThread posts in order, so a close queued after a show
		// runs after it and finds the dialog set.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (m_window != null) {
						m_window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}

				try {
					if (m_ProgressDialog != null) {
						m_ProgressDialog.dismiss();
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				finally {
					// The fields are reset even if dismiss throws, so the next show starts clean.
					m_ProgressDialog = null;
					activity=null;
				} 
			}
		});
	}

	/**
	 * shows the simple progress dialog, static function
	 * @param _ctx
	 */
	public static void StaticShowSimpleProgressDialog(Context _ctx, String _msg) {
		try {
			// One static dialog is shared by every activity. If show fails, the field stays null
			// and the static close does nothing.
			m_StaticProgressDialog = ProgressDialog.show(_ctx,"", _msg, true);
		}
		catch (Exception ex) {
			m_StaticProgressDialog = null;
			ex.printStackTrace();
		}
	}

	/**
	 * closes the simple progress dialog, static method
	 * @param _ctx
	 */
	public static void StaticCloseSimpleProgressDialog(Context _ctx) {
		try {
			if (m_StaticProgressDialog != null) {
				m_StaticProgressDialog.dismiss();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// The field is cleared even when dismiss throws.
		m_StaticProgressDialog = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		// Every touch action falls through to the default branch and goes to the superclass.
		switch (action) {

		default:
			return super.onTouchEvent(event);
		}
	}

	/**
	 * sets the title of the window
	 * @param _titolo
	 */
	public void TitoloApp(String _titolo) {
		m_CurrentActivity = _titolo;
		// _titolo is kept only as the log prefix; the window title is always the app title plus
		// the version.
		String title = m_ApplicationTitle + " v" + SoftwareVersion.getVersion();
		setTitle(title);
	}

	/**
	 * applies or removes a color filter on the button background
	 * @param _btn
	 * @param _highlight
	 * @param _color
	 */
	public void HighLight(Button _btn, boolean _highlight, int _color) {
		Drawable d = _btn.getBackground();
		if (_highlight) {		    
			// MULTIPLY tints the existing background pixels with _color rather than replacing
			// them.
			PorterDuffColorFilter filter = new PorterDuffColorFilter(_color, PorterDuff.Mode.MULTIPLY);
			d.setColorFilter(filter);
		}
		else {
			_btn.invalidateDrawable(d);
			d.clearColorFilter();
		}
	}

	/**
	 * shows a toast
	 * @param _text
	 */
	public void MessageToast(String _text) {
		WriteLog(_text);
		Toast.makeText(m_context, _text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * shows a toast during a longer time
	 * @param _text
	 */
	public void MessageToastLong(String _text) {
		WriteLog(_text);
		Toast.makeText(m_context, _text, Toast.LENGTH_LONG).show();
	}

	/**
	 * shorter function for findviewbyid
	 * @param _id
	 * @return the view
	 */
	public View fV(int _id) {
		return findViewById(_id);
	}

	/**
	 * prints a debug log message
	 * @param _text
	 */
	public void WriteDebugLog(String _text) {
		MyLog.d(m_CurrentActivity + " - " + _text);
	}

	/**
	 * prints a log message
	 * @param _text
	 */
	public void WriteLog(String _text) {
		MyLog.d(m_CurrentActivity + " - " + _text);
	}

	/**
	 * called when the OK button of a dialog is pressed (empty by default)
	 * @param _dialogCode
	 */
	public void DialogPressedButtonOk(int _dialogCode) {
	}
	/**
	 * called when the cancel button of a dialog is pressed (empty by default)
	 * @param _dialogCode
	 */
	public void DialogPressedButtonCancel(int _dialogCode) {
	}

	/**
	 * called when the first option of a 3 buttons dialog is pressed (empty by default)
	 * @param _dialogCode
	 */
	public void DialogPressedButtonOptionOne(int _dialogCode) {
	}

	/**
	 * called when the second option of a 3 buttons dialog is pressed (empty by default)
	 * @param _dialogCode
	 */
	public void DialogPressedButtonOptionTwo(int _dialogCode) {
	}

	/**
	 * shows a dialog with 2 buttons
	 * @param _dialogCode
	 * @param _dialogMessage
	 * @param _textOk
	 * @param _textCancel
	 */
	public void ShowTwoButtonsDialog(String _dialogMessage, String _textOk, String _textCancel, int _dialogCode) {
		try {
			// All dialogs share this one field, and the click listeners read it at click time. If
			// a second dialog opens before the first is answered, the first dialog's button
			// reports the second dialog's code.
			m_currentDialogcode = _dialogCode;
			m_builder = new AlertDialog.Builder(this);

			// Not cancelable, so Back cannot close the dialog, and every close goes through one of
			// the callbacks.
			m_builder.setMessage(_dialogMessage)
			.setCancelable(false)
			.setPositiveButton(_textOk, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						dialog.dismiss();
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
					DialogPressedButtonOk(m_currentDialogcode);
				}
			})
			.setNegativeButton(_textCancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						dialog.dismiss();
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
					DialogPressedButtonCancel(m_currentDialogcode);
				}
			})		;
			m_alert = m_builder.create();
			m_alert.show();
			LayoutUtils uti = new LayoutUtils();
			// The font is applied after show(), because the dialog's content views exist only once
			// it is shown. Any failure here, such as a missing asset, is caught and the dialog
			// stays up with the default font.
			uti.setFont((ViewGroup) m_alert.findViewById(android.R.id.content), Typeface.createFromAsset(getAssets(), LibProjectConstants.CUSTOM_FONT));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * shows a dialog with only one button (OK)
	 * @param _dialogMessage
	 * @param _btnText
	 * @param _dialogCode
	 */
	public void ShowOneButtonDialog(String _dialogMessage, String _btnText, int _dialogCode) {
		try {
			m_currentDialogcode = _dialogCode;
			m_builder = new AlertDialog.Builder(this);

			m_builder.setMessage(_dialogMessage)
			.setCancelable(false)
			.setPositiveButton(_btnText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						dialog.dismiss();
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
					DialogPressedButtonOk(m_currentDialogcode);
				}
			})		;
			m_alert = m_builder.create();
			m_alert.show();
			LayoutUtils uti = new LayoutUtils();
			uti.setFont((ViewGroup) m_alert.findViewById(android.R.id.content), Typeface.createFromAsset(getAssets(), LibProjectConstants.CUSTOM_FONT));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * shows a dialog with 3 buttons
	 * @param _dialogMessage
	 * @param _btnCancelText
	 * @param _btnOption1Text
	 * @param _btnOption2Text
	 * @param _dialogCode
	 */
	public void ShowThreeButtonsDialog(String _dialogMessage, String _btnCancelText, String _btnOption1Text, String _btnOption2Text, int _dialogCode) {
		try {
			m_currentDialogcode = _dialogCode;
			m_builder = new AlertDialog.Builder(this);

			m_builder.setMessage(_dialogMessage)
			.setCancelable(false)
			.setNegativeButton(_btnCancelText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						dialog.dismiss();
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
					DialogPressedButtonCancel(m_currentDialogcode);
				}
			})
			.setPositiveButton(_btnOption1Text, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						dialog.dismiss();
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
					DialogPressedButtonOptionOne(m_currentDialogcode);
				}
			})
			.setNeutralButton(_btnOption2Text, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						dialog.dismiss();
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
					DialogPressedButtonOptionTwo(m_currentDialogcode);
				}
			})		;
			m_alert = m_builder.create();
			m_alert.show();
			LayoutUtils uti = new LayoutUtils();
			uti.setFont((ViewGroup) m_alert.findViewById(android.R.id.content), Typeface.createFromAsset(getAssets(), LibProjectConstants.CUSTOM_FONT));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * vibrazione breve
	 */
	public void VibrazioneBreve() {
		Vibrator vibrate = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		// Duration in milliseconds.
		vibrate.vibrate(80);
	}

	/**
	 * These read from m_arrDati, which this class never fills; subclasses must load it first.
	 */
	public String getFirstValue(String _column) {
		return DBUtils.getFirstValue(m_arrDati, _column);
	}

	public String getValue(int _idx, String _column) {
		return DBUtils.getValue(m_arrDati, _idx, _column);
	}

	public String getNumericFirstValue(String _column, boolean _wantZero) {
		return DBUtils.getNumericFirstValue(m_arrDati, _column, _wantZero);
	}

	public Context getActivityContext(){
		return this;
	}

	/**
	 * This inner class is not static, so each instance holds a reference to its activity.
	 */
	public class ViewHolder {
		View view;

		public ViewHolder(View _v) {
			view = _v;
		}
		public View getView() {
			return view;
		}
	}
}

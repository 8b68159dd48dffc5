/*
 * A base Activity that other screens extend: onCreate sets the theme, reads the title, the intent
 * extras and the application context, opens DBClass, reloads static constants from it, works out
 * the device's natural orientation and fills Globals with screen size and POI label settings
 * before building LayoutUtils and MathUtils. The rest are helpers that rely on that state: waiting
 * dialogs (one per instance plus one static), toasts and dialogs in the custom font, and dialogs
 * keyed by an integer code whose button presses are routed to overridable hooks. Shared mutable
 * state is m_ProgressDialog with activity, and m_hashDialogsHolder for keyed dialogs. Helpers that
 * touch m_db, m_context or m_arrDati need onCreate to have run first.
 */
package eu.fenrelix.ds.arlib.baseclasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Subclasses react to keyed dialogs by overriding DialogPressedButtonOk, DialogPressedButtonCancel
 * and DialogPressedButtonNeutral, which do nothing here.
 */
public class CustomActivity extends Activity{

	/**
	 * Read from R.string.MAIN_TITLE in onCreate; TitoloApp uses it as the start of the window
	 * title.
	 */
	public String m_ApplicationTitle;

	/**
	 * Set by TitoloApp and put before every WriteLog and WriteDebugLog line; until then log lines
	 * start with " - ".
	 */
	public String m_CurrentActivity = "";

	/**
	 * Rows as column-to-value maps; nothing here fills it, so a subclass must assign it before
	 * calling getFirstValue, getValue or getNumericFirstValue.
	 */
	public ArrayList<Hashtable<String,String>> m_arrDati; 
	public DisplayInfosBean m_display;

	/**
	 * True only when Build.PRODUCT is exactly "google_sdk" or "sdk", set in onCreate.
	 */
	public boolean m_onEmulator				= false;
	
	/**
	 * Holds the application context, not the activity, so toasts made with it carry no activity
	 * theme.
	 */
	public Context m_context					;
	/**
	 * Extras of the launching intent, null when the intent carried none.
	 */
	public Bundle m_parametriPassati			;
	/**
	 * Created in onCreate; getLangCode writes its new Configuration row through this field,
	 * whatever database is passed in.
	 */
	public DBClass m_db							;

	/**
	 * Built in onCreate from the natural orientation that getDeviceDefaultOrientation returns.
	 */
	public LayoutUtils	m_lu					;

	/**
	 * Built from the DisplayInfosBean that onCreate fills with the screen size.
	 */
	public MathUtils	m_mathUtils				;

	// Colore dei bottoni custom dell'app, default e' verde
	public final int m_customButtonColor				= Color.GREEN;

	// orientamento di default del device
	public int m_defaultDisplayOrientation			= -1;


	public static final int ORIENTATION_PORTRAIT_BUTTONS_DOWN	= 0;
	public static final int ORIENTATION_LANDSCAPE_BUTTONS_DX	= 1;
	public static final int ORIENTATION_PORTRAIT_BUTTONS_UP	= 2;
	public static final int ORIENTATION_LANDSCAPE_BUTTONS_SX	= 3;


	/**
	 * Needs onCreate to have run, since the insert on a missing row uses m_db. A row whose
	 * langcode column is empty returns that value as stored.
	 */
	public String getLangCode(DBClass db){

		String sql = "select langcode from Configuration";
		ArrayList<Hashtable<String,String>> arr = db.ExecuteQuery(sql);
		String lang;
		// Only the first Configuration row is read. With no row, the two-letter language of the
		// system locale, such as "it", is returned and stored in a new row.
		if(arr.size()>0){
			lang = arr.get(0).get("langcode");
		}else{
			// add the langcode if one doesn't exist
			// Extract the 2 digit language
			Locale systemLocale = getBaseContext().getResources().getConfiguration().locale;
			lang = systemLocale.getLanguage();
			m_db.getDatabase().execSQL("insert into Configuration (langCode) values (?)", new Object[] { lang });
		}
		return lang;

	}
	
	/**
	 * Apre un URL in un broser
	 * @param _url
	 */
	public void openUrl(String _url){
		// The system picks the app that handles the URI; startActivity throws
		// ActivityNotFoundException when no app can view it.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(_url));
		startActivity(i);
	}

	/**
	 * Torna il file delle attivita'
	 * @param _context
	 * @return
	 */
	public static InputStream getInputStreamAssetsActivityPOIs(Context _context){
		// Returns null when the asset can't be opened, after printing the stack trace; the caller
		// must check for null and close the stream.
		InputStream is = null;
		try {
			is = _context.getAssets().open("summer_data.json");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * Torna il file dei POIS
	 * @param _context
	 * @return
	 */
	public static InputStream getInputStreamAssetsPOIs(Context _context){
		// Same contract as the activity-file reader: null on failure, and the caller closes the
		// stream.
		InputStream is = null;
		try {
			is = _context.getAssets().open("all_pois.xml");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Infers the natural orientation from the current rotation and configuration. A tablet
	 * reporting ROTATION_0 while in landscape gives ORIENTATION_LANDSCAPE. A phone turned sideways
	 * reports ROTATION_90 with landscape, which matches neither test and gives
	 * ORIENTATION_PORTRAIT. Any other orientation value, such as undefined, also falls back to
	 * portrait.
	 */
	public int getDeviceDefaultOrientation() {

		WindowManager lWindowManager = (WindowManager)
		getSystemService(Context.WINDOW_SERVICE);
		int lDeviceDefaultOrientation;
		Configuration cfg = getResources().getConfiguration();
		int lRotation = lWindowManager.getDefaultDisplay().getRotation();

		// il device e' "naturalmente" landscape se a rotazione 0/180 e' landscape o a 90/270 e' portrait
		if (((lRotation == Surface.ROTATION_0 || lRotation == Surface.ROTATION_180)
				&& cfg.orientation == Configuration.ORIENTATION_LANDSCAPE)
				|| ((lRotation == Surface.ROTATION_90 || lRotation == Surface.ROTATION_270)
				&& cfg.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			lDeviceDefaultOrientation = Configuration.ORIENTATION_LANDSCAPE; // 2
		}
		else{
			lDeviceDefaultOrientation = Configuration.ORIENTATION_PORTRAIT; // 1
		}

		return lDeviceDefaultOrientation;

	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		// The theme is set before super.onCreate and before any view exists, because a theme set
		// later would not apply to views already inflated.
		setTheme(android.R.style.Theme_Light);
		m_ApplicationTitle = getResources().getString(R.string.MAIN_TITLE);
		m_parametriPassati = this.getIntent().getExtras();
		m_context = this.getApplicationContext();

		m_db = new DBClass(m_context);
		ConstantsUtils constUtils = new ConstantsUtils();
		// Static constants are reloaded from the database before anything else in this method or
		// any subclass can read them.
		constUtils.ricaricaStaticConstants(m_db);

		m_onEmulator						 = (Build.PRODUCT.equals("google_sdk") || Build.PRODUCT.equals("sdk")) ? true : false;

		m_defaultDisplayOrientation = getDeviceDefaultOrientation();
		m_lu = new LayoutUtils(m_defaultDisplayOrientation);

		// mock display setting
		DisplayInfosBean disInfo = new DisplayInfosBean();
		// The bean's orientation is always portrait here, whatever the real orientation is; only
		// width and height come from the display.
		disInfo.setCurrentOrientation(Configuration.ORIENTATION_PORTRAIT);
		
		// The default display's size in pixels at the current rotation, so a device started in
		// landscape stores its long side as width.
		Globals.setScreenWidth(((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth());
		Globals.setScreenHeight(((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight());
		
		disInfo.setCurrentWidth(Globals.getScreenWidth());
		disInfo.setCurrentHeight(Globals.getScreenHeight());
			
		// The label style is chosen by width: an 800-pixel-wide screen gets font size 15 and
		// poi_overlay_bg, and a 1440-pixel-wide screen gets size 20 and poi_overlay_bg_2x.
		if (disInfo.getCurrentWidth() <= 1024){
			Globals.setPOILabelFontSize(15);
			Globals.setPOILabelBackgroundImageId(R.drawable.poi_overlay_bg);
		} else {
			Globals.setPOILabelFontSize(20);
			Globals.setPOILabelBackgroundImageId(R.drawable.poi_overlay_bg_2x);
		}


		m_mathUtils = new MathUtils(disInfo);
		// super.onCreate runs last, after every field above is set.
		super.onCreate(savedInstanceState);
	}


	// ----------------------------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	public static ProgressDialog m_StaticProgressDialog = null;

	/**
	 * Instance waiting dialog, created and dismissed only inside runOnUiThread blocks.
	 */
	public ProgressDialog m_ProgressDialog = null;
	/**
	 * Holds this activity while a waiting dialog is requested, and is cleared again when it
	 * closes.
	 */
	private CustomActivity activity;
	/**
	 * Never assigned here; while it stays null the keep-screen-on flag is neither added nor
	 * cleared.
	 */
	public Window m_window = null;

	/**
	 * Read later by the posted runnable, so a second call before that runnable runs changes the
	 * text shown.
	 */
	private String simpleProgressTitle;

	// mostra un progress dialog di attesa
	public void ShowSimpleProgressDialog(){
		// Uses the localized "please wait" resource as the message.
		String msg = getString(R.string.dialog_attendere_prego);
		ShowSimpleProgressDialog(msg);
	}

	/**
	 * The screen flag is set on the calling thread, while the dialog is built on the UI thread,
	 * which runs the block at once when already on it and posts it otherwise.
	 */
	public void ShowSimpleProgressDialog(String _title){
		// mostra il dialog di attesa
		simpleProgressTitle = _title;
		activity = this;
		try{ if(m_window!=null) m_window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); } catch(Exception ex){
			ex.printStackTrace();
		}


		runOnUiThread(new Runnable() {
			public void run() {
				try
				{
					// a dialog still shown by an earlier call is closed, else it would stay forever
					if (m_ProgressDialog != null) m_ProgressDialog.dismiss();
					m_ProgressDialog = ProgressDialog.show(activity, "", simpleProgressTitle, true);
					m_ProgressDialog.show();
					LayoutUtils uti = new LayoutUtils();
					// The custom font is applied to every view in the dialog's decor view.
					uti.setFont((ViewGroup)m_ProgressDialog.getWindow().getDecorView(), Typeface.createFromAsset(getAssets(), LibProjectConstants.CUSTOM_FONT)); 
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Can be called when no dialog is shown; the finally block clears both references even if
	 * dismiss throws.
	 */
	public void CloseSimpleProgressDialog(){

		runOnUiThread(new Runnable() {
			public void run() {


				try{ if(m_window!=null) m_window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); } catch(Exception ex){
					ex.printStackTrace();
				}       

				// chiude il dialog
				try{
					if(m_ProgressDialog!= null)
						m_ProgressDialog.dismiss();
				}catch(Exception ex){ex.printStackTrace();}
				finally{
					m_ProgressDialog = null;
					activity = null;
				}


			}
		});
	}
	
	
	/**
	 * There is no runOnUiThread here, so the caller must be on the UI thread. The field is static
	 * and shared by every activity, and it is left null when showing fails.
	 */
	public static void StaticShowSimpleProgressDialog(Context _ctx, String _msg){
		// mostra il dialog di attesa
		try
		{
			m_StaticProgressDialog = ProgressDialog.show(_ctx, "", _msg, true);
			LayoutUtils uti = new LayoutUtils();
			uti.setFont((ViewGroup)m_StaticProgressDialog.getWindow().getDecorView(), Typeface.createFromAsset(_ctx.getAssets(), LibProjectConstants.CUSTOM_FONT)); 
		}
		catch (Exception ex) 
		{
			m_StaticProgressDialog = null;
			ex.printStackTrace();
		}
	}

	/**
	 * Dismisses whatever the static field holds and always leaves it null; calling it twice is
	 * harmless.
	 */
	public static void StaticCloseSimpleProgressDialog(Context _ctx){
		// chiude il dialog
		try{if(m_StaticProgressDialog!= null) m_StaticProgressDialog.dismiss();
		}catch(Exception ex){ex.printStackTrace();}
		m_StaticProgressDialog = null;
	}

	// Imposta il titolo dell'applicazione
	public void TitoloApp(String _titolo){

		// imposta il titolo della finestra di menu'
		m_CurrentActivity = _titolo;
		// Only the fixed application title and the version reach the window title; the _titolo
		// argument just sets the log prefix.
		String title = m_ApplicationTitle + " v" + SoftwareVersion.getVersion();
		this.setTitle( title );

	}

	// evidenzia il button premuto
	public void HighLight(Button _btn, boolean _highlight, int _color) {
		// MULTIPLY scales each channel of the background by the colour: with Color.GREEN, red and
		// blue fall to zero and only green stays. Unhighlighting clears the filter from the same
		// drawable.
		Drawable d = _btn.getBackground();
		if (_highlight) {
			PorterDuffColorFilter filter = new PorterDuffColorFilter(_color, PorterDuff.Mode.MULTIPLY);
			d.setColorFilter(filter);

		} else {
			_btn.invalidateDrawable(d);
			d.clearColorFilter();
		}

	}

	// propriet‡ fornite dalla classe
	public void MessageToast(String _text) {
		// The text is logged before the toast is built with the application context.
		WriteLog(_text);
		Toast toast = Toast.makeText(m_context, _text, Toast.LENGTH_SHORT);
		LayoutUtils uti = new LayoutUtils();
		uti.setFont((ViewGroup)toast.getView(), Typeface.createFromAsset(getAssets(), LibProjectConstants.CUSTOM_FONT)); 
		toast.show();
	}

	/**
	 * Shows a toast message with a long duration
	 * @param _text
	 */
	public void MessageToastLong(String _text) {
		WriteLog(_text);
		Toast toast = Toast.makeText(m_context, _text, Toast.LENGTH_LONG);
		LayoutUtils uti = new LayoutUtils();
		uti.setFont((ViewGroup)toast.getView(), Typeface.createFromAsset(getAssets(), LibProjectConstants.CUSTOM_FONT)); 
		toast.show();
	}

	/**
	 * A short alias for findViewById; it returns null when the id is not in the current layout.
	 */
	public View fV(int _id) {
		return findViewById(_id);

	}

	// per semplificare i text view
	public class ViewHolder {
		/**
		 * An inner, non-static class, so each holder also keeps a reference to its activity.
		 */
		View view;

		public ViewHolder(View _v) {
			view = _v;
		}

		public View getView() {

			return view;
		}
	}

	/**
	 * Writes the same output as WriteLog; both go through MyLog.d with the screen-name prefix.
	 */
	public void WriteDebugLog(String _text) {
		MyLog.d(m_CurrentActivity + " - " + _text);
	}


	public void WriteLog(String _text) {
		MyLog.d(m_CurrentActivity + " - " + _text);
	}

	/**
	 * False when there is no active network; a network still connecting counts as online.
	 */
	public boolean isOnline() {
		boolean ret = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm.getActiveNetworkInfo() != null)
			ret = cm.getActiveNetworkInfo().isConnectedOrConnecting();

		return ret;

	}
	


	// ----- DIALOG MANAGEMENT --------------------------------------------------
	/**
	 * Indicates when Positive Button is pressed on a specific Dialog
	 * does nothing by default, so extend this in subclasses
	 * @param _dialogCode
	 */
	public void DialogPressedButtonOk(int _dialogCode){}

	/**
	 * Indicates when Cancel Button is pressed on a specific Dialog
	 * does nothing by default, so extend this in subclasses
	 * @param _dialogCode
	 */
	public void DialogPressedButtonCancel(int _dialogCode){}

	/**
	 * Indicates when Neutral Button is pressed on a specific Dialog
	 * does nothing by default, so extend this in subclasses
	 * @param _dialogCode
	 */
	public void DialogPressedButtonNeutral(int _dialogCode){}

	/**
	 * Keys are the decimal text of the dialog code, such as 7 becoming "7";
	 * dispatchDialogButtonAction parses them back with Integer.parseInt.
	 */
	Hashtable<String,AlertDialog> m_hashDialogsHolder = new Hashtable<String,AlertDialog>();

	/**
	 * Shows a simple two buttons custom dialog with specified values
	 * @param _dialogMessage
	 * @param _textOk
	 * @param _textCancel
	 * @param _dialogCode
	 */
	public void ShowTwoButtonsDialog(String _dialogMessage, String _textOk, String _textCancel, int _dialogCode){
		try
		{
			// Buttons get null listeners here and their own click listeners after show, so a tap
			// does not close the dialog by itself; dispatchDialogButtonAction does the closing.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(_dialogMessage)
				.setCancelable(false)
				.setPositiveButton(_textOk, null)
				.setNegativeButton(_textCancel, null);

			AlertDialog alertDialog = alertDialogBuilder.create();
			// show must come before getButton, which returns null until the dialog has been shown.
			alertDialog.show();
			LayoutUtils uti = new LayoutUtils();
			uti.setFont((ViewGroup)alertDialog.findViewById(android.R.id.content), Typeface.createFromAsset(getAssets(), LibProjectConstants.CUSTOM_FONT)); 

			// Only one dialog is held per code. Showing another dialog with the same code replaces
			// the stored entry and closes its dialog, whose buttons would act on the new one.
			AlertDialog previous = m_hashDialogsHolder.put(""+_dialogCode, alertDialog);
			if (previous != null) previous.dismiss();

			Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			// The tag holds the Integer code, so ""+v.getTag() rebuilds the same key used in the
			// map.
			btnPositive.setTag(_dialogCode);
			btnPositive.setOnClickListener(new View.OnClickListener() {
				public void onClick( View v ) {
					dispatchDialogButtonAction(""+v.getTag(), AlertDialog.BUTTON_POSITIVE  );
				}
			});

			Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			btnNegative.setTag(_dialogCode);
			btnNegative.setOnClickListener(new View.OnClickListener() {
				public void onClick( View v ) {
					dispatchDialogButtonAction( ""+v.getTag() , DialogInterface.BUTTON_NEGATIVE );
				}
			});

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Shows a simple one buttons custom dialog with specified values
	 * @param _dialogMessage
	 * @param _btnText
	 * @param _dialogCode
	 */
	public void ShowOneButtonDialog(String _dialogMessage, String _btnText, int _dialogCode){
		try
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(_dialogMessage)
				.setCancelable(false)
				.setPositiveButton(_btnText, null);

			// Same flow as the two-button dialog, with a single positive button routed to
			// DialogPressedButtonOk.
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			LayoutUtils uti = new LayoutUtils();
			uti.setFont((ViewGroup)alertDialog.findViewById(android.R.id.content), Typeface.createFromAsset(getAssets(), LibProjectConstants.CUSTOM_FONT)); 

			AlertDialog previous = m_hashDialogsHolder.put(""+_dialogCode, alertDialog);
			if (previous != null) previous.dismiss();

			Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			btn.setTag(_dialogCode);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick( View v ) {
					dispatchDialogButtonAction(""+v.getTag(), AlertDialog.BUTTON_POSITIVE  );
				}
			});

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Shows a simple three buttons custom dialog with specified values
	 * @param _dialogMessage
	 * @param _btnCancelText
	 * @param _btnOption1Text
	 * @param _btnOption2Text
	 * @param _dialogCode
	 */
	public void ShowThreeButtonsDialog(String _dialogMessage, String _btnCancelText, String _btnOption1Text, String _btnOption2Text, int _dialogCode){
		try
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(_dialogMessage)
				.setCancelable(false)
				.setNegativeButton(_btnCancelText, null)
				.setPositiveButton(_btnOption1Text, null)
				.setNeutralButton(_btnOption2Text, null);

			// The cancel text goes on the negative button, the first option on positive and the
			// second on neutral, which are routed to the Cancel, Ok and Neutral hooks.
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			LayoutUtils uti = new LayoutUtils();
			uti.setFont((ViewGroup)alertDialog.findViewById(android.R.id.content), Typeface.createFromAsset(getAssets(), LibProjectConstants.CUSTOM_FONT)); 

			AlertDialog previous = m_hashDialogsHolder.put(""+_dialogCode, alertDialog);
			if (previous != null) previous.dismiss();

			Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			btnNegative.setTag(_dialogCode);
			btnNegative.setOnClickListener(new View.OnClickListener() {
				public void onClick( View v ) {
					dispatchDialogButtonAction( ""+v.getTag() , DialogInterface.BUTTON_NEGATIVE  );
				}
			});

			Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			btnPositive.setTag(_dialogCode);
			btnPositive.setOnClickListener(new View.OnClickListener() {
				public void onClick( View v ) {
					dispatchDialogButtonAction( ""+v.getTag() , DialogInterface.BUTTON_POSITIVE  );
				}
			});

			Button btnNeutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
			btnNeutral.setTag(_dialogCode);
			btnNeutral.setOnClickListener(new View.OnClickListener() {
				public void onClick( View v ) {
					dispatchDialogButtonAction( ""+v.getTag() , DialogInterface.BUTTON_NEUTRAL  );
				}
			});


		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * A code with no entry is ignored, so a second tap after the dialog was handled does nothing.
	 * The entry is removed before the hook runs, so a hook can show a new dialog under the same
	 * code without it being dismissed. For example, a positive tap on code 7 closes the dialog,
	 * removes "7" and calls DialogPressedButtonOk(7).
	 */
	private void dispatchDialogButtonAction(String _dialogCode, int _buttonCode)
	{
		AlertDialog dialog = m_hashDialogsHolder.get( _dialogCode );
		if(dialog != null)
		{
			try { dialog.dismiss();
			} catch (Exception ex) { ex.printStackTrace(); }

			m_hashDialogsHolder.remove(_dialogCode);

			switch(_buttonCode)
			{
				case AlertDialog.BUTTON_POSITIVE:
					DialogPressedButtonOk(Integer.parseInt(_dialogCode));
					break;
				case AlertDialog.BUTTON_NEGATIVE:
					DialogPressedButtonCancel(Integer.parseInt(_dialogCode));
					break;
				case AlertDialog.BUTTON_NEUTRAL:
					DialogPressedButtonNeutral(Integer.parseInt(_dialogCode));
					break;
			}
		}
	}
	// ----- DIALOG MANAGEMENT --------------------------------------------------

	public void VibrazioneBreve(){
		// Needs the VIBRATE permission, and the system service must exist for the cast to give a
		// usable object.
		Vibrator vb = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Vibra per 80 milliseconds
		vb.vibrate(80L);
	}



	/**
	 * These three delegate to DBUtils over m_arrDati.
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

	/**
	 * Returns the application context, the same object onCreate stores in m_context, not this
	 * activity.
	 */
	public Context getActivityContext(){
		
		return this.getApplicationContext();
	
	}
	
}

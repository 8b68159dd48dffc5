/*
 * Shows a changelog dialog once per app version and records, in private shared preferences, that
 * the user closed it for that version. The text comes from a text asset and is rendered as HTML.
 * `show` stores the version in a static field, and `accept` later reads that field to build the
 * preference key, so `accept` always uses the version from the most recent `show` call. The host
 * activity hears back only through optional interfaces it may implement. The agreed-to callback
 * fires on close, on cancel or when the dialog was already closed; the download button fires its
 * own callback and then finishes the activity.
 */
package eu.fenrelix.ds.arlib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Html;
import android.view.ViewGroup;

import eu.fenrelix.ds.arlib.R;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class ChangeLog {
	public static final String TAGVERSION="<VERSION>";
	public static final String CHANGELOG="changelog.txt";
	public static final String PREFERENCES_CHANGELOG="changelog";
	/**
	 * `<VERSION>` is replaced by the version string, so "2.1" gives "changelog2.1.closed" and each
	 * version is closed separately.
	 */
	public static final String PREFERENCE_CHANGELOG_CLOSED="changelog<VERSION>.closed";   
	/**
	 * Written by `show` and read by `accept` when the positive button is pressed.
	 */
	private static String m_curVersion; 
	public interface OnChangelogAgreedTo {
		    void onChangelogAgreedTo();
	}
	public interface OnDownloadSuperSummer{
		void onDownloadSuperSummer();
	}
	
	/**
	 * Returns true when this version was already closed, calling the agreed-to callback at once.
	 * Returns false when the dialog is shown, and the callback then comes later from a button or
	 * cancel. `_curVersion` must not be null, because `String.replace` throws on a null
	 * replacement.
	 */
	public static boolean show(final Activity activity, String _curVersion) {	   
		m_curVersion=_curVersion;
	    final SharedPreferences preferences = activity.getSharedPreferences(
	    		PREFERENCES_CHANGELOG, 
	            Context.MODE_PRIVATE);
	    if (!preferences.getBoolean(PREFERENCE_CHANGELOG_CLOSED.replace(TAGVERSION, m_curVersion), false)) {   	
	        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        String title = activity.getResources().getText(R.string.app_name).toString();
	        builder.setTitle(title+" v "+m_curVersion);
	        String msgPositive="Close";
	        builder.setCancelable(true);
	        // With the extra button enabled, the positive button is relabelled, since it then
	        // means permanent dismissal.
	        if (LibProjectConstants.SHOW_SUPERSUMMER_DOWNLOAD_BTN_ON_CHANGELOG){
	        	builder.setNegativeButton("Download SuperSummer", new DialogInterface.OnClickListener() {
		            @Override 
		            public void onClick(DialogInterface dialog, int which) {
		            	if (activity instanceof OnDownloadSuperSummer) {
		        			((OnDownloadSuperSummer) activity).onDownloadSuperSummer();                 		    	
		        		} 
		            	// The activity finishes whether or not it implements the interface, and no
		            	// preference is written, so the dialog appears again next time.
		            	activity.finish();
		            }
		        });
	        	msgPositive="Don't show anymore";
	        }
	        builder.setPositiveButton(msgPositive, new DialogInterface.OnClickListener() {
	            @Override 
	            public void onClick(DialogInterface dialog, int which) {
	            	// Persists the dismissal before notifying, so the listener can rely on it.
	            	ChangeLog.accept(preferences);
	            	if (activity instanceof OnChangelogAgreedTo) {
	        			((OnChangelogAgreedTo) activity).onChangelogAgreedTo();                 		    	
	        		}
	            }
	        });        
	        // Cancelling, for example with back, notifies but does not persist, so the dialog
	        // reappears on the next call.
	        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override 
	            public void onCancel(DialogInterface dialog) { 
	            	ChangeLog.cancel(activity); 
	            }
	        });
	        // Parsed as HTML, so plain line breaks in the asset do not survive as breaks. A
	        // missing asset gives an empty message.
	        builder.setMessage(Html.fromHtml(readChangelog(activity).toString()));
	        
	        final AlertDialog alert =  builder.create(); 
	        alert.show();
	        LayoutUtils uti = new LayoutUtils();
        	// The font is applied once the dialog is showing, to the views under its content root.
        	uti.setFont((ViewGroup)(alert.findViewById(android.R.id.content)), Typeface.createFromAsset(activity.getAssets(),LibProjectConstants.CUSTOM_FONT));
	        
	        return false;
	    }else{
	    	if (activity instanceof OnChangelogAgreedTo) {
    			((OnChangelogAgreedTo) activity).onChangelogAgreedTo();                 		    	
    		}
	    }
	    return true;
	}
	
	private static void accept(SharedPreferences preferences) {
		  // `commit` writes synchronously, and the key uses the version stored by the last `show`
		  // call.
		  preferences.edit().putBoolean(PREFERENCE_CHANGELOG_CLOSED.replace(TAGVERSION, m_curVersion), true).commit();   	 
	}
	
	private static void cancel(Activity activity) {	
		if (activity instanceof OnChangelogAgreedTo) {
			((OnChangelogAgreedTo) activity).onChangelogAgreedTo();                 		    	
		}
	}
	
	/**
	 * Reads the asset line by line and appends '\n' after each line. Returns an empty string on
	 * any `IOException`, such as a missing asset.
	 */
	private static CharSequence readChangelog(Activity activity) {    	   
	    BufferedReader in = null;
	    try {
	        in = new BufferedReader(new InputStreamReader(
	                activity.getAssets().open(CHANGELOG)));
	        
	        String line;
	        StringBuilder buffer = new StringBuilder();	        
	        while ((line = in.readLine()) != null) buffer.append(line).append('\n');
	        	        
	        return buffer;
	    } catch (IOException e) {	          
	        return "";
	    } finally {
	        // Runs even when the open failed; `in` is then null, which `closeStream` skips.
	        closeStream(in);
	    }
	}   

	private static void closeStream(Closeable stream) {
	    if (stream != null) {
	        try {
	            stream.close();
	        } catch (IOException e) {
	            // Ignore
	        }
	    }
	}
}

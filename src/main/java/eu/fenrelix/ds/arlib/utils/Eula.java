/*
 * Shows a licence dialog until the user accepts it, storing acceptance in private preferences
 * under one key that does not depend on version. Accepting persists the choice and then calls
 * `OnEulaAgreedTo` if the activity implements it. Refusing or cancelling finishes the activity
 * without saving. If acceptance is already stored, `show` calls the callback at once and returns
 * true; otherwise it shows the dialog and returns false.
 */
package eu.fenrelix.ds.arlib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.ViewGroup;

import eu.fenrelix.ds.arlib.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class Eula {
	private static final String PREFERENCES_EULA="eula";
	private static final String PREFERENCE_EULA_ACCEPTED="eula.accepted";
	private static final String ASSET_EULA_ENG="eula_eng.txt";

	public interface OnEulaAgreedTo {
		    void onEulaAgreedTo();
	}
	
	/**
	 * A false return means the outcome arrives later, through the callback or through the activity
	 * finishing.
	 */
	public static boolean show(final Activity activity) {	   
	    final SharedPreferences preferences = activity.getSharedPreferences(
	    		PREFERENCES_EULA, 
	            Context.MODE_PRIVATE);
	    if (!preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {   	
	        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        // The title and button labels come from string resources, so they follow the app's
	        // locale.
	        String title = activity.getResources().getText(R.string.eula_title).toString();
	        String accept = activity.getResources().getText(R.string.eula_accept).toString();
	        String refuse = activity.getResources().getText(R.string.eula_refuse).toString();
	        builder.setTitle(title);
	        builder.setCancelable(true);
	        builder.setPositiveButton(accept, new DialogInterface.OnClickListener() {
	            @Override 
	            public void onClick(DialogInterface dialog, int which) {
	            	Eula.accept(preferences);
	            	if (activity instanceof OnEulaAgreedTo) {
	        			((OnEulaAgreedTo) activity).onEulaAgreedTo();                 		    	
	        		}
	            }
	        });
	        builder.setNegativeButton(refuse, new DialogInterface.OnClickListener() {
	            @Override 
	            public void onClick(DialogInterface dialog, int which) {
	            	Eula.refuse(activity); 
	            }
	        });
	        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override 
	            public void onCancel(DialogInterface dialog) { 
	            	Eula.refuse(activity); 
	            }
	        });
	        // Shown as plain text, so the asset's line breaks are kept as written.
	        builder.setMessage(readEula(activity));
	        
	        final AlertDialog alert =  builder.create();
	        alert.show();
	        LayoutUtils uti = new LayoutUtils();
        	// The font asset path is fixed here, and the font is applied after `show` to the views
        	// under the content root.
        	uti.setFont((ViewGroup)(alert.findViewById(android.R.id.content)), Typeface.createFromAsset(activity.getAssets(),"fonts/EtelkaText.otf"));
	        return false;
	    }else{
	    	if (activity instanceof OnEulaAgreedTo) {
    			((OnEulaAgreedTo) activity).onEulaAgreedTo();                 		    	
    		}
	    }
	    return true;
	}
	
	private static void accept(SharedPreferences preferences) {
		  // Written synchronously before the callback runs, so the listener already sees the
		  // licence as accepted.
		  preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();   	 
	}
	
	/**
	 * Finishes without writing the preference, so the dialog appears again on the next launch.
	 */
	private static void refuse(Activity activity) {	
		activity.finish();
	}

	/**
	 * Reads the asset line by line, appending '\n' after each line. Returns "" on any
	 * `IOException`, such as a missing asset.
	 */
	public static CharSequence readEula(Activity activity) {
	    BufferedReader in = null;
	    try {
	        in = new BufferedReader(new InputStreamReader(activity.getAssets().open(ASSET_EULA_ENG)));
	        String line;
	        StringBuilder buffer = new StringBuilder();
	        while ((line = in.readLine()) != null) buffer.append(line).append('\n');
	        
	        return buffer;
	    } catch (IOException e) {	          
	        return "";
	    } finally {
	        // Runs on success and failure alike; a failed open leaves `in` null, which
	        // `closeStream` ignores.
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

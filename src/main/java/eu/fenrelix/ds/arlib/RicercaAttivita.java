/*
 * An Android screen where the user picks search filters from four multi-select spinners and then
 * opens a result list with the codes they chose. CaricaDati runs four queries against the local
 * database in the app's language and binds each result list to a MultiSpinner. Each spinner
 * listener saves its selection in two fields: a boolean array and a comma-joined string of codes.
 * Search reads the four strings and sends them as extras to ElencoAttivita. A configuration change
 * rebuilds the layout and calls CaricaDati again, which passes the stored boolean arrays back to
 * the rebuilt spinners.
 */
package eu.fenrelix.ds.arlib;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;

import eu.fenrelix.arlib.baseclasses.globals.Globals;
import eu.fenrelix.ds.arlib.baseclasses.CustomActivity;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;
import eu.fenrelix.ds.arlib.customcomponents.MultiSpinner;

import it.cap.java.CapTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class RicercaAttivita extends CustomActivity {
    // ==================================
    // Variables
    // ==================================
    ArrayList<Hashtable<String, String>> arrHB;
    /**
     * Each list holds one Hashtable per query row, keyed by column alias. A listener reads
     * selected[i] for each row position, so the spinner's boolean array has to be at least as long
     * as its list.
     */
    ArrayList<Hashtable<String, String>> arrValley;
    ArrayList<Hashtable<String, String>> arrCat;
    ArrayList<Hashtable<String, String>> arrTarget;
    /**
     * Each string holds the codes of the checked rows, joined by commas with no trailing comma. It
     * is empty when nothing is checked, and Search sends it as it is.
     */
    String list_id_HB = "";
    String list_id_Valleys = "";
    String list_id_Cat = "";
    String list_id_Target = "";
    /**
     * These arrays stay null until the spinner's listener first fires. They are handed back to
     * setItems on every reload.
     */
    boolean[] selectedHB = null;
    boolean[] selectedValleys = null;
    boolean[] selectedCat = null;
    boolean[] selectedTarget = null;
    /**
     * The font is cached here so that it is loaded from the asset file only once per activity
     * instance.
     */
    Typeface mFont = null;

    // ===============================
    // TASK GESTIONE FLURRY
    // ===============================
    @Override
    public void onStart() {
        super.onStart();
        // This session is paired with onEndSession in onStop.
        FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_KEY);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    // ==================================
    // OnCreate
    // ==================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This records an activity-created event with a timestamp taken from CapTimer.
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("name", "RicercaAttivita");
        eventParams.put("timestamp", new CapTimer().getDateTime());
        FlurryAgent.onEvent("EVENT_Activity_Created", eventParams);

        // No title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both the no-title feature and the fullscreen flags are set before setContentView,
        // because window features have to be requested before the content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.ricerca_attivita);

        // Display object
        m_display = Globals.obtainDisplayObject(getApplicationContext());
        CaricaDati();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The layout is inflated again so the new configuration's resources apply. CaricaDati then
        // queries again and rebinds the fresh spinners, while the list_id strings kept in fields
        // still hold the last choices.
        setContentView(R.layout.ricerca_attivita);
        CaricaDati();
    }

    // ===============================
    // FUNZIONI NORMALI -- PRIVATE
    // ===============================
    private void CaricaDati() {
        // Load font
        if (mFont == null) {
            // This guard keeps the asset font from being loaded a second time when CaricaDati runs
            // after a configuration change.
            mFont = Typeface.createFromAsset(getAssets(),
                    "fonts/EtelkaText.otf");
        }

        // Main Layout
        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.mainLayout);
        m_lu.setFont(mainLayout, mFont);

        // OpenDb is called outside the try, so the CloseDb call in finally always pairs with it.
        m_db.OpenDb();
        try {
            // The language code is appended to the column name, and the result is aliased back to
            // "name". For a code X, the query selects column nameX, and the spinners read it
            // through the "name" key.
            String appLang = getLangCode(m_db);

            // Carica dati
            arrHB = m_db.ExecuteQuery("select heartbeat_code, name" + appLang
                    + " name from heartbeats");
            // Each valley code is turned into a number for sorting: 'a' becomes '.1' and 'b'
            // becomes '.2', then abs makes it numeric. For example, "3a" becomes 3.1 and sorts
            // between "3" and "3b" (3.2), and "10" sorts after "9" instead of before it as text
            // would.
            arrValley = m_db.ExecuteQuery("select valley_code, name" + appLang
                    + " name from valleys order by abs(replace(replace"
                    + "(valley_code,'a','.1'), 'b','.2'))");
            // Categories are sorted by their name in the chosen language, so the order can differ
            // from one language to another.
            arrCat = m_db.ExecuteQuery("select category_id, name" + appLang
                    + " name from categories order by name" + appLang);
            arrTarget = m_db.ExecuteQuery("select target_code, name" + appLang
                    + " name from targets");

            MultiSpinner spinnerHB = (MultiSpinner) findViewById(R.id.spinnerHeartbeats);
            spinnerHB.setTitle(getString(R.string.label_battito));
            spinnerHB.setTypeFace(mFont);
            // The arguments are the display key, the placeholder label, the previous selection and
            // the listener that turns a new selection into codes.
            spinnerHB.setItems(arrHB, "name",
                    getString(R.string.label_scegli), selectedHB,
                    new MultiSpinner.MultiSpinnerListener() {
                        public void onItemsSelected(boolean[] selected) {
                            selectedHB = selected;

                            // The string is built again from scratch on every selection. For
                            // example, with codes A, B and C and the selection [true, false,
                            // true], the loop gives "A,C," and the trim below gives "A,C".
                            list_id_HB = "";
                            for (int i = 0; i < arrHB.size(); i++) {
                                if (selected[i]) {
                                    list_id_HB = list_id_HB
                                            + arrHB.get(i).get("heartbeat_code")
                                            + ",";
                                }
                            }
                            // The trim runs only when at least one item was appended, so an empty
                            // selection stays "".
                            if (list_id_HB.endsWith(",")) {
                                list_id_HB = list_id_HB.substring(0, list_id_HB.length() - 1);
                            }
                        }
                    });

            MultiSpinner spinnerValleys = (MultiSpinner) findViewById(R.id.spinnerValleys);
            spinnerValleys.setTitle(getString(R.string.label_valle));
            spinnerValleys.setTypeFace(mFont);
            // Valleys follow the same pattern as the heartbeat spinner, keyed by valley_code.
            spinnerValleys.setItems(arrValley, "name",
                    getString(R.string.label_scegli), selectedValleys,
                    new MultiSpinner.MultiSpinnerListener() {
                        public void onItemsSelected(boolean[] selected) {
                            selectedValleys = selected;

                            list_id_Valleys = "";
                            for (int i = 0; i < arrValley.size(); i++) {
                                if (selected[i]) {
                                    list_id_Valleys = list_id_Valleys
                                            + arrValley.get(i).get("valley_code") + ",";
                                }
                            }
                            if (list_id_Valleys.endsWith(",")){
                                list_id_Valleys = list_id_Valleys.substring(0, list_id_Valleys.length() - 1);
                            }
                        }
                    });

            MultiSpinner spinnerCat = (MultiSpinner) findViewById(R.id.spinnerCategories);
            spinnerCat.setTitle(getString(R.string.label_categoria));
            spinnerCat.setTypeFace(mFont);
            // Categories follow the same pattern, keyed by category_id.
            spinnerCat.setItems(arrCat, "name",
                    getString(R.string.label_scegli), selectedCat,
                    new MultiSpinner.MultiSpinnerListener() {
                        public void onItemsSelected(boolean[] selected) {
                            selectedCat = selected;

                            list_id_Cat = "";
                            for (int i = 0; i < arrCat.size(); i++) {
                                if (selected[i]) {
                                    list_id_Cat = list_id_Cat
                                            + arrCat.get(i).get("category_id")
                                            + ",";
                                }
                            }
                            if (list_id_Cat.endsWith(",")) {
                                list_id_Cat = list_id_Cat.substring(0, list_id_Cat.length() - 1);
                            }
                        }
                    });

            MultiSpinner spinnerTar = (MultiSpinner) findViewById(R.id.spinnerTargets);
            spinnerTar.setTitle(getString(R.string.label_target));
            spinnerTar.setTypeFace(mFont);
            // Targets follow the same pattern, keyed by target_code.
            spinnerTar.setItems(arrTarget, "name",
                    getString(R.string.label_scegli), selectedTarget,
                    new MultiSpinner.MultiSpinnerListener() {
                        public void onItemsSelected(boolean[] selected) {
                            selectedTarget = selected;

                            list_id_Target = "";
                            for (int i = 0; i < arrTarget.size(); i++) {
                                if (selected[i]) {
                                    list_id_Target = list_id_Target
                                            + arrTarget.get(i).get("target_code") + ",";
                                }
                            }
                            if (list_id_Target.endsWith(",")) {
                                list_id_Target = list_id_Target.substring(0,
                                        list_id_Target.length() - 1);
                            }
                        }
                    });
        } catch (Exception ex) {
            // Any failure in the queries or the binding is only printed. The screen keeps whatever
            // spinners were bound before the failure.
            ex.printStackTrace();
        } finally {
            // The spinners are bound from lists that are already in memory, so the spinners still
            // have their data after CloseDb runs.
            m_db.CloseDb();
        }
    }

    private void CloseMe() {
        finish();
    }

    // ====================================
    // Back button
    // ====================================
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyDown(keyCode, event);

        // Back is acted on here after the default handling has already run. That default handling
        // may also end the activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                CloseMe();
                break;
        }
        // Only the keys that the default handling takes, such as Back, are marked as handled.
        return handled;
    }

    // ====================================
    // Button click handler
    // ====================================
    public void ButtonClickHandler(View targetView) {
        // The method is dispatched by view id. Ids that match none of the three buttons are
        // ignored.
        if (targetView.getId() == R.id.btnInfo) {
            ShowInfo();
        }else if (targetView.getId() == R.id.btnBack) {
            CloseMe();
        }else if (targetView.getId() == R.id.btnSearch) {
            Search();
        }
    }

    private void Search(){
        // A filter with nothing checked sends an empty string under its key.
        Intent elencoAttivita = new Intent(this, ElencoAttivita.class);
        elencoAttivita.putExtra("elenco_valley", list_id_Valleys);
        elencoAttivita.putExtra("elenco_cat", list_id_Cat);
        elencoAttivita.putExtra("elenco_hb", list_id_HB);
        elencoAttivita.putExtra("elenco_target", list_id_Target);
        startActivity(elencoAttivita);
    }

    private void ShowInfo(){
        // This opens the info screen without any extras.
        Intent intent = new Intent(this, SchedaInfo.class);
        startActivity(intent);
    }
}

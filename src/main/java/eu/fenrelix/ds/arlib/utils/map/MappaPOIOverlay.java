/*
 * Keeps map markers in a list and shows an AlertDialog when one is tapped. onTap copies the tapped
 * item's bean details into instance fields, and the dialog's details button later reads those
 * fields to open a detail screen. A later tap overwrites them. Items must be added through
 * addOverlay so that ItemizedOverlay sees each one.
 */
package eu.fenrelix.ds.arlib.utils.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.flurry.android.FlurryAgent;
import com.google.android.maps.ItemizedOverlay;

import eu.fenrelix.arlib.beans.POIBean;
import eu.fenrelix.ds.arlib.R;
import eu.fenrelix.ds.arlib.SchedaAttivita;
import eu.fenrelix.ds.arlib.SchedaPOI;
import eu.fenrelix.ds.arlib.flurry.Events;
import eu.fenrelix.ds.arlib.poi.POITypes;
import eu.fenrelix.ds.arlib.utils.POIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MappaPOIOverlay extends ItemizedOverlay<CustomOverlayItem> {
  /**
   * Details of the last tapped non-"TUSEIQUI" item, set in onTap and read by ApriSchedaImpianto
   * when the details button is clicked.
   */
  String m_idImpianto = "";
  private ArrayList<CustomOverlayItem> mOverlays = new ArrayList<CustomOverlayItem>();
  private String m_nomeImpianto = "";
  private String m_descImpianto = "";
  private String m_statusImpianto = "";
  private String m_imgUrl = "";
  private String m_skiArea = "";
  /**
   * The last tapped marker. The activity button's listener reads this field at click time, so it
   * sees whichever item was tapped most recently.
   */
  CustomOverlayItem item = null;
  
  Context mContext;

  /**
   * Leaves mContext null, so onTap reports every tap as unhandled and shows no dialog.
   */
  public MappaPOIOverlay(Drawable defaultMarker) {
      // boundCenterBottom sets the marker's bounds so that its bottom centre sits on the map
      // point.
      super(boundCenterBottom(defaultMarker));
  }

  public MappaPOIOverlay(Drawable defaultMarker, Context context) {
      super(boundCenterBottom(defaultMarker));
      mContext = context;
  }

  public void addOverlay(CustomOverlayItem overlay) {
      mOverlays.add(overlay);
      // populate makes ItemizedOverlay read size and createItem again, so calling it after each
      // add keeps its items in step with mOverlays.
      populate();
  }

  @Override
  protected CustomOverlayItem createItem(int i) {
    // Indexes follow insertion order in mOverlays, so onTap's index maps back to the same item.
    return mOverlays.get(i);
  }

  @Override
  public int size() {
    return mOverlays.size();
  }

  @Override
  protected boolean onTap(int index) {
	boolean toReturn = true;
	
    item = mOverlays.get(index);
    
    // Controllo se devo bloccare la stampa della popolata di dialog
    if(mContext == null || item.poiBean != null && item.poiBean.isBlockPOITap()) {
    	// Returning false reports the tap as unhandled and shows no dialog. Without a context
    	// no dialog can be built either.
    	toReturn = false;
    } else {
    
	    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
	    String title = item.getTitle();
	    
	    // These items get a fixed title and their snippet, with no details button, and leave the
	    // stored fields unchanged. Every other item must have a POIBean set, since the branch
	    // below reads it without a null check.
	    if(title.contains("TUSEIQUI")) {
		    
	    	dialog.setTitle(mContext.getString(R.string.label_tu_sei_qui));
	    	dialog.setMessage(item.getSnippet());
        
	    } else {
		    // Memorizzo i dettagli dell'impianto
		    m_nomeImpianto = title;
		    m_statusImpianto = item.getPoiBean().getStatus();
		    m_idImpianto = item.getPoiBean().getIdPoint();
		    m_imgUrl = item.getPoiBean().getImgDetail();
		    m_skiArea = item.getPoiBean().getSkiArea();
		    
		    // Impianto and montagna types prefix a localized label to the title. Any other type
		    // builds its message from the bean description.
		    switch(item.getPoiBean().getIdPointType()) {
		    
			    case POITypes.POI_TYPE_ID_IMPIANTO:
			    	dialog.setTitle(mContext.getString(R.string.label_impianto) + ": " + title);
			    	dialog.setMessage(item.getSnippet());
			        
			        m_descImpianto = item.getPoiBean().getDescr();
			    	break;
			    case POITypes.POI_TYPE_ID_MONTAGNA:
			    	dialog.setTitle(mContext.getString(R.string.label_montagna) + ": " + title);
			    	dialog.setMessage(item.getSnippet());
			    	
			    	m_descImpianto = item.getPoiBean().getDescr();			
			    	break;
			    default:
			    	dialog.setTitle(title);
			    	
			    	String msg = "";
			    	// For example, descr "Rifugio" with snippet "2000 m" gives "Rifugio\n\n2000
			    	// m", while an empty descr leaves only the snippet. getDescr must not return
			    	// null.
			    	if(!item.getPoiBean().getDescr().equals("")) {
			    		msg = item.getPoiBean().getDescr() + "\n\n" + item.getSnippet();
			    	} else {
			    		msg = item.getSnippet();
			    	}
			    	
			    	POIUtils uti = new POIUtils();
			        dialog.setMessage(uti.replaceSpecialCharacters(msg));
			        
			        // The dialog shows the text after replaceSpecialCharacters, but the copy
			        // stored for the detail screen keeps the raw text with each newline turned
			        // into <br>.
			        m_descImpianto = msg.replace("\n", "<br>");
			    	break;
		    }
		    
		    // Activity POIs open the activity screen from the bean itself. Other POIs use the
		    // fields stored above.
		    if(item.getPoiBean().isActivityPOI()) {
		    	 dialog.setPositiveButton(mContext.getString(R.string.buttons_details), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		          	  ApriSchedaActivity(item.getPoiBean());
		            }
		         });
		    } else {
		    	 dialog.setPositiveButton(mContext.getString(R.string.buttons_details), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			          	  ApriSchedaImpianto();
			            }
			         });
		    }
	    }
	
	    // With a null listener the neutral button only closes the dialog.
	    dialog.setNeutralButton(mContext.getString(R.string.buttons_indietro), null);
	    dialog.show();
	    
    }
	 return toReturn;
  }
  
  private void ApriSchedaImpianto() 
  {
	  Map<String, String> parameters = new HashMap<String, String>();
	  // "NOTFOUND!" becomes an empty string, and any other value is trimmed. The image URL and ski
	  // area extras below follow the same rule.
	  parameters.put("poi", m_skiArea.equals("NOTFOUND!") ? "" : m_skiArea.trim());				        
	  FlurryAgent.onEvent(Events.EVENT_SCHEDA_POI_FROM_MAP, parameters);

	  Intent scheda = new Intent(mContext, SchedaPOI.class);
	  scheda.putExtra("id_impianto", m_idImpianto );
	  scheda.putExtra("impianto", m_nomeImpianto);
	  scheda.putExtra("dati", m_descImpianto);
	  scheda.putExtra("status", m_statusImpianto);
	  scheda.putExtra("imgurl", m_imgUrl.equals("NOTFOUND!") ? "" : m_imgUrl.trim());
	  scheda.putExtra("skiarea", m_skiArea.equals("NOTFOUND!") ? "" : m_skiArea.trim());
	  
	  mContext.startActivity(scheda);
  }

  protected void ApriSchedaActivity(POIBean poi) 
  {
	  Map<String, String> parameters = new HashMap<String, String>();
	  parameters.put("attivita", poi.getTitle());				        
	  // Only the bean's id is passed to the activity screen, after the event is logged.
	  FlurryAgent.onEvent(Events.EVENT_SCHEDA_ACTIVITY_FROM_AR, parameters);
	  
	  Intent intent = new Intent(mContext, SchedaAttivita.class);
	  intent.putExtra("activity_id", poi.getIdPoint());
	  mContext.startActivity(intent);
  }
}

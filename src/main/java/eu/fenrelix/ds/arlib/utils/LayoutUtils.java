/*
 * Helpers for Android widgets: applying a typeface to a whole view tree, styling dialogs, setting
 * HTML text on text views, limiting EditText input to numbers, filling and querying Spinners, and
 * mapping a rotation angle to an orientation and a button rotation. The spinner loaders and
 * lookups share one convention: when a blank first row is prepended, the spinner's tag is set to
 * FIRST_ROW_EMPTY, and the set/get methods read that tag to shift indexes by one. The only
 * instance state is the default display orientation, which picks the mapping table used by both
 * orientation methods. The inner adapter draws spinner rows with optional images, colors and
 * placeholder text taken from a SpinnerSettingsBean.
 */
package eu.fenrelix.ds.arlib.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import eu.fenrelix.ds.arlib.R;
import eu.fenrelix.ds.arlib.beans.OrientationLayoutBean;
import eu.fenrelix.ds.arlib.beans.SpinnerSettingsBean;
import eu.fenrelix.ds.arlib.constants.LibProjectConstants;

import it.cap.java.CapUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public class LayoutUtils {
	
	/**
	 * Both constructors overwrite this. The values 0 and 2 select the first mapping table in
	 * getScreenOrientation and getScreenOrientationAR, and any other value selects the second.
	 */
	private int m_defaultDispOri = -1;
	
	/**
	 * Sentinel value: the text setters below show empty text when given exactly this string.
	 */
	public static final String VALORE_NON_TROVATO = "NotFound!!";
	/**
	 * Tag value that the spinner loaders write when they prepend a blank row, and that the lookups
	 * compare against.
	 */
	public static final String FIRST_ROW_EMPTY = "FirstRowEmpty";
	
	public LayoutUtils(int _defaultDispOri){
		m_defaultDispOri = _defaultDispOri;
	}
	
	public LayoutUtils(){
		m_defaultDispOri = 0;
	}
	
	/**
	 * Walks the tree depth first. Each leaf is cast to TextView and given the font, and a leaf
	 * that is not a TextView throws a ClassCastException, which the empty catch swallows so that
	 * leaf is skipped. A null group only logs an error.
	 */
	public void setFont (ViewGroup group, Typeface font) {
		if (group==null) {
			Log.e(LibProjectConstants.TAG, "setFont, group IS NULL !");
		} else {
		    int count = group.getChildCount();
		    View v;
		    for(int i = 0; i < count; i++) {
		        v = group.getChildAt(i);
		        if(v instanceof ViewGroup) {
		            setFont((ViewGroup)v, font);
		        } else {
		            try {
		                ((TextView)v).setTypeface(font);
		                
		            } catch(Exception e) {
		            }
		        }
		    }
		}
	}
	
	
	/**
	 * Applies the gravity to the window and to the message, hides the standard title and copies
	 * its text into R.id.alternativeTitle when the layout has that view. Finally the window gets a
	 * transparent background, since ColorDrawable(0) has zero alpha.
	 */
	public void ApplyDialogStyle(Dialog _dialog,int _gravity){
		Window window = _dialog.getWindow();
		window.setGravity(_gravity);
		window.getAttributes();
		TextView messageText = (TextView)_dialog.findViewById(android.R.id.message);
		if (messageText != null)
			messageText.setGravity(_gravity);
		
		TextView titleText = (TextView)_dialog.findViewById(android.R.id.title);
		// Stays empty when there is no standard title view, so alternativeTitle then keeps its own
		// text.
		String title = "";
		if (titleText != null){
			titleText.setGravity(Gravity.CENTER);
			title = titleText.getText().toString();
			titleText.setVisibility(View.GONE);
		}
		
		if (_dialog.findViewById(R.id.alternativeTitle)!=null){
			if (title.equals("") == false){
				TextView alternativeTitle = (TextView)_dialog.findViewById(R.id.alternativeTitle);
				alternativeTitle.setText(title);
			}
		}
		
		_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}
	
	
	public String View_getText(View _v){
		return View_getText(_v, false);
	}
	
	/**
	 * Casts to EditText and trims the text. With _wantZeroForEmpty, a blank entry such as "   " is
	 * returned as "0".
	 */
	public String View_getText(View _v, boolean _wantZeroForEmpty){
		String st = ((EditText)_v).getText().toString().trim();
		if (st.equals("") && _wantZeroForEmpty){
			st = "0";
		}
		return st;
	}
	
	public void TextView_SetText(View _v, String _text){
		TextView tv = (TextView)_v;
		// The text is parsed as HTML, so tags such as <b> render and a literal '<' or '&' must be
		// escaped. _text must not be null, because equals is called on it.
		Spanned text = Html.fromHtml( 
				(_text.equals(VALORE_NON_TROVATO)?"": 
					_text)
				);
		tv.setText(text);
	}
	
	
	public String TextView_GetText(View _v){
		TextView tv = (TextView)_v;
		return tv.getText().toString();
	}
	
	public void EditText_SetText(View _v, String _text){
		// Uses the same sentinel and HTML handling as TextView_SetText.
		EditText et = (EditText)_v;
		Spanned text = Html.fromHtml( 
				(_text.equals(VALORE_NON_TROVATO)?"": 
					_text)
				);
		et.setText(text);		
	}
	
	
	public void CheckBox_SetText(View _v, String _text){
		// Uses the same sentinel and HTML handling, applied to the checkbox label.
		CheckBox ch = (CheckBox)_v;
		Spanned text = Html.fromHtml(
				(_text.equals(VALORE_NON_TROVATO)?"": 
					_text)
				);
		ch.setText(text);		
	}
	
	
	/** 
	 * Carica uno Spinner AGGIUNGENDO ANCHE EVENTUALE PRIMA RIGA VUOTA!!!!
	 * 
	 * */
	public void Spinner_Carica(ArrayList<Hashtable<String, String>> _arr, String _key, 
			Context _ctx, View _view, boolean primaRigaVuota){
		Spinner spin = (Spinner)_view;
		// Slots are the row count plus one when a blank row is wanted. For example, 3 rows with
		// primaRigaVuota give length 4, with "" at 0 and the rows at 1..3.
		String[] arrSt = new String[(primaRigaVuota?1:0) + _arr.size()];
		
		if (primaRigaVuota){
			arrSt[0] = "";
			spin.setTag(FIRST_ROW_EMPTY); // scrivo nella proprieta tag, se ho aggiunto riga vuota
		} else if (FIRST_ROW_EMPTY.equals(spin.getTag())){
			spin.setTag(null); // tolgo il tag di un caricamento precedente con riga vuota
		}
		
		// i walks the array slots and i minus the offset walks the rows: with a blank row, slot 1
		// gets row 0. The key is lowercased before the lookup.
		for (int i = 0 + (primaRigaVuota?1:0) ; i - (primaRigaVuota?1:0) < _arr.size() ; i++){
			arrSt[i] = DBUtils.getValue(_arr, i - (primaRigaVuota?1:0), _key.toLowerCase());
		}
		
		SpinnerAdapter adapter = new ArrayAdapter<String>(_ctx, android.R.layout.simple_spinner_item, arrSt);
		spin.setAdapter(adapter);
		
	}
	
	
	/**
	 * Selects the first row whose value under _chiaveHash equals _valore, shifted by one when the
	 * tag says a blank row was prepended. If nothing matches, the current selection is left
	 * unchanged. Every row checked must contain the key, because equals is called on its value.
	 */
	public void Spinner_SetToValue(View _view, ArrayList<Hashtable<String, String>> _arr, String _chiaveHash, String _valore){
		Spinner spin = (Spinner)_view;
		
		boolean firstRowEmpty = CapUtils.NullValue(spin.getTag()).equals(LayoutUtils.FIRST_ROW_EMPTY); // vedo se ho aggiunto riga vuota
		
		for (int i = 0 ; i < _arr.size() ; i++){
			Hashtable<String, String> hash = _arr.get(i);
			String hashVal = hash.get(_chiaveHash);
			if (hashVal.equals(_valore)){
				spin.setSelection(i + (firstRowEmpty?1:0) );
				break;
			}
		}
		
	}
	
	
	/**
	 * _arr holds the data without the blank row. For example, a match at index 2 on a spinner with
	 * a blank row selects position 3.
	 */
	public void Spinner_SetToValue(View _view, String[] _arr, String _valore){
		Spinner spin = (Spinner)_view;
		
		boolean firstRowEmpty = CapUtils.NullValue(spin.getTag()).equals(LayoutUtils.FIRST_ROW_EMPTY); // vedo se ho aggiunto riga vuota
		
		for (int i = 0 ; i < _arr.length ; i++){
			String val = _arr[i];
			if (val.equals(_valore)){
				spin.setSelection(i + (firstRowEmpty?1:0) );
				break;
			}
		}
	}
	
	
	/**
	 * Returns the raw adapter position, which counts any blank row, or -1 when nothing is
	 * selected.
	 */
	public int Spinner_GetSelectedItemPosition(View _view){
		Spinner spin = (Spinner)_view;
		return spin.getSelectedItemPosition();
	}
	
	/**
	 * Maps the selection back to a row by removing the blank-row offset. For example, position 3
	 * with a blank row reads _arr.get(2). No selection, or the blank row itself, returns "".
	 */
	public String Spinner_GetValue(View _view, ArrayList<Hashtable<String, String>> _arr, String _chiaveHash){
		String res = "";
		Spinner spin = (Spinner)_view;
		int selectedPosition = spin.getSelectedItemPosition();
		boolean firstRowEmpty = CapUtils.NullValue(spin.getTag()).equals(LayoutUtils.FIRST_ROW_EMPTY); // vedo se ho aggiunto riga vuota
		if (selectedPosition != -1 && selectedPosition - (firstRowEmpty?1:0) >= 0){
			Hashtable<String, String> hash = _arr.get(selectedPosition - (firstRowEmpty?1:0));
			res = hash.get(_chiaveHash);
		}
		return res;
	}
	
	
	/**
	 * This overload ignores the tag, so _arr must match the spinner items one to one, including
	 * any blank row.
	 */
	public String Spinner_GetValue(View _view, String[] _arr){
		String res = "";
		Spinner spin = (Spinner)_view;
		int selectedPosition = spin.getSelectedItemPosition();
		if (selectedPosition != -1){
			res = _arr[selectedPosition];
		}
		return res;
	}
	
	
	public void EditText_SetDecimalNumber(View _editText){
		EditText_SetNumeric(_editText, false, true);
	}
	
	public void EditText_SetDecimalNumber(View _editText, boolean _signed){
		EditText_SetNumeric(_editText, _signed, true);
	}
	
	public void EditText_SetIntegerNumber(View _editText){
		EditText_SetNumeric(_editText, false, false);
	}
	
	public void EditText_SetIntegerNumber(View _editText, boolean _signed){
		EditText_SetNumeric(_editText, _signed, false);
	}
	
	/**
	 * DigitsKeyListener accepts digits only, plus a sign when _signed and a decimal point when
	 * _decimal.
	 */
	private static void EditText_SetNumeric(View _editText, boolean _signed, boolean _decimal){
		((EditText)_editText).setKeyListener(new DigitsKeyListener(_signed, _decimal));
	}
	
	
	/**
	 * setInputType installs its own key listener, so the digits listener is applied after it.
	 * Reversing the order would let text input replace the digit filter. TYPE_NULL disables
	 * editing from the soft keyboard. A null view is ignored.
	 */
	public void EditText_AbilitaDisabilitaNumeriInteri(View _view, boolean _abilita){
		if (_view != null){
			EditText _editText = (EditText)_view;
			_editText.setInputType(_abilita?InputType.TYPE_CLASS_TEXT:InputType.TYPE_NULL);
			_editText.setGravity(Gravity.RIGHT);
			if (_abilita)
				EditText_SetIntegerNumber(_editText);
		}
	}
	
	
	/**
	 * Same order and null handling as the integer variant, but installs the decimal listener and
	 * also centres the text vertically.
	 */
	public void EditText_AbilitaDisabilitaNumeriDecimali(View _view, boolean _abilita){
		if (_view != null){
			EditText _editText = (EditText)_view;
			_editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			_editText.setInputType(_abilita?InputType.TYPE_CLASS_TEXT:InputType.TYPE_NULL);
			if (_abilita)
				EditText_SetDecimalNumber(_editText);
		}		
	}
	
	public void EditText_AbilitaDisabilitaTesto(View _view, boolean _abilita){
		EditText _editText = (EditText)_view;
		// Enabling restores plain text input, which replaces any digits-only listener set earlier.
		_editText.setInputType(_abilita?InputType.TYPE_CLASS_TEXT:InputType.TYPE_NULL);
	}
	
	/**
	 * A lone "0" is returned as is. Any other value loses every leading zero, so "0.5" becomes
	 * ".5", "00100" becomes "100" and "" stays "".
	 */
	public String CleanNumber(String _num){
		String ret = _num;
		// Removes one zero at a time while the value starts with "00". For example, "000" shrinks
		// to "0", which the check below keeps, and "0012" reaches "012".
		while (ret.indexOf("00") != -1 && ret.startsWith("00"))
			ret = ret.substring(1);
		// Any value other than a bare "0" then loses its remaining leading zero, so "012" becomes
		// "12".
		if (ret.equals("0") == false)
			while (ret.startsWith("0"))
				ret = ret.substring(1);
		return ret;
	}
	
	
	/**
	 * The angle is bucketed in degrees: [225,315) is BTN DX, [135,225) is BTN UP, [45,135) is BTN
	 * SX, and anything else, including values below 0 or at 315 and above, is BTN DOWN. For
	 * example, 250 with default 0 gives "LANDSCAPE BTN DX", SCREEN_ORIENTATION_PORTRAIT and 90.
	 */
	public OrientationLayoutBean getScreenOrientation(int orientation){
		OrientationLayoutBean ret = new OrientationLayoutBean();
		int wantedOrientation = 0;
		int wantedButtonRotation = 0;
		String descOrientation = "";
		
		/**
		 *  IL ROTATION E' LA ROTAZIONE DELL'UI
		 * */
		if (m_defaultDispOri == 2 || m_defaultDispOri == 0){
			if (orientation >= 225 && orientation < 315){
				descOrientation = "LANDSCAPE BTN DX";
				wantedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				wantedButtonRotation = 90;	// a destra
			} else if (orientation >= 45 && orientation < 315){		
				if (orientation >= 135 && orientation < 225){
					descOrientation = "PORTRAIT BTN UP";
					wantedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					wantedButtonRotation = 180;
				} else if (orientation < 135 && orientation >= 45){
					descOrientation = "LANDSCAPE BTN SX";
					wantedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					wantedButtonRotation = 270;
				} 
			} else {
				descOrientation = "PORTRAIT BTN DOWN";
				wantedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				wantedButtonRotation = 0;
			}
		} else {
			if (orientation >= 225 && orientation < 315){
				descOrientation = "LANDSCAPE BTN DX";
				wantedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				wantedButtonRotation = 0;
			} else if (orientation >= 45 && orientation < 315){		
				if (orientation >= 135 && orientation < 225){
					descOrientation = "PORTRAIT BTN UP";
					wantedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					wantedButtonRotation = 90;
				} else if (orientation < 135 && orientation >= 45){
					descOrientation = "LANDSCAPE BTN SX";
					wantedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					wantedButtonRotation = 180;
				} 
			} else {
				descOrientation = "PORTRAIT BTN DOWN";
				wantedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				wantedButtonRotation = 270;
			}
		}
		
		
		
		ret.setWantedButtonRotation(wantedButtonRotation);
		ret.setWantedOrientation(wantedOrientation);
		ret.setWantedOrientationDesc(descOrientation);
		
		return ret;
	}

	
	/**
	 * Uses the same buckets, descriptions and rotations as getScreenOrientation, but
	 * wantedOrientation is a plain index 0–3. The first table gives DX 2, UP 3, SX 0 and DOWN 1.
	 * The other table gives each index minus one, wrapping 0 to 3.
	 */
	public OrientationLayoutBean getScreenOrientationAR(int orientation){
		OrientationLayoutBean ret = new OrientationLayoutBean();
		int wantedOrientation = 0;
		int wantedButtonRotation = 0;
		String descOrientation = "";
		
		if (m_defaultDispOri == 2 || m_defaultDispOri == 0){
			if (orientation >= 225 && orientation < 315){
				descOrientation = "LANDSCAPE BTN DX";
				wantedOrientation = 2;
				wantedButtonRotation = 90;	// a destra
			} else if (orientation >= 45 && orientation < 315){		
				if (orientation >= 135 && orientation < 225){
					descOrientation = "PORTRAIT BTN UP";
					wantedOrientation = 3;
					wantedButtonRotation = 180;
				} else if (orientation < 135 && orientation >= 45){
					descOrientation = "LANDSCAPE BTN SX";
					wantedOrientation = 0;
					wantedButtonRotation = 270;
				} 
			} else {
				descOrientation = "PORTRAIT BTN DOWN";
				wantedOrientation = 1;
				wantedButtonRotation = 0;
			}
		} else {
			if (orientation >= 225 && orientation < 315){
				descOrientation = "LANDSCAPE BTN DX";
				wantedOrientation = 1;
				wantedButtonRotation = 0;
			} else if (orientation >= 45 && orientation < 315){		
				if (orientation >= 135 && orientation < 225){
					descOrientation = "PORTRAIT BTN UP";
					wantedOrientation = 2;
					wantedButtonRotation = 90;
				} else if (orientation < 135 && orientation >= 45){
					descOrientation = "LANDSCAPE BTN SX";
					wantedOrientation = 3;
					wantedButtonRotation = 180;
				} 
			} else {
				descOrientation = "PORTRAIT BTN DOWN";
				wantedOrientation = 0;
				wantedButtonRotation = 270;
			}
		}
		
		
		
		ret.setWantedButtonRotation(wantedButtonRotation);
		ret.setWantedOrientation(wantedOrientation);
		ret.setWantedOrientationDesc(descOrientation);
		
		return ret;
	}	
	

	
	/**
	 * An inner class, so rows can use the outer setFont and TextView_SetText. setContext must be
	 * called before any row is drawn, because the context inflates layouts and resolves colors and
	 * drawables.
	 */
	public class ItemsAdapterOtherSpinners extends ArrayAdapter<String> {

		private String[] items;
		/**
		 * Until setBean replaces it, this default bean has no blank row.
		 */
		private SpinnerSettingsBean bean = new SpinnerSettingsBean();
		/**
		 * Keys are positions as decimal strings, counting any blank row. Values are drawable
		 * resource ids as strings, which are parsed with Integer.valueOf.
		 */
		private Hashtable<String, String> hashImageForPosition = null;
		private Typeface font = null;
		private Context context = null;

		public ItemsAdapterOtherSpinners(Context context, int textViewResourceId, String[] _items){
			super(context, textViewResourceId, _items);
			this.items = _items;
			bean.setPrimaRigaVuota(false);
		}


		public void setTypeface(Typeface tf){
			font = tf;
		}

		public void setImageForPosition(Hashtable<String, String> _imageForPosition){
			hashImageForPosition = _imageForPosition;
		}

		public void setContext(Context _context){
			context = _context;
		}


		@Override
		public View getView(int position,View convertView,ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The image layout is used unless the bean is simple or this is the blank row at
				// position 0. A recycled convertView is reused without inflating again.
				v = vi.inflate((!bean.isSpinnerSimple() && !(bean.isPrimaRigaVuota() && position==0)?R.layout.spinner_custom_image:R.layout.spinner_custom_simple), null);
			}

			View view = v.findViewById(R.id.spinnerText);
			impostaTesto(view, position, false);

			// The image map must be non-null on this path. A position without an entry clears the
			// image.
			if (!bean.isSpinnerSimple() && !(bean.isPrimaRigaVuota() && position==0)){
				ImageView img = (ImageView)v.findViewById(R.id.spinnerImage);
				if (hashImageForPosition.containsKey("" + position)){
					int id_img = (Integer.valueOf(hashImageForPosition.get("" + position)));
					Drawable drawable = context.getResources().getDrawable(id_img);
					img.setImageDrawable(drawable);
				} else {
					img.setImageDrawable(null);
				}
			}

			if (font!=null){
				LayoutUtils.this.setFont((ViewGroup)v, font);
			}
			return v;
		}


		/**
		 * Always uses the drop-down layout. The blank row, and any position without an image
		 * entry, shows R.drawable.foo_img. A null map is tolerated, and a layout without
		 * spinnerImage skips images.
		 */
		@Override
		public View getDropDownView(int position, View convertView,    ViewGroup parent)
		{
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.spinner_custom_image_dropdown, null);
			}

			View view = v.findViewById(R.id.spinnerText);
			impostaTesto(view, position, true);

			ImageView img = (ImageView)v.findViewById(R.id.spinnerImage);
			if (img !=null ){
				Drawable drawable = null;
				if (bean.isPrimaRigaVuota() && position==0){
					drawable = context.getResources().getDrawable(R.drawable.foo_img);
				} else {
					if (hashImageForPosition!=null && hashImageForPosition.containsKey("" + position)){
						int id_img = (Integer.valueOf(hashImageForPosition.get("" + position)));
						drawable = context.getResources().getDrawable(id_img);
					} else {
						drawable = context.getResources().getDrawable(R.drawable.foo_img);					
					}
				}
				img.setImageDrawable(drawable);
			}
			if (font!=null){
				LayoutUtils.this.setFont((ViewGroup)v, font);
			}
			return v;
		}

		/**
		 * For the blank row at position 0, the drop-down list shows empty text and the closed
		 * spinner shows the bean's placeholder text. Colors are resource ids from the bean,
		 * resolved through the context.
		 */
		private void impostaTesto(View view, int position, boolean dropDownMode){
			if (bean.isPrimaRigaVuota()){
				if (position>0){
					TextView_SetText(view, items[position]);

					((TextView)view).setTextColor(context.getResources().getColor(dropDownMode?bean.getColorTestoDropdown():bean.getColorTestoSpinnerSelezionato()));
				} else {
					if (dropDownMode){
						TextView_SetText(view, "");
					} else {
						TextView_SetText(view, bean.getTestoPrimaRigaVuota());
					}
					((TextView)view).setTextColor(context.getResources().getColor(dropDownMode?bean.getColorTestoDropdown():bean.getColorTestoSpinnerPrimaRiga()));
				}
			} else {
				TextView_SetText(view, items[position]);

				((TextView)view).setTextColor(context.getResources().getColor(dropDownMode?bean.getColorTestoDropdown():bean.getColorTestoSpinnerSelezionato()));
			}
		}

		/**
		 * The new settings affect rows drawn after this call.
		 */
		public void setBean(SpinnerSettingsBean bean) {
			this.bean = bean;
		}

	}


	/**
	 * Builds the item array with the bean's placeholder text first when a blank row is wanted, and
	 * sets or clears the tag like Spinner_Carica. It then configures the adapter and sets the
	 * context before setAdapter, because drawing rows needs it.
	 */
	public void SpinnerComplex_Carica(Context _ctx, Spinner spin, String[] arr, 
			SpinnerSettingsBean _bean,	
			Hashtable<String, String> _imageForPosition,
			Typeface font){

		// arr may be null only when a blank row is wanted, which gives a list holding just the
		// placeholder. Otherwise arr.length is read.
		int arrSize = _bean.isPrimaRigaVuota() && arr == null?0:arr.length;
		String[] arrSt = new String[arrSize + (_bean.isPrimaRigaVuota()?1:0)];

		if (_bean.isPrimaRigaVuota()){
			arrSt[0] = _bean.getTestoPrimaRigaVuota();
			spin.setTag(FIRST_ROW_EMPTY); // scrivo nella proprieta tag, se ho aggiunto riga vuota
		} else if (FIRST_ROW_EMPTY.equals(spin.getTag())){
			spin.setTag(null); // tolgo il tag di un caricamento precedente con riga vuota
		}

		for (int i = 0 + (_bean.isPrimaRigaVuota()?1:0) ; i - (_bean.isPrimaRigaVuota()?1:0) < arrSize ; i++){
			arrSt[i] = arr[i - (_bean.isPrimaRigaVuota()?1:0)];
		}

		// This layout id goes only to the superclass, because getView and getDropDownView choose
		// and inflate their own layouts.
		ItemsAdapterOtherSpinners adapter = new ItemsAdapterOtherSpinners(_ctx, (_bean.isSpinnerSimple()?R.layout.spinner_custom_simple:R.layout.spinner_custom_image), arrSt);
		adapter.setBean(_bean);
		adapter.setTypeface(font);
		adapter.setImageForPosition(_imageForPosition);
		adapter.setContext(_ctx);
		spin.setAdapter(adapter);
	}


	public void SpinnerComplex_Carica(Context _ctx, Spinner spin, ArrayList<Hashtable<String, String>> _arrDati, 
			String _nomeCampo, 
			SpinnerSettingsBean _bean,			
			Hashtable<String, String> _imageForPosition,
			Typeface font){

		// l'eventuale prima riga vuota viene aggiunta dall'overload con String[]
		String[] arrSt = new String[_arrDati.size()];
		for (int i = 0 ; i < _arrDati.size() ; i++){
			// The field name is lowercased before each row is read.
			arrSt[i] = DBUtils.getValue(_arrDati, i, _nomeCampo.toLowerCase());
		}


		SpinnerComplex_Carica(_ctx, spin, arrSt, _bean, _imageForPosition, font);
	}


	public void SpinnerComplex_Carica(Context _ctx, View _view, ArrayList<Hashtable<String, String>> _arrDati, 
			String _nomeCampo, 
			SpinnerSettingsBean _bean,			
			Hashtable<String, String> _imageForPosition,
			Typeface font){
		// Only casts the view and delegates to the Spinner overload.
		Spinner spin = (Spinner)_view;
		SpinnerComplex_Carica(_ctx, spin, _arrDati, _nomeCampo, _bean, _imageForPosition, font);
	}

}

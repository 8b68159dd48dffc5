/*
 * Replaces a spinner's single-choice popup with a dialog of checkboxes over a list of string maps,
 * and shows the fieldName values of the selected entries, comma-joined, as the spinner's only
 * text. setItems must be called first: it stores the items, listener and key, builds the selected
 * array and renders the text. performClick opens the dialog, whose rows write straight into the
 * shared selected array; pressing OK or cancelling re-renders the text and reports that same array
 * to the listener.
 */
package eu.fenrelix.ds.arlib.customcomponents;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import eu.fenrelix.ds.arlib.R;
import eu.fenrelix.ds.arlib.beans.SpinnerSettingsBean;
import eu.fenrelix.ds.arlib.utils.LayoutUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public class MultiSpinner extends Spinner implements DialogInterface.OnCancelListener {

	private Typeface mFont = null;
	private ArrayList<Hashtable<String, String>> items;

	private String defaultText;
	/**
	 * One flag per item, indexed like items; the listener receives this array itself, not a copy.
	 */
	private boolean[] selected;
	private MultiSpinnerListener listener;
	private String fieldName;
	private LayoutUtils layoutUtils = new LayoutUtils();

	public MultiSpinner(Context context) {
		super(context);
	}

	public MultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTypeFace(Typeface font) {
		mFont = font;
	}
	private String dialogTitle;

	public void setTitle(String title) {
		dialogTitle = title;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		RefreshMultiSpinner();
	}

	/**
	 * Appends each selected value followed by ", " and then drops the last two characters, so
	 * selecting A and C gives "A, C"; with nothing selected, defaultText is shown instead.
	 */
	private void RefreshMultiSpinner() {

		StringBuffer spinnerBuffer = new StringBuffer();
		boolean someSelected = false;
		for (int i = 0; i < items.size(); i++) {
			if (selected[i] == true) {
				someSelected = true;
				spinnerBuffer.append(items.get(i).get(fieldName));
				spinnerBuffer.append(", ");
			}
		}

		String spinnerText;
		if (someSelected) {
			spinnerText = spinnerBuffer.toString();
			// If the only selected value is empty, the text is exactly ", " and stays untrimmed.
			if (spinnerText.length() > 2)
				spinnerText = spinnerText.substring(0,
						spinnerText.length() - 2);
		} else {
			spinnerText = defaultText;
		}

		// The spinner is reloaded with a one-entry array holding the text, so it never lists the
		// items themselves; all three text colors are set to the black resource id.
		SpinnerSettingsBean bean = new SpinnerSettingsBean();
		bean.setSpinnerSimple(true);
		bean.setColorTestoDropdown(R.color.black);
		bean.setColorTestoSpinnerPrimaRiga(R.color.black);
		bean.setColorTestoSpinnerSelezionato(R.color.black);

		layoutUtils.SpinnerComplex_Carica(this.getContext(), this,
				new String[] { spinnerText }, bean, null, mFont);

		// The listener is used without a null check, so setItems needs a non-null listener.
		listener.onItemsSelected(selected);

	}

	Dialog m_dial = null;

	@Override
	public boolean performClick() {
		if (items != null) {
			m_dial = new Dialog(this.getContext());

			CharSequence[] chars = new CharSequence[items.size()];
			for (int i = 0; i < items.size(); i++)
				chars[i] = items.get(i).get(fieldName);

			m_dial.setTitle(dialogTitle);
			m_dial.setContentView(R.layout.dialog_multichoice);

			ListView list = (ListView) m_dial.findViewById(R.id.listView);
			// A new adapter is built on every open and reads selected directly, so the rows show
			// the current flags.
			m_itemsAdapter = new ItemsAdapter(this.getContext(),
					R.layout.multichoice_custom_simple, items);
			list.setAdapter(m_itemsAdapter);
			list.setTextFilterEnabled(true);

			Button btn = (Button) m_dial.findViewById(R.id.btnOK);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The field is cleared in finally so m_dial is null even if dismiss throws;
					// the text is refreshed only after a successful dismiss.
					try {
						m_dial.dismiss();
					} finally
					{
						m_dial = null;
					}
					RefreshMultiSpinner();
				}
			});

			// A cancel also ends in RefreshMultiSpinner via onCancel, so toggles made in the
			// dialog are kept either way.
			m_dial.setOnCancelListener(this);
			m_dial.show();

			ViewGroup vg = (ViewGroup) m_dial.findViewById(android.R.id.content);
			layoutUtils.setFont(vg, mFont);
			layoutUtils.ApplyDialogStyle(m_dial,Gravity.CENTER);

		
		}

		return true;
	}

	ItemsAdapter m_itemsAdapter;

	/**
	 * Row adapter over the same items list; each row's checkbox mirrors selected[position].
	 */
	private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>> {

		private ArrayList<Hashtable<String, String>> items;
		LayoutUtils lu = new LayoutUtils();

		public ItemsAdapter(Context context, int textViewResourceId,
				ArrayList<Hashtable<String, String>> _items) {
			super(context, textViewResourceId, _items);
			this.items = _items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.multichoice_custom_simple, null);
			}

			v.setVerticalFadingEdgeEnabled(false);
			v.setHorizontalFadingEdgeEnabled(false);

			CheckBox chk = (CheckBox) v.findViewById(R.id.choiceCheck);
			// The position travels in the tag as a string, and the change listener parses it back,
			// so a recycled row always writes to the index it currently shows.
			chk.setTag("" + position);
			// This runs after the tag is updated but before the new listener is attached, so a
			// recycled row's old listener fires with the new tag and only writes back the value it
			// was given.
			chk.setChecked(selected[position]);
			chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					int position = Integer.parseInt("" + buttonView.getTag());
					if (isChecked) {
						selected[position] = true;
					} else {
						selected[position] = false;
					}
				}
			});

			TextView tx = (TextView) v.findViewById(R.id.choiceText);
			tx.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the label toggles the sibling checkbox found through the parent,
					// which fires the change listener that updates selected.
					CheckBox chk = (CheckBox) ((ViewGroup) v.getParent())
							.findViewById(R.id.choiceCheck);
					chk.setChecked(!chk.isChecked());
				}
			});

			lu.TextView_SetText(tx, items.get(position).get(fieldName));

			lu.setFont((ViewGroup) v, mFont);

			return v;

		}
	}

	public interface MultiSpinnerListener {
		public void onItemsSelected(boolean[] selected);
	}

	/**
	 * Set the checkbox items
	 * 
	 * 
	 * @param items
	 * @param allText
	 * @param listener
	 */
	public void setItems(ArrayList<Hashtable<String, String>> items,
			String fieldName, String allText, boolean[] preselected,
			MultiSpinnerListener listener) {
		// items must be non-null; a non-null preselected needs at least items.size() entries or
		// the copy loop throws.
		this.items = items;
		this.defaultText = allText;
		this.listener = listener;
		this.fieldName = fieldName;

		// unselected unless preselected
		selected = new boolean[items.size()];
		for (int i = 0; i < selected.length; i++) {
			// A null preselected leaves every flag false; otherwise the values are copied one by
			// one, so later changes to the caller's array do not affect the selection.
			selected[i] = (preselected == null ? false : preselected[i]);
		}

		// Renders the text and immediately calls the listener with the starting selection.
		RefreshMultiSpinner();
	}

}

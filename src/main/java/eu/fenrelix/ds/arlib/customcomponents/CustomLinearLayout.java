/*
 * A LinearLayout that records its own width and height on every layout pass and then calls an
 * optional listener, so callers can read the laid-out size once layout has happened. Before the
 * first pass both getters return 0.
 */
package eu.fenrelix.ds.arlib.customcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {

	private OnLayoutListener m_onLayoutListener;
	private int m_width, m_height;
	public interface OnLayoutListener{
		void gotLayout();
	};
	
	public CustomLinearLayout(Context context) {
		super(context);

	}

	public CustomLinearLayout(Context context, int _rotation) {
		super(context);
		
		
	}

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	
	public int getLayoutWidth(){
		return m_width;
	}
	
	public int getLayoutHeight(){
		return m_height;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Size comes from the bounds the parent assigns: l=10 and r=310 give a width of 300.
		m_width = r - l;
		m_height = b - t;	
		// Runs on every pass, even when changed is false, and only after both size fields are
		// updated.
		if (m_onLayoutListener != null) {
			m_onLayoutListener.gotLayout();
		}
	}

	public void setOnLayoutListener(OnLayoutListener  onLayoutListener){
		m_onLayoutListener = onLayoutListener;
	}
	
}

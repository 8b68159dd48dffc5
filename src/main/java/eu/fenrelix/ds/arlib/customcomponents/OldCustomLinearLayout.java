package eu.fenrelix.ds.arlib.customcomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class OldCustomLinearLayout extends LinearLayout {

	private int m_rotation = 10;
	
	public OldCustomLinearLayout(Context context) {
		super(context);
	}

	public OldCustomLinearLayout(Context context, int _rotation) {
		super(context);
		m_rotation = _rotation;
		
	}

	public OldCustomLinearLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	/**
	 * setRotate replaces the matrix, so two calls with 10 rotate children by 10, as onDraw does.
	 * The int constructor does not touch the matrix.
	 */
	public void setRotation(int _rotation){
		m_rotation = _rotation;
		m_matrix.setRotate(m_rotation);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Turns about the canvas centre by 10 degrees until a rotation is set.
		canvas.rotate(m_rotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
		super.onDraw(canvas);
	}

	Matrix m_matrix = new Matrix();
	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.concat(m_matrix);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
	
}

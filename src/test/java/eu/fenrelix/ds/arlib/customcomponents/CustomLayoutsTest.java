/*
 * Measures and lays out the custom layouts under Robolectric as a screen would. It checks that a
 * layout's reported size excludes its position in the parent, and that setting the same rotation
 * twice turns by the angle only once.
 */
package eu.fenrelix.ds.arlib.customcomponents;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The custom layouts placed and turned as a screen would. */
@RunWith(RobolectricTestRunner.class)
public class CustomLayoutsTest {

	@Test
	public void layoutSizeLeavesOutItsOffsetInTheParent() {
		LinearLayout parent = new LinearLayout(RuntimeEnvironment.getApplication());
		// The padding places the child at (10, 20). Its reported size is still 100 by 50, not 110
		// by 70.
		parent.setPadding(10, 20, 0, 0);
		CustomLinearLayout layout = new CustomLinearLayout(RuntimeEnvironment.getApplication());
		parent.addView(layout, new LinearLayout.LayoutParams(100, 50));
		int spec = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY);
		parent.measure(spec, spec);
		parent.layout(0, 0, 300, 300);
		assertEquals(100, layout.getLayoutWidth());
		assertEquals(50, layout.getLayoutHeight());
	}

	@Test
	public void rotationSetTwiceTurnsChildrenByTheAngleOnce() {
		OldCustomLinearLayout layout = new OldCustomLinearLayout(RuntimeEnvironment.getApplication());
		layout.setRotation(90);
		layout.setRotation(90);
		float[] p = { 1, 0 };
		// Mapping (1, 0) gives (0, 1), a single 90 degree turn. Two turns would give (-1, 0).
		layout.m_matrix.mapPoints(p);
		assertEquals(0, p[0], 1e-4);
		assertEquals(1, p[1], 1e-4);
	}
}

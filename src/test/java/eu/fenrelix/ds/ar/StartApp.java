package eu.fenrelix.ds.ar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import eu.fenrelix.ds.arlib.AppTestBase;

/**
 * The app's start (README): starts the stand-in servers and points the app's server settings at
 * them (AppTestBase), launches Main as a phone would, follows each activity that the app starts, and saves a
 * PNG of the screen it reaches under target/screens/. It presses nothing for the user.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity top = launch();
		System.out.println("started " + top.getClass().getName());
		Intent next;
		for (int i = 0; i < 10; i++) {
			idleFor(2000);
			next = shadowOf(app).getNextStartedActivity();
			if (next == null || next.getComponent() == null)
				break;
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			top = Robolectric.buildActivity(cls, next).setup().get();
			System.out.println("started " + cls.getName());
		}
		save(top, new File("target/screens/" + top.getClass().getSimpleName() + ".png"));
	}

	/** The activity's window with the dialog on top of it, if one shows. */
	private static void save(Activity activity, File png) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		decor.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View d = dialog.getWindow().getDecorView();
			canvas.translate((bmp.getWidth() - d.getWidth()) / 2f, (bmp.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved: " + png);
	}
}

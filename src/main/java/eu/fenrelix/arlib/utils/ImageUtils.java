package eu.fenrelix.arlib.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

/**
 * Bitmap helpers: camera preview size choice, rotation, loading from file or URL, rounded
 * corners and saving as JPEG.
 */
public class ImageUtils {

	/**
	 * How far a preview size's aspect ratio may be from the surface's and still count as a match.
	 */
	static final double ASPECT_TOLERANCE = 0.1;

	/**
	 * JPEG quality used by BitmapToDisk.
	 */
	static final int JPEG_QUALITY = 90;

	/**
	 * Picks the preview size that best fits a w x h surface: among the sizes with the surface's
	 * aspect ratio, the one whose shorter side is closest to the surface's shorter side; when no
	 * size has that ratio, the closest shorter side of all. Sides are compared longer to longer,
	 * because camera sizes are landscape while the surface may be portrait. Example: sizes 320x240
	 * and 640x480 for a 480x640 surface give 640x480. Returns null only for a null or empty list.
	 */
	public static Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
		if (sizes == null)
			return null;

		double targetRatio = (double) Math.max(w, h) / Math.min(w, h);
		int targetShort = Math.min(w, h);

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		for (Camera.Size size : sizes) {
			double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			int diff = Math.abs(Math.min(size.width, size.height) - targetShort);
			if (diff < minDiff) {
				optimalSize = size;
				minDiff = diff;
			}
		}

		// no size with the same shape: take the closest height
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				int diff = Math.abs(Math.min(size.width, size.height) - targetShort);
				if (diff < minDiff) {
					optimalSize = size;
					minDiff = diff;
				}
			}
		}
		return optimalSize;
	}

	/**
	 * Returns src turned clockwise by the given degrees, in a new bitmap large enough for the
	 * turned image. A null src gives null.
	 */
	public static Bitmap RotateBitmap(Bitmap src, float degrees) {
		if (src == null)
			return null;

		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/**
	 * Decodes the image file at pathAndFile and scales it to w x h density-independent pixels
	 * (w x h pixels on a medium-density screen, twice that on an extra-high one). Returns null
	 * when the file cannot be decoded.
	 */
	public Bitmap FileToBitmap(Context ctx, String pathAndFile, int w, int h) {
		Bitmap bmp = BitmapFactory.decodeFile(pathAndFile);
		if (bmp == null)
			return null;

		float density = ctx.getResources().getDisplayMetrics().density;
		int width = Math.max(1, Math.round(w * density));
		int height = Math.max(1, Math.round(h * density));
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}

	/**
	 * Returns a copy of src with its corners rounded by radius pixels; the cut corners are
	 * transparent.
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap src, float radius) {
		Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
		RectF rectF = new RectF(rect);

		// the rounded shape first, then the image only where the shape was drawn
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(rectF, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, rect, rect, paint);

		return output;
	}

	/**
	 * Saves bmp as JPEG in folder + name + ".jpg" (folder must end with "/"), creating the folder
	 * when missing and replacing an existing file. A null bitmap writes nothing and gives false.
	 */
	public boolean BitmapToDisk(Bitmap bmp, String folder, String name) throws IOException {
		if (bmp == null)
			return false;

		File dir = new File(folder);
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("Cannot create folder " + folder);

		FileOutputStream out = new FileOutputStream(folder + name + ".jpg");
		try {
			return bmp.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		} finally {
			out.close();
		}
	}

	/**
	 * Downloads the image at url and decodes it. Returns null when the answer is not an image;
	 * network failures throw.
	 */
	public static Bitmap BitmapFromURL(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(input);
			} finally {
				input.close();
			}
		} finally {
			connection.disconnect();
		}
	}

}

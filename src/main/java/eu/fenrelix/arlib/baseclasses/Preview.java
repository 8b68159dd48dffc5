/*
 * Shows the camera preview on a surface and turns taps into the names of POI bitmaps drawn by
 * DrawOnTop. Creating the surface opens the camera. surfaceChanged picks a preview size for the
 * surface, starts the preview and records the running state in Globals. SpegniFotocamera stops the
 * preview and releases the camera. A touch that ends within half a tile of where it began is
 * looked up in DrawOnTop's touch grid, and the hit name, or an empty string, goes to the listener.
 * setDrawOnTop must be called before any tap is handled.
 */
package eu.fenrelix.arlib.baseclasses;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import eu.fenrelix.arlib.baseclasses.globals.Globals;
import eu.fenrelix.arlib.beans.BitBean;
import eu.fenrelix.arlib.constants.LibARConstants;
import eu.fenrelix.arlib.interfaces.CustomTouchListener;
import eu.fenrelix.arlib.utils.ImageUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;

@SuppressWarnings("deprecation")
public class Preview extends SurfaceView implements SurfaceHolder.Callback
{
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;

    /**
     * With 10, a tap must stay within 10 / 2 = 5 px on each axis.
     */
    private int tileSize = 10;
    private CustomTouchListener customTouchListener = null;
    private DrawOnTop m_onTopLayer;

    /**
     * When true, hit areas reach a fifth of the bitmap size further up, right and down.
     */
    private boolean m_setDoublePOIBitSizeForSmallerScreens;

    public boolean isDoublePOIBitSizeForSmallerScreens()
    {
        return m_setDoublePOIBitSizeForSmallerScreens;
    }

    public void setDoublePOIBitSizeForSmallerScreens(boolean setDoublePOIBitSizeForSmallerScreens)
    {
        this.m_setDoublePOIBitSizeForSmallerScreens = setDoublePOIBitSizeForSmallerScreens;
    }

    public Preview(Context context)
    {
        super(context);

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        // Push buffers are needed for camera preview on older Android versions; later versions
        // ignore this setting.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }

    /*****************************
     * set the listener notified with the name of the touched bitmap when
     * the surface is tapped.
     ****************************/
    public void setOnCustomTouchListener(CustomTouchListener listener)
    {
        this.customTouchListener = listener;
    }

    public void setDrawOnTop(DrawOnTop _onTopLayer)
    {
        this.m_onTopLayer = _onTopLayer;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // If the camera failed to open, mCamera is null and no preview starts.
        if (mCamera != null)
        {
            try
            {
                // Now that the size is known, set up the camera parameters
                // and begin the preview.
                if (Globals.isCameraRunning())
                    mCamera.stopPreview();

                Camera.Parameters parameters = mCamera.getParameters();

                List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
                Camera.Size optimalSize = ImageUtils.getOptimalSize(sizes, width, height);

                parameters.setPreviewSize(optimalSize.width, optimalSize.height);
                mCamera.setParameters(parameters);
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();

                Globals.setCameraRunning(true);

            } catch (IOException exception)
            {
                exception.printStackTrace();
                // The failure is recorded in Globals' force-close flag.
                Globals.setForceClose(true);
            }
        }

    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        // The camera is opened here, and its preview starts later in surfaceChanged once the size
        // is known.
        AvviaFotocamera();
    }

    public void AvviaFotocamera()
    {
        // The Surface has been created, acquire the camera.
        try
        {
            // Any error, such as the camera being held elsewhere, is logged and leaves mCamera
            // null.
            mCamera = Camera.open();
        } catch (Exception ex)
        {
            Log.e(LibARConstants.TAG, "Errore in AvviaFotocamera : " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when no camera is held. Clearing mCamera makes a second call a no-op.
     */
    public void SpegniFotocamera()
    {
        if (mCamera != null)
        {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            Globals.setCameraRunning(false);
        }
    }

    /**
     * The camera is not released here; that is left to SpegniFotocamera.
     */
    public void surfaceDestroyed(SurfaceHolder holder)
    {

    }

    /**
     * Accumulate the distance dragged during ACTION_MOVE events.
     */
    private int xOffset;
    private int yOffset;

    private int xTouchDown;
    private int yTouchDown;

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int touchX = 0;
        int touchY = 0;

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            touchX = (int) event.getX();
            touchY = (int) event.getY();

            xTouchDown = touchX;
            yTouchDown = touchY;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // touchX and touchY are locals reset to 0 on each call, so xDiff is the negative
            // current x, e.g. x 120 adds -120 to xOffset.
            int xDiff = touchX - (int) event.getX();
            int yDiff = touchY - (int) event.getY();

            xOffset = xOffset + xDiff;
            yOffset = yOffset + yDiff;

            touchX = (int) event.getX();
            touchY = (int) event.getY();

        } else if (event.getAction() == MotionEvent.ACTION_UP)
        {

            // A tap: the finger moved less than half a tile since ACTION_DOWN
            if (Math.abs(event.getX() - xTouchDown) < tileSize / 2
                    && Math.abs(event.getY() - yTouchDown) < tileSize / 2)
            {

                touchX = (int) event.getX();
                touchY = (int) event.getY();

                if (this.customTouchListener != null)
                    this.customTouchListener.onTouchItem(this.GetTouchedBitName(touchX, touchY));
            }
        }

        // Returning true consumes the event, so MOVE and UP events keep arriving.
        return true;
    }

    private String GetTouchedBitName(int xTouch, int yTouch)
    {
        String ret = "";

        // With overlapping bitmaps, the first matching entry in the Hashtable's order wins.
        Enumeration<String> en = this.m_onTopLayer.getHashPOIGrid().keys();

        while (en.hasMoreElements())
        {
            BitBean bean = m_onTopLayer.getHashPOIGrid().get(en.nextElement());

            int beanPosX = bean.getPosX();
            int beanPosY = bean.getPosY();
            int beanPosX_Width = bean.getPosX() + bean.getBitmap().getWidth();
            int beanPosY_Height = bean.getPosY() + bean.getBitmap().getHeight();

            if (m_setDoublePOIBitSizeForSmallerScreens)
            {
                // E.g. a 50x40 bitmap at (100,200) normally covers x 100-150, y 200-240. Enlarged,
                // it covers x 100-160, y 192-248.
                beanPosY = beanPosY - bean.getBitmap().getHeight() / 5;
                beanPosX_Width = beanPosX_Width + bean.getBitmap().getWidth() / 5;
                beanPosY_Height = beanPosY_Height + bean.getBitmap().getHeight() / 5;
            }

            if (xTouch >= beanPosX && xTouch <= beanPosX_Width && yTouch >= beanPosY && yTouch <= beanPosY_Height)
            {
                ret = bean.getBitName();
                break;
            }
        }

        return ret;
    }

}

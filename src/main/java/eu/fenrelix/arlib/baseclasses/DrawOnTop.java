/*
 * Paints a transparent layer over the camera preview. Each draw paints, in order, the POI bitmaps
 * in distance order, the text labels, and then a radar with markers and a rotated grid. The
 * setters must supply the hashtables, display, sensors and positioning bean before drawing. When
 * m_hashBitLayout is set, the distance-ordered list must be set too. On a draw where
 * m_timeToStoreGrid is true, each painted POI bitmap is recorded with its position in
 * m_hashPOIGrid, which Preview reads to turn a tap into a bitmap name.
 */
package eu.fenrelix.arlib.baseclasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Display;
import android.view.View;

import eu.fenrelix.arlib.beans.BitBean;
import eu.fenrelix.arlib.beans.PositioningControlsBean;
import eu.fenrelix.arlib.beans.SensorsBean;
import eu.fenrelix.arlib.beans.TextBean;

import java.util.Enumeration;
import java.util.Hashtable;

public class DrawOnTop extends View
{
    private Bitmap m_bitmap = null;

    private Hashtable<String, BitBean> m_hashBitLayout = null;
    private Hashtable<String, BitBean> m_hashBitRadarMarkers = null;
    private Hashtable<String, TextBean> m_hashTextLayout = null;

    private Display m_display;
    private String m_textToDisplay = "";
    private PositioningControlsBean m_posBean;
    /**
     * Touch grid keyed by bit name. It is created here, so the getter never returns null.
     */
    private Hashtable<String, BitBean> m_hashPOIGrid = new Hashtable<String, BitBean>();
    private SensorsBean m_sensors = null;
    /**
     * Keys are the string indices "0", "1", ... and values are text whose part after the first "|"
     * is the id suffix used for lookup.
     */
    private Hashtable<String, String> m_hashPOIDistanceOrderedList = null;

    /**
     * Starts true so the first draw fills the touch grid.
     */
    private boolean m_timeToStoreGrid = true;

    public DrawOnTop(Context context)
    {
        super(context);
    }

    /**
     * View width minus the default button width plus twice the button border distance, e.g. 800 -
     * 100 + 2 * 10 = 720. Without a positioning bean the full width is returned.
     */
    public int getVisibleWidth()
    {
        if (m_posBean != null)
            return this.getWidth() - m_posBean.getDefBtnWidth() + 2 * m_posBean.getBtnBorderRDistance();

        return this.getWidth();
    }

    public void setDisplay(Display _display)
    {
        this.m_display = _display;
    }

    public void setLayoutBitmapHashtable(Hashtable<String, BitBean> _arrLayout)
    {
        this.m_hashBitLayout = _arrLayout;
    }

    public void setRadarMarkersBitmapHashtable(Hashtable<String, BitBean> _arrLayout)
    {
        this.m_hashBitRadarMarkers = _arrLayout;
    }

    public void setLayoutTextHashtable(Hashtable<String, TextBean> _arrLayout)
    {
        this.m_hashTextLayout = _arrLayout;
    }

    public void setCurrentSensors(SensorsBean _sensors)
    {
        this.m_sensors = _sensors;
    }

    public Hashtable<String, BitBean> getHashPOIGrid()
    {
        return this.m_hashPOIGrid;
    }

    public void setPositioningBean(PositioningControlsBean _posBean)
    {
        this.m_posBean = _posBean;
    }

    public PositioningControlsBean getPositioningBean()
    {
        return this.m_posBean;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setStyle(Paint.Style.FILL);

        // Draw all the components on layer
        if (this.m_hashBitLayout != null)
        {
            // Cleared only when a rebuild is due, so the previous entries vanish. Otherwise the
            // grid keeps the positions from an earlier draw.
            if (m_timeToStoreGrid)
                m_hashPOIGrid.clear();

            // Reads keys "0" to size-1 in order, so the list must hold every index in that range;
            // the distance order decides which bitmap is drawn over which.
            for (int i = 0; i < m_hashPOIDistanceOrderedList.size(); i++)
            {
                String key = m_hashPOIDistanceOrderedList.get("" + i);
                // Keeps the text after the first "|", e.g. "350|12" gives "12". With no "|",
                // indexOf gives -1 and the whole string is kept.
                key = key.substring(key.indexOf("|") + 1);

                BitBean bean = null;
                // Prefixes are tried in the order POI, SKIAREA, ACTIVITY and the first match wins.
                // An id with none of them is skipped.
                if (m_hashBitLayout.containsKey("POI" + key))
                    bean = m_hashBitLayout.get("POI" + key);
                else if (m_hashBitLayout.containsKey("SKIAREA" + key))
                    bean = m_hashBitLayout.get("SKIAREA" + key);
                else if (m_hashBitLayout.containsKey("ACTIVITY" + key))
                    bean = m_hashBitLayout.get("ACTIVITY" + key);

                if (bean != null)
                {
                    Bitmap bit = bean.getBitmap();

                    // If rotate, create the new bitmap
                    if (bean.getRotation() != 0)
                    {
                        Matrix matrix = new Matrix();

                        matrix.reset();
                        matrix.postRotate(bean.getRotation(), m_display.getHeight() / 2, m_display.getWidth() / 2);

                        // createBitmap with a rotation matrix returns a new bitmap sized to the
                        // rotated bounds, which is drawn with its top-left corner at the bean
                        // position.
                        bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
                    }

                    canvas.drawBitmap(bit, bean.getPosX(), bean.getPosY(), paint);
                    // Stores the unrotated bitmap, so the hit area uses the original width and
                    // height at posX, posY.
                    StoreInTouchGrid(bean.getBitName(), bean.getBitmap(), bean.getPosX(), bean.getPosY());
                }
            }
        }

        // Draw all the texts on layer
        if (this.m_hashTextLayout != null)
        {
            // Hashtable enumeration has no set order, so overlapping labels are drawn in no fixed
            // order.
            Enumeration<String> keys = m_hashTextLayout.keys();

            while (keys.hasMoreElements())
            {
                TextBean bean = m_hashTextLayout.get(keys.nextElement());

                Rect rect = new Rect();
                paint.getTextBounds(bean.getLabelText(), 0, bean.getLabelText().length(), rect);

                // The label bitmap is as wide as the measured text (at least 1 px, as an empty
                // text measures 0) and a fixed 60 px tall. The text baseline sits at the font size.
                Bitmap bm = Bitmap.createBitmap(Math.max(1, rect.width()), 60, Bitmap.Config.ARGB_4444);

                // The colour stays on the shared paint, so each label sets its own before drawing.
                paint.setColor(bean.getFontColor());
                Canvas c = new Canvas(bm);

                // The baseline y is the font size truncated to int, e.g. 18.5 gives 18. Glyphs
                // reaching below 60 px are cut off by the bitmap height.
                c.drawText(bean.getLabelText(), 0, (int) bean.getFontSize(), paint);

                canvas.drawBitmap(bm, bean.getPosX(), bean.getPosY(), null);
            }

        }

        // The radar is drawn last, on top of the POIs and labels.
        WriteControls(canvas);

        // After one draw the grid stays frozen until setTimeToStoreGrid(true) is called again.
        m_timeToStoreGrid = false;

        super.onDraw(canvas);
    }

    /**
     * Draws the radar background, then the markers, then the rotated grid over them, then the
     * radar area bitmap, all shifted 10 px right and 10 px up from the centre. Any exception is
     * caught and printed so the rest of the frame still shows.
     */
    private void WriteControls(Canvas canvas)
    {
        android.graphics.Matrix matrix;

        // Saved so that the restore after a failed draw below has a matching save.
        canvas.save();
        try
        {
            if (this.m_sensors != null)
            {
                matrix = new android.graphics.Matrix();

                double orientation = this.m_sensors.getRadarGridOrientation();

                // Write Radar
                Bitmap radar = BitmapFactory.decodeResource(this.getResources(),
                        this.m_posBean.getIdRes_Radar());
                // Centres the radar on the radar centre, e.g. centre (100,400) and a 160x160 radar
                // give a top-left corner of (100-80+10, 400-80-10) = (30,310).
                canvas.drawBitmap(radar, this.m_posBean.getPosXradarCenter() - radar.getWidth() / 2 + 10,
                        this.m_posBean.getPosYradarCenter() - radar.getHeight() / 2 - 10, null);

                // Write RadarGrid
                Bitmap radar_grid = BitmapFactory.decodeResource(this.getResources(),
                        this.m_posBean.getIdRes_RadarGrid());

                matrix.reset();
                matrix.postRotate((float) orientation, this.m_display.getWidth() / 2, this.m_display.getHeight() / 2);
                radar_grid = Bitmap.createBitmap(radar_grid, 0, 0, radar_grid.getWidth(), radar_grid.getHeight(),
                        matrix, true);

                // Write all bits on Radar Grid
                if (this.m_hashBitRadarMarkers != null)
                {
                    Enumeration<String> keys = m_hashBitRadarMarkers.keys();

                    while (keys.hasMoreElements())
                    {
                        BitBean bean = m_hashBitRadarMarkers.get(keys.nextElement());

                        Bitmap bit = bean.getBitmap();

                        // Marker positions are treated as centres, with the same +10/-10 shift as
                        // the radar.
                        canvas.drawBitmap(bit, bean.getPosX() - bit.getWidth() / 2 + 10,
                                bean.getPosY() - bit.getHeight() / 2 - 10, null);

                    }
                }

                // The grid is drawn after the markers, so it covers them where it is opaque.
                canvas.drawBitmap(radar_grid, this.m_posBean.getPosXradarCenter() - radar_grid.getWidth() / 2 + 10,
                        this.m_posBean.getPosYradarCenter() - radar_grid.getHeight() / 2 - 10, null);

                // Write Radar Area
                canvas.drawBitmap(this.m_posBean.getBitmapRadarArea(),
                        this.m_posBean.getPosXradarCenter() - radar.getWidth() / 2 + 10,
                        this.m_posBean.getPosYradarCenter() - radar.getHeight() / 2 - 10, null);

            }
            canvas.restore();

        } catch (Exception ex)
        {
            canvas.restore();
            ex.printStackTrace();
        }
    }

    private void StoreInTouchGrid(String _bitName, Bitmap _bit, int startX, int startY)
    {
        // Delegates with onTop set to false.
        StoreInTouchGrid(_bitName, _bit, startX, startY, false);
    }

    private void StoreInTouchGrid(String _bitName, Bitmap _bit, int startX, int startY, boolean onTop)
    {
        // Records only while a rebuild is due. A repeated name replaces the earlier entry.
        if (m_timeToStoreGrid)
        {
            BitBean bean = new BitBean();
            bean.setBitName(_bitName);
            bean.setBitmap(_bit);
            bean.setPosX(startX);
            bean.setPosY(startY);

            this.m_hashPOIGrid.put(_bitName, bean);
        }
    }

    /**
     * Passing true makes the next draw clear and rebuild the touch grid.
     */
    public void setTimeToStoreGrid(boolean b)
    {
        this.m_timeToStoreGrid = b;
    }

    public void setSortedVisiblePOIList(Hashtable<String, String> _hashPOIDistanceOrderedList)
    {
        m_hashPOIDistanceOrderedList = _hashPOIDistanceOrderedList;
    }
}

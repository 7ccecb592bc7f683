package rmc.gui.advc.videotask;

import java.awt.Dimension;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;

/**
 * This is the model for the video task, and contains all local state.  The VideoModel is self-
 * contained except for input, sent frame-by-frame by the coder.
 * <BR><BR>
 * The model contains two major areas of information: the pixel data and model properties.  The pixel data
 * consists of: a byte array that contains individual pixel values, stored in row-wise order, a rectangle
 * defining the area of the pixel array that has changed (dirty region) since the last paint, a
 * boolean indicating whether the model is dirty (true) or up-to-date (false), and an indexed color model
 * for converting pixel values to actual colors.  Model properties are a group of integer fields that
 * define the state of the task and are necessary to interpret the pixel data correctly.  The model
 * properties consist of: video decimation scale, pixel array width and height, and bitmap width and
 * height.
 */
public class VideoModel {

    /**
     * The pixel array is allocated once at this maximum, one byte per pixel: 1024 * 768 = 786,432
     * bytes. Sizes set later are not checked against it, so a width times height above this would
     * index past the array.
     */
    private static final int MAX_VIDEO_WIDTH  = 1024;
    private static final int MAX_VIDEO_HEIGHT =  768;

    // Pixel array: array is stored in row-wise order, and is set to the maximum size.  The active
    //   pixel array default width and height and the bitmap default width and height are the maximum
    //   values possible.
    private byte[] m_baPixels                     = new byte[MAX_VIDEO_WIDTH * MAX_VIDEO_HEIGHT * 1];
    private int    m_nPixelArrayWidth             = MAX_VIDEO_WIDTH;
    private int    m_nPixelArrayHeight            = MAX_VIDEO_HEIGHT;
    private int    m_nDecimationFactor            = 1;
    private int    m_nBitmapWidth                 = MAX_VIDEO_WIDTH;
    private int    m_nBitmapHeight                = MAX_VIDEO_HEIGHT;
    private ListenerList m_listeners              = new ListenerList();

    // The indexed color model is used for mapping pixel values into either grayscale or colors. By
    //   using this scheme, the display can be separated from the data, cutting down on the number of
    //   data updates needed to decompress a frame.  By using an indexed color model, and using a
    //   drawImage() from the component's context, the data is updated only once every frame rather
    //   than at each individual pixel.
    private IIndexColorModel m_indexColorModel;

    // The dirty region rectangle tracks the area of the pixel array that has been changed since the
    //   last data paint, so that the paint routine that updates the GUI doesn't have to transfer the
    //   entire array to the GUI and only updates the part that is dirty.
    int m_nDirtyRegionLeft;
    int m_nDirtyRegionTop;
    int m_nDirtyRegionRight;
    int m_nDirtyRegionBottom;

    // The dirty flag tells whether there is still data to be used.  If the model is dirty, then there
    //   is data.  If the model is NOT dirty, then there is no data.  If the model is dirty, then the
    //   dirty region rectangle is used to determine which of the pixel array's data needs updating.
    //   Dirty is set when a decompress is performed and data is added to the pixel array.  Dirty is
    //   cleared whenever a paint() is received and the data has been successfully translated into a
    //   BufferedImage to be displayed.
    private boolean m_isDirty = false;

    VideoModel()
    {
        m_indexColorModel = new DVCIndexColorModel();

        // The pixels start white (0xff), as after reset, but the dirty flag stays false, so
        // nothing is painted until data arrives or reset is called.
        for (int i=0; i<m_baPixels.length; i++) {
            m_baPixels[i] = (byte)0xff;
        }
    }


////////////////////////////////////////////////////////////////////////////////////////////////////
//  Pixel data methods.
////////////////////////////////////////////////////////////////////////////////////////////////////

    /** Expands the dirty region to include the passed area, because something was painted there. */
    synchronized void updateDirtyRegion(int left, int top, int right, int bottom)
    {
        // The region only ever grows. It shrinks only when setDirty(false) reseeds it. Before the
        // first setDirty(false), all four edges are 0, so the first update still extends the
        // region from the origin.
        if (left < m_nDirtyRegionLeft) {
            m_nDirtyRegionLeft = left;
        }
        if (right > m_nDirtyRegionRight) {
            m_nDirtyRegionRight = right;
        }
        if (top < m_nDirtyRegionTop) {
            m_nDirtyRegionTop = top;
        }
        if (bottom > m_nDirtyRegionBottom) {
            m_nDirtyRegionBottom = bottom;
        }

        setDirty(true);
        // setDirty(true) has already notified DirtyRegionL listeners, so every call here reaches
        // them twice.
        fireDirtyRegionChangedEvent();
    }

    /**
     * Main view method for getting the dirty flag so can tell if image is current or needs updating.
     */
    public synchronized boolean isDirty()
    {
        return m_isDirty;
    }


    /**
     * Setter for the dirty flag so other parts of the model can set it.  Sets flag to passed-in
     *   value, and if flag is false, means updates are done and resets dirty region to empty
     *   (no dirty area).
     */
    synchronized void setDirty(boolean isDirty)
    {
        m_isDirty = isDirty;
        if (m_isDirty == false) {
            // Reset dirty region so nothing marked as dirty.
            m_nDirtyRegionLeft = m_nPixelArrayWidth - 1;
            m_nDirtyRegionTop  = m_nPixelArrayHeight - 1;
            // Resetting to an inverted rectangle (left and top at the far edge, right and bottom
            // at 1) lets the next updateDirtyRegion call take the passed bounds directly. For
            // width 1024, left becomes 1023, so update(10, 20, 30, 40) gives left 10, top 20,
            // right 30, bottom 40. Because right and bottom never drop below 1, they stay 1 for a
            // region ending at 0.
            m_nDirtyRegionRight = 1;
            m_nDirtyRegionBottom = 1;
        }
        else {
            fireDirtyRegionChangedEvent();
        }
    }

    /** This returns the pixel data array for the active viewer. */
    byte[] getPixelData() { return m_baPixels; }

    /** This returns the current color model for the active viewer. */
    IIndexColorModel getColorModel() { return m_indexColorModel; }

    /** This changes the current indexed color model for the active viewer. */
    void setIndexColorModel(IIndexColorModel colorModel) { m_indexColorModel = colorModel; }


////////////////////////////////////////////////////////////////////////////////////////////////////
//  Listener and reset methods
////////////////////////////////////////////////////////////////////////////////////////////////////

    /** Adds a listener for events that this model fires.  (Package scope.) */
    void addModelListener(EventListener listener)
    {
        m_listeners.add(listener);
    }

    /** Removes the passed listener for events that this model fires. (Package scope.) */
    void removeModelListener(EventListener listener)
    {
        m_listeners.remove(listener);
    }

    /** Clears the array to white and marks the whole array as dirty. */
    synchronized void reset()
    {
        // Set pixel array to white (255).
        for (int i=0; i<m_baPixels.length; i++) {
            m_baPixels[i] = (byte)0xff;
        }

        // Set dirtyRegion to the whole array, and set dirty to true so the first repaint will
        //   re-draw this white color into the image, erasing any previous.
        m_nDirtyRegionLeft = 0;
        m_nDirtyRegionTop  = 0;
        // Right and bottom are set to the full width and height, so an event built now reports
        // exactly the array size. Setting the region before setDirty(true) means the event fired
        // there already sees the whole array.
        m_nDirtyRegionRight = m_nPixelArrayWidth;
        m_nDirtyRegionBottom = m_nPixelArrayHeight;
        setDirty(true);
    }


////////////////////////////////////////////////////////////////////////////////////////////////////
//  Model properties methods
////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Sets the size of the pixel data array used by the viewer.
     *
     * @param width    Width in pixels of the active pixel array.
     * @param height   Height in rows of the active pixel data array.
     */
    void setPixelArraySize(int width, int height)
    {
        m_nPixelArrayWidth = width;
        m_nPixelArrayHeight = height;
        fireVideoPropertyChangedEvent();
    }

    /** Gets the active pixel array's size, as a Dimension value. */
    public Dimension getPixelArraySize()
    {
        return new Dimension(m_nPixelArrayWidth, m_nPixelArrayHeight);
    }

    /** Gets the active pixel array's width in pixels. */
    public int getPixelArrayWidth()
    {
        return m_nPixelArrayWidth;
    }

    /** Gets the active pixel array's height in rows. */
    public int getPixelArrayHeight()
    {
        return m_nPixelArrayHeight;
    }

    /** Sets the decimation scale factor to use. */
    void setDecimation(int decimation)
    {
        m_nDecimationFactor = decimation;
        fireVideoPropertyChangedEvent();
    }

    /** Gets the currently set decimation (scale) factor, where 1 is no decimation. */
    public int getDecimation()
    {
        return m_nDecimationFactor;
    }

    /**
     * Sets the size of the viewport's bitmap.
     *
     * @param width    Width in pixels of the active viewport bitmap.
     * @param height   Height in rows of the active viewport bitmap.
     */
    void setBitmapSize(int width, int height)
    {
        m_nBitmapWidth = width;
        m_nBitmapHeight = height;
        fireVideoPropertyChangedEvent();
    }

    /** Gets the active viewport's bitmap size, as a Dimension value. */
    public Dimension getBitmapSize()
    {
        return new Dimension(m_nBitmapWidth, m_nBitmapHeight);
    }

    /** Gets the active viewport's bitmap width in pixels. */
    public int getBitmapWidth()
    {
        return m_nBitmapWidth;
    }

    /** Gets the active viewport's bitmap height in pixels. */
    public int getBitmapHeight()
    {
        return m_nBitmapHeight;
    }

    /**
     * This does an all-at-once setting of the model properties as a convenience so only one
     *   event fires.
     */
    void initModelProperties(
        int newDecimation,
        int newPixelArrayWidth,
        int newPixelArrayHeight,
        int newBitmapWidth,
        int newBitmapHeight )
    {
        // Assigning all five fields before firing lets listeners see one consistent set of
        // properties from a single event, instead of one event per setter.
        m_nDecimationFactor = newDecimation;
        m_nPixelArrayWidth = newPixelArrayWidth;
        m_nPixelArrayHeight = newPixelArrayHeight;
        m_nBitmapHeight = newBitmapHeight;
        m_nBitmapWidth = newBitmapWidth;

        fireVideoPropertyChangedEvent();
    }


////////////////////////////////////////////////////////////////////////////////////////////////////
//  Event/listener helper methods
////////////////////////////////////////////////////////////////////////////////////////////////////

    /** Notifies dirty region listeners that the dirty region has changed. */
    void fireDirtyRegionChangedEvent()
    {
        // This runs while the caller holds the model lock when reached from a synchronized method,
        // so listener callbacks must not block on another thread that needs this model.
        for (Iterator it = m_listeners.snapshot(); it.hasNext(); ) {
            Object o = it.next();
            if (o instanceof DirtyRegionL) {
                ((DirtyRegionL)o).modelDirtyRegionChanged();
            }
        }
    }

    /** Notifies video property listeners that the model properties have changed. */
    void fireVideoPropertyChangedEvent()
    {
        for (Iterator it = m_listeners.snapshot(); it.hasNext(); ) {
            Object o = it.next();
            if (o instanceof VideoPropertyL) {
                // A new Event is built for each listener. Each one captures the dirty region at
                // that moment.
                VideoModel.Event vme = new VideoModel.Event(this, this);
                ((VideoPropertyL)o).modelVideoPropertyChanged(vme);
            }
        }
    }


////////////////////////////////////////////////////////////////////////////////////////////////////
//  Event/listener helper classes
////////////////////////////////////////////////////////////////////////////////////////////////////

    public static class Event extends EventObject
    {
        private final VideoModel owner;
        public int dirtyRegionX;
        public int dirtyRegionY;
        public int dirtyRegionWidth;
        public int dirtyRegionHeight;

        public Event(VideoModel theOwner, VideoModel model)
        {
            super(model);
            owner = theOwner;
            dirtyRegionX = model.m_nDirtyRegionLeft;
            dirtyRegionY = model.m_nDirtyRegionTop;
            // Width and height are right minus left and bottom minus top. After setDirty(false)
            // these are negative: for width 1024 the width is 1 - 1023 = -1022. Listeners must
            // treat a non-positive size as an empty region. The fields are read without taking the
            // model lock.
            dirtyRegionWidth = model.m_nDirtyRegionRight - model.m_nDirtyRegionLeft;
            dirtyRegionHeight = model.m_nDirtyRegionBottom - model.m_nDirtyRegionTop;
        }

        public VideoModel getModel()
        { return (VideoModel)getSource(); }
    }

    public static interface VideoPropertyL extends EventListener
    {
        public void modelVideoPropertyChanged(VideoModel.Event ve);
    }

    interface DirtyRegionL extends EventListener
    {
        void modelDirtyRegionChanged();
    }

}

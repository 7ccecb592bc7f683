package rmc.gui.advc.videotask;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * VideoImageView is a JPanel, Swing component for rendering remote console
 * screen data information.  Clients of this class shall store the
 * binary video information in the VideoModel class
 *
 * @see VideoModel
 * @see rmc.gui.advc.vkvmCommandControl
 *
 */

public class VideoImageView extends JPanel 
                            implements IView, VideoModel.DirtyRegionL {
   /**
    * Logging context name for this class.
    */
   private static final String   TRACE_CTX = "VideoImageView";

   private VideoModel m_model;
   private MemoryImageSource m_memIS;
   private UpdateImageSource m_clzUpdateImage;
   private Image             m_image;
   private int   m_nBitmapX = 0, m_nBitmapY = 0,       //x and y of scaled bitmap window
   m_nDecimationFactor,
   m_nBitmapWidth,    m_nBitmapHeight,
   m_nVideoWidth,     m_nVideoHeight;
   private boolean
   m_bInvokeLaterPending = false;
   /**
    * Poll intervals in milliseconds for the update thread.
    */
   public static int
      SLEEP_TIME_ACTIVATED = 500,
      SLEEP_TIME_DEACTIVATED = 400;
   private int
   m_nInvokeLaterSleepTime = SLEEP_TIME_ACTIVATED;
   /**
    * Volatile because the update thread reads them without taking the lock.
    */
   private volatile boolean
   m_bShutDown = false,
   m_bNewVideoData = false;

   private final int MAX_TRIES = 100;
   private UpdateVideoModel m_UpdateVideoModel;

   public VideoImageView(final VideoModel vmModel) {
      // Not double buffered; paintComponent draws straight from the MemoryImageSource image.
      super(false);
      m_model = vmModel;

      m_nDecimationFactor = m_model.getDecimation();
      m_nBitmapWidth      = m_model.getBitmapWidth();
      m_nBitmapHeight     = m_model.getBitmapHeight();
      m_nVideoWidth       = m_model.getPixelArrayWidth();
      m_nVideoHeight      = m_model.getPixelArrayHeight();

      // The polling thread starts here and runs until shutDown. It is a daemon, so it does not
      // keep the JVM alive.
      m_UpdateVideoModel = new UpdateVideoModel(this);
      m_UpdateVideoModel.start();
   }

   // interfaces for VideoModel.DirtyRegionL 
   public synchronized void modelDirtyRegionChanged() {
      // Only sets a flag. The polling thread picks it up on its next wake, so screen updates lag
      // by up to the sleep time.
      m_bNewVideoData = true;
   }
   // end of interface methods for VideoModel.DirtyRegionL

   // Implementation for methods in interface IView
   public void initView(final int iScreenStartX, final int iScreenStartY,
         final int iScreenW, final int iScreenH, //what's the bit map size
         final int iVideoSizeW, final int iVideoSizeH, //what's the size of the video. 
         final int iDecimationFactor) {
      initialize(iScreenStartX, iScreenStartY, iScreenW, iScreenH,
            iVideoSizeW, iVideoSizeH, iDecimationFactor);
   }

   public JPanel getKind() {
      return this;
   }

   public Dimension getBitmapSize() {
      return new Dimension(m_nBitmapWidth, m_nBitmapHeight);
   }

   public void setBitmapSize(final Dimension pDimension) {
      setBitmapSize(pDimension.width, pDimension.height);
   }

   /**
    * Set the bitmap width and height.
    */

   public void setBitmapWidth(final int iBitmapWidth) {
      // Each single-dimension setter rescales the panel and updates the model. Setting both
      // through setBitmapSize does that work once.
      setBitmapSize(iBitmapWidth, getBitmapHeight());
   }

   public void setBitmapHeight(final int iBitmapHeight) {
      setBitmapSize(getBitmapWidth(), iBitmapHeight);
   }

   public int  getBitmapWidth () { return m_nBitmapWidth;  }
   public int  getBitmapHeight() { return m_nBitmapHeight; }

   public int getPixelArrayWidth() { return m_model.getPixelArrayWidth(); }
   public int getPixelArrayHeight(){ return m_model.getPixelArrayHeight(); }
   public byte[] getPixelArray()   { return m_model.getPixelData(); }

   public Image getViewImage() {
      return m_image;
   }

   public Dimension getPreferredSize() {
      return new Dimension(m_nBitmapWidth, m_nBitmapHeight);
   }

   public synchronized void setInvokeLaterSleepTime(final int iInvokeLaterSleepTime) {
      // Zero or a negative value falls back to SLEEP_TIME_ACTIVATED, 500 ms.
      m_nInvokeLaterSleepTime = (iInvokeLaterSleepTime > 0 ?
                                 iInvokeLaterSleepTime : SLEEP_TIME_ACTIVATED);
   }
   // end of implementation of IView methods

   // begin methods used for externally modified the settings of the view
   public void setPixelArraySize (final int iVideoW, final int iVideoH) {
      m_nVideoWidth  = iVideoW;
      m_nVideoHeight = iVideoH;

      initMemoryImageSource();

      m_model.setPixelArraySize(m_nVideoWidth, m_nVideoHeight);
   }

   public void setBitmapSize(final int iBitmapWidth, final int iBitmapHeight) {
      m_nBitmapWidth  = iBitmapWidth;
      m_nBitmapHeight = iBitmapHeight;

      // The panel is the bitmap size divided by decimation, so 1024x768 at factor 2 gives 512x384.
      // A factor of zero would throw here.
      rescaleVideo(m_nBitmapX, m_nBitmapY,
            m_nBitmapWidth  / m_nDecimationFactor,
            m_nBitmapHeight / m_nDecimationFactor);

      m_model.setBitmapSize(m_nBitmapWidth, m_nBitmapHeight);
   }

   public void setDecimation   (final int iDecimationFactor) {
      m_nDecimationFactor = iDecimationFactor;

      rescaleVideo(m_nBitmapX, m_nBitmapY,
            m_nBitmapWidth  / m_nDecimationFactor,
            m_nBitmapHeight / m_nDecimationFactor);

      m_model.setDecimation(m_nDecimationFactor);
   }

   public void shutDown() {
      // The thread stops only after finishing its current sleep, up to one sleep interval later.
      m_bShutDown = true;
   }

   public boolean imageUpdate(final Image img,
         final int infoflags,
         final int x, final int y,
         final int width, final int height) {
      // Returning false tells AWT no more updates are wanted for this image; true keeps
      // notifications coming.
      if ((infoflags & ImageObserver.ALLBITS) != 0) {
         return false;
      } else if ((infoflags & ImageObserver.ABORT) != 0) {
         // ignore it when it goes south
         return false;
      } else {
         // intermediate bits have come in, keep asking for more info, even though
         // their might have been an error.
         return true;
      }
   }

   /**
    * When this component is asked to paint itself, it will paint the component
    * to it's specified boundaries.  So the model can still be a bitmap of a
    * certain number of pixels, this method will paint the image to the correct
    * size.
    * The user of this class will pass in to this JPanel the region of the
    * model information to be painted.  This region will then get scaled to fit
    * inside of the specified JPanel boundaries.  Clients of this class will
    * need to invoke setSize or setBounds to scale this JPanel to the correct
    * amount to view the appropriate region of the video model information.
    */
   protected void paintComponent(final Graphics gPaintMe) {
      // Clip bounds are in panel coordinates, which are the video scaled down by decimation.
      Rectangle rDirtyRegion = gPaintMe.getClipBounds();

      // effectively overwrites the whole image
      if (rDirtyRegion == null) {
         rDirtyRegion = new Rectangle(0, 0, m_nBitmapWidth, m_nBitmapHeight);
      }
      // Nothing is drawn until an image source has been built.
      if(m_image != null) {
         if (m_nDecimationFactor != 1) {
            // The source rectangle is the destination multiplied by decimation. With clip
            // (10,10,100,50) and factor 2, source (20,20)-(220,120) is drawn into
            // (10,10)-(110,60).
            gPaintMe.drawImage(m_image,
                  rDirtyRegion.x,
                  rDirtyRegion.y,
                  rDirtyRegion.x + rDirtyRegion.width,
                  rDirtyRegion.y + rDirtyRegion.height,
                  rDirtyRegion.x * m_nDecimationFactor,
                  rDirtyRegion.y * m_nDecimationFactor,
                  (rDirtyRegion.x + rDirtyRegion.width ) * m_nDecimationFactor,
                  (rDirtyRegion.y + rDirtyRegion.height) * m_nDecimationFactor,
                  this);
         } else {
            // don't perform the additional calculations
            gPaintMe.drawImage(m_image,
                  rDirtyRegion.x,
                  rDirtyRegion.y,
                  rDirtyRegion.x + rDirtyRegion.width,
                  rDirtyRegion.y + rDirtyRegion.height,
                  rDirtyRegion.x,
                  rDirtyRegion.y,
                  rDirtyRegion.x + rDirtyRegion.width,
                  rDirtyRegion.y + rDirtyRegion.height,
                  this);
         }
      }
   }


   // Support methods for the core functionality of the UpdateVideoModel thread
   private boolean isNewVideoDataAvailable() {
      // Volatile read, so the model's notification is seen without locking.
      return m_bNewVideoData;
   }
   /**
    * This assumes a valid decimation factor.
    */
   private void rescaleVideo(final int iBitmapX, final int iBitmapY,
         final int iBitmapW, final int iBitmapH) {
      setBounds(iBitmapX, iBitmapY,
            iBitmapW, iBitmapH);
      revalidate();
   }

   private void initialize(final int iScreenStartX, final int iScreenStartY,
         final int iScreenW, final int iScreenH,
         final int iVideoSizeW, final int iVideoSizeH,
         final int iDecimationFactor) {
      // Fields are set before the image source is built because initMemoryImageSource reads the
      // video width and height.
      m_nBitmapX = iScreenStartX;
      m_nBitmapY = iScreenStartY;

      m_nDecimationFactor = iDecimationFactor;
      m_nBitmapWidth      = iScreenW;
      m_nBitmapHeight     = iScreenH;
      m_nVideoWidth       = iVideoSizeW;
      m_nVideoHeight      = iVideoSizeH;

      initMemoryImageSource();

      rescaleVideo(iScreenStartX, iScreenStartY, 
            iScreenW/m_nDecimationFactor, 
            iScreenH/m_nDecimationFactor);

      m_model.initModelProperties(m_nDecimationFactor, 
            m_nVideoWidth, m_nVideoHeight,
            m_nBitmapWidth, m_nBitmapHeight);
   }

   // inits the memory image source, then invokes createImage to
   // create the rendered Image from it
   private void initMemoryImageSource() {
      // Wraps the model's own pixel buffer with a scanline of video width, so each byte is an
      // index into the model's color model.
      m_memIS = new MemoryImageSource(
            m_nVideoWidth, m_nVideoHeight,
            m_model.getColorModel().getIndexColorModel(),
            m_model.getPixelData(),
            0, m_nVideoWidth);
      // Animation must be on, otherwise later newPixels calls do not reach the image.
      m_memIS.setAnimated(true);
      // pixel updates may cover only part of the buffer
      m_memIS.setFullBufferUpdates(false);

      // free up computer resources used by the image generation
      if(m_image != null) { m_image = null; }

      // The old image is replaced. The first newPixels sends the whole buffer once.
      m_image = createImage(m_memIS);
      m_memIS.newPixels();
      m_memIS.requestTopDownLeftRightResend(null);
   }

   private synchronized void setNewDataAvailable (final boolean bNewDataAvailable) {
      m_bNewVideoData = bNewDataAvailable;
   }

   private synchronized void setInvokeLaterPending (final boolean bInvokeLaterPending) {
      m_bInvokeLaterPending = bInvokeLaterPending;
   }
   private boolean isInvokeLaterPending () {
      return m_bInvokeLaterPending;
   }

   private synchronized void updateImageSource(final int x, final int y, 
         final int w, final int h) {
      // Clearing the flag first lets the polling thread queue the next update as soon as this one
      // runs.
      setInvokeLaterPending(false);
      // Only the dirty rectangle is pushed, which works because full-buffer updates are off.
      m_memIS.newPixels(x,y,w,h);
      repaint(x, y, w, h);
   }

   /**
    * This class represents the screen model being updated since our
    * implementation is to have the video and screen data together.  This may not
    * be the case in other implementations, because in other cases screen
    * data could be in one place, whereas the video data source may be in another.
    */

   static class UpdateVideoModel extends Thread {
      /**
       * Holds the view explicitly and reads its fields directly on each loop.
       */
      private final VideoImageView view;

      UpdateVideoModel(VideoImageView inView) {
         view = inView;

         setName("_UpdateVideoModel");
         setDaemon(true);
      }
      public void run() {
         // Only shutDown ends the loop; an interrupt is logged and polling continues.
         while (!view.m_bShutDown) {
            // if there's a paint requested on the image swing component
            if (!view.isInvokeLaterPending() && view.isNewVideoDataAvailable()) {
               // The UpdateImageSource constructor runs here on the polling thread, so the dirty
               // rectangle is captured now. Its run happens later on the event dispatch thread.
               SwingUtilities.invokeLater(view.new UpdateImageSource(view.m_model));
            }
            try {
               // The sleep time is read on every pass, so a change through setInvokeLaterSleepTime
               // applies from the next iteration.
               Thread.sleep(view.m_nInvokeLaterSleepTime);
            } catch (InterruptedException iExcep) {
               System.out.println("(VideoImageView)UpdateVideoModel: Exception: "+iExcep);
            }
         }
         System.out.println("Thread: "+getName()+" has shutdown!");
      }
   }

   /**
    * Carries one dirty rectangle from the polling thread to the event dispatch thread.
    */
   private class UpdateImageSource implements Runnable {

      int _x = 0, _y = 0, _w = 0, _h = 0;
      public UpdateImageSource(final VideoModel screen) 
           {
         // Edges become a width and height: left 10 and right 50 give a width of 40.
         _x = screen.m_nDirtyRegionLeft;
         _y = screen.m_nDirtyRegionTop;
         _w = screen.m_nDirtyRegionRight  - screen.m_nDirtyRegionLeft;
         _h = screen.m_nDirtyRegionBottom - screen.m_nDirtyRegionTop;
         // After the snapshot, the model's dirty state and the new-data flag are cleared, so later
         // changes gather into the next update.
         screen.setDirty(false);
         m_bNewVideoData = false;
         setInvokeLaterPending(true);
      }

      public void run() {
         updateImageSource(_x,_y,_w,_h);
      }
   }
}

package rmc.gui.advc.videotask;

import java.awt.Dimension;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * A view that renders the video represented by the data within the shared
 * data model.
 *
 * Clients of this interface shall attached as view objects to the model, to
 * be notified as model changes occur.
 *
 * Synchronization of the model shall be done by clients of model as they
 * explicitly see fit.  No guarantee of thread safety embedded in this
 * object.
 *
 * @see VideoModel
 * @see VideoModel.DirtyRegionL
 */

interface IView {
   // get a poniter to the shared memory were all short commands are to load pixel
   // data into.  So for instance, short commands relying on getPixelValue0
   // shall be able to load it's data in to index 0 of this byte array.
   public byte[] getPixelArray();

   // Get the number of arrays, or simply how wide the image buffer is
   public int getPixelArrayWidth();
   // Get the number of rows, or simply how tall the image buffer is.
   public int getPixelArrayHeight();

   /**
    * Set the size of the bitmap based on the resolution from the remote
    * host.
    *
    * Note: Try not to render this screen dimension.
    */
   public void setPixelArraySize(int iScreenW, int iScreenH);
   /**
    * VideoImageView divides the bitmap size by this factor to size its panel, so it must not be
    * zero. A factor of 2 on 1024x768 gives 512x384.
    */
   public void setDecimation   (int iDecimationFactor);
   // when the video's display width changes, let the video know about it.
   public void setBitmapWidth (int x);
   /**
    * The bitmap size is the display size, distinct from the pixel array size set by
    * setPixelArraySize.
    */
   public int  getBitmapWidth ();
   // when the video's display height changes, let the video know about it.
   public void setBitmapHeight(int y);
   public int  getBitmapHeight();
   public void setBitmapSize(Dimension pDimension);
   public void setBitmapSize(int iX, int iY);
   // the JFrame containing this instance of the view, may change the canvas size.
   // Please override in implementations. Implementations should create initialization
   // sizes to be 1 or greater.
   public Dimension getBitmapSize();

   /**
    * This is the Swing component that renders the video; VideoImageView returns itself.
    */
   public JPanel getKind();
   /**
    * In VideoImageView this stays null until initView or setPixelArraySize builds the image
    * source.
    */
   public Image getViewImage();

   /**
    * Sets position, bitmap size, video size and decimation in one call. Decimation must be nonzero
    * because the sizes are divided by it.
    */
   public void initView(int iScreenStartX, int iScreenStartY,
         int iScreenW, int iScreenH,                      //what's the bit map size
         int iVideoSizeW, int iVideoSizeH,                //what's the size of the video. 
         int iDecimationFactor);

   // Note: no refresh methods here.  Refreshes are done with the MemoryImageSource newPixels() method.

   /** Sets the time the sleep time during each iteration that updates the
    * underlying image source.
    */
   public void setInvokeLaterSleepTime(int iTimeInMS);
   // cleanup over the object
   public void shutDown();
}

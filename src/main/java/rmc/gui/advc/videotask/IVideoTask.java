package rmc.gui.advc.videotask;

import java.awt.Dimension;
import java.awt.Image;
import java.util.EventListener;

import javax.swing.JPanel;

import rmc.gui.advc.vkvmCommandControl;

/**
 * Defines the Java Graphical Console Server/Client specification.
 *
 * @see rmc.gui.advc.vkvmCommandControl
 * @see rmc.gui.advc.videotask.VideoModel
 * @see rmc.gui.advc.videotask.VideoImageView
 */
public interface IVideoTask {
   //
   // Model methods - classes implementing this interface should be based on a model
   //

   // add an listener, where the Eventlistener represents the view
   public void addModelListener(final EventListener listener); 

   // the command control that the decoder asks for a new screen on a decode error
   public void setCmdCtrl(vkvmCommandControl cmdCtrl);

   // a substantial amount of the data passed to the implementation will
   // be screen data
   public void handleData(final short[] saData) throws VideoException;

   //
   // View methods, methods relating to data pertinent to the views
   //
   // this should return the JPanel that VideoTask should add to it's default view
   public JPanel getView();

   // if developers want a non-panel representation of the panel returned by the
   // getView method, this method will be supported.
   public Image getViewImage();
   // here could be some info we want about the target server
   public void initView(int iScreenStartX, int iScreenStartY,
         int iScreenW, int iScreenH,                      //what's the bit map size
         int iVideoSizeW, int iVideoSizeH,                //what's the size of the video. 
         int iDecimationFactor);

   /* Places the decoder in a shading state allowing the captured video to shaded rather
    * than displaying the actual pixels. */
   public void setShadingMode   (final boolean bMode);
   /**
    * Toggling flips the state that getShadingMode reports and setShadingMode sets, so the three
    * must stay consistent.
    */
   public void toggleShadingMode();
   public boolean getShadingMode();

   // tells the implementation the color model of the current indexed color space
   // palette colors. The color model here shall be an abstraction of
   // Java's IndexColorModel.
   public void setIndexColorModel(final IIndexColorModel iIndexColorModel);
   // when the video's display width changes, let the video know about it.
   public void setBitmapWidth(int x);
   /**
    * Bitmap width and height are the displayed size. The incoming video size is set separately
    * through setVideoSize, and the two can differ.
    */
   public int  getBitmapWidth();
   // when the video's display height changes, let the video know about it.
   public void setBitmapHeight(int y);
   public int  getBitmapHeight();
   /**
    * Sizes given here should be 1 or greater, matching what getBitmapSize is expected to return.
    */
   public void setBitmapSize(Dimension pDimension);
   /**
    * Setting both together applies one size change instead of two separate width and height
    * changes.
    */
   public void setBitmapSize(int iX, int iY);
   // the video size must first be set (handleData ahndles screen size changes)
   // before setting any screen rendering changes anywhere else.
   // interface.  mouse adapters and rendering algorithms shall need to know
   // these data.
   public void setVideoSize   (int iX, int iY);
   // when the video's decimation factor changes, let the video know about it.
   public void setDecimation  (int iDecimationFactor);
   // the JFrame containing this instance of the view, may change the canvas size.
   // Please override in implementations. Implementations should create initialization
   // sizes to be 1 or greater.
   public Dimension getBitmapSize();

   // Note: no refresh methods here.  Refreshes are done with the MemoryImageSource newPixels() method.

   /** Sets the time the sleep time during each iteration that updates the
    * underlying image source.
    */
   public void setInvokeLaterSleepTime(int iTimeInMS);
   // cleanup over the object
   public void shutDown();
   public void reset();
}

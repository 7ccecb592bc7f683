/*
 * Combines AWT mouse and mouse-motion listening with setters for decimation, bitmap size and video
 * size.
 */
package rmc.gui.advc.videotask;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public interface IVideoMouse 
     extends MouseListener, MouseMotionListener {
   public void setDecimation(int decimationFactor);
   public void setBitmapSize(int width, int height);
   public void setVideoSize(int width, int height);
}

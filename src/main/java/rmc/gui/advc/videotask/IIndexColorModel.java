package rmc.gui.advc.videotask;

import java.awt.image.IndexColorModel;

/**
 * VideoImageView passes this palette to its MemoryImageSource, so pixel bytes are read as indexes
 * into it.
 */
public interface IIndexColorModel {
   /**
    * Wraps the Java IndexColorModel. We do this so compression where the
    * video is simply a representation of the compression index values
    * this might be a 128 color indexed color palette or an 8 bit gray
    * scale.
    * @return the mapping of color index values to rgb values.
    */
   public IndexColorModel getIndexColorModel();
}

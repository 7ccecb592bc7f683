package rmc.gui.advc.videotask;

import rmc.gui.advc.vkvmCommandControl;

/**
 * Fields declared here are implicitly public static final constants.
 */
interface IDecoder {
   int MAX_WIDTH  = 1024;
   int MAX_HEIGHT = 768;
   /**
    * 1024 * 768 = 786,432 pixels.
    */
   int MAX_BITMAP_SIZE = MAX_WIDTH * MAX_HEIGHT;

   /* Implementations must return true if pixel data come in parts
    * and is cached until we receive a command to display the pixel 
    * data.
    * */
   public boolean isPixelInParts();

   /* Executed to decompress the data sent over the wire. */
   public void doDecompress(final short[] saInputs) throws VideoException;

   /* Sets shading mode on the decoder to shade the source data. */
   public void setShadingMode(final boolean bShading); 
   public boolean getShadingMode(); 

   /* Sets a command processor so the decompressor can send commands to
    * the video server if necessary. */
   public void setCmdCtrl(final vkvmCommandControl kvmCmdCtrl);

   /* Stops decoding; the decoder's thread ends. */
   public void shutDown();

}

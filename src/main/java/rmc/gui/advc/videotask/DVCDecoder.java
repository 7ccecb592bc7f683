package rmc.gui.advc.videotask;

import rmc.gui.advc.utils.Queue;
import rmc.gui.advc.utils.Trace;
import rmc.gui.advc.vkvmCommandControl;

/**
 * A class to decompress images sent from the remote machine
 */
class DVCDecoder implements IDecoder {

    /**
     * Decodes frames straight into the model's pixel array. No-change runs skip pixels, so that
     * array must keep the previous frame's contents between frames.
     */
    private static final String TRACE_CTX = "DVCDecoder";


    final static byte CMD_VIDEO_MP = (byte)0x80;                // Most significant Pixel command
    final static byte CMD_VIDEO_BF = (byte)0x60;                // Bit field command
    final static byte CMD_VIDEO_NC = (byte)0x00;                // No change command
    final static byte CMD_VIDEO_CA = (byte)0x40;                // COPY ABOVE COMMAND
    final static byte CMD_VIDEO_CB = (byte)0x20;                // COPY BACKGROUND TO COMMAND
    final static byte CMD_VIDEO_MM = (byte)0x60;                // Most significant Pixel command mask

    final  static byte  CMD_VIDEO_CMD_MASK = (byte)0xe0;
    final  static byte  CMD_VIDEO_RC_MASK            = 0x1f;    // Run length count mask
    final static byte   CMD_VIDEO_RC_SIZE            = 5;

    private boolean                  m_isShading = false;
    private boolean                  m_isPixelsInParts;
    private byte[]                   m_baImageData;
    private int                      m_nOldY = 0;
    private int                      m_nPreVideoRamOffset = 0;
    /**
     * m_nY0 and m_nY1 bound the rows written in the current frame, with m_nY1 exclusive. An m_nY1
     * below m_nY0 means no row was written.
     */
    private int                      m_nY0 = 1025;
    private int                      m_nY1 = -1;
    private Queue                    m_queueDvcData;
    private volatile boolean         m_bRunDecoder = true;
    private short[]                  m_saCmdData;
    private int                      m_nCmdDataIndex = 0;
    private ThreadCommandParse       m_threadCommandParse;
    private VideoModel               m_model;
    /**
     * Next pixel to write. A complete frame ends with it equal to width * height.
     */
    int                              m_imgDataNdx = 0;
    private boolean                  m_bEndFrame = false;
    private byte                     m_bgColor;
    private byte                     m_fgColor;
    private vkvmCommandControl       m_cmdCtrl;
    private boolean                  m_bWaitForBeginFrame = false;

    public DVCDecoder(VideoModel model) {
        m_model = model;
        m_baImageData = m_model.getPixelData();
        // Holds up to 100 compressed arrays between doDecompress and the parse thread. The thread
        // starts here and blocks until data arrives.
        m_queueDvcData = new Queue(100);
        m_threadCommandParse = new ThreadCommandParse( this );
        m_threadCommandParse.start();
    }

    public void setCmdCtrl(vkvmCommandControl cmdCtrl) {
        this.m_cmdCtrl = cmdCtrl;
    }

    public void shutDown() {
        m_bRunDecoder = false;
    }

    private byte getCmdData() throws VideoException,FramingException {

        // Refill only when the current array is used up, blocking while the queue is empty and the
        // decoder runs.
        if (m_saCmdData == null || m_nCmdDataIndex >= m_saCmdData.length) {
            while (m_bRunDecoder == true && m_queueDvcData.hasData() == false) {
                m_queueDvcData.waitForData();
            }
            if (m_bRunDecoder == true) {
                m_saCmdData = (short[])m_queueDvcData.get();
                m_nCmdDataIndex = 0;
            } else {
                // Shutdown surfaces as VideoException, which ends the parse thread.
                throw new VideoException("Decoder stopped, no longer getting cmd data");
            }
        }

        // low byte carries the command data, upper bits carry the frame indicators
        short sVal = m_saCmdData[m_nCmdDataIndex++];
        // Frame indicators carry no command byte. A begin indicator is skipped. An end indicator
        // returns 0 only once the end flag is set, so callers must check m_bEndFrame before using
        // the byte.
        int di = checkForBeginEndFrameIndicators(sVal);
        switch (di) {
            case 0:
                return (byte)(sVal & 0x00ff);
            case 0x1000:
                return getCmdData();
            default:
                if (m_bEndFrame == true) {
                    return (byte)0x0000;
                } else {
                    return getCmdData();
                }
        }
    }

    /**
     * checks to see if current data is a beginFrame or endFrame indicator
     * and takes the appropriate action if one
     * @param sVal - short to check
     * @return 0 if neither, 0x1000 for a begin frame indicator, 0x2000 for an end frame indicator
     * @throws FramingException
     */
    private int checkForBeginEndFrameIndicators(short sVal) throws FramingException {
        int di = 0;
        // Begin is tested first, so a value with both 0x1000 and 0x2000 counts as begin. Either
        // indicator only acts when bit 0x100 is also set.
        if ((sVal & 0x1000) != 0) {
            // received begin of frame indicator
            di = 0x1000;
            if ((sVal & 0x100) != 0) {
                beginFrame();
            }

        } else if ((sVal & 0x2000) != 0) {
            di = 0x2000;
            if ((sVal & 0x100) != 0) {
                m_bEndFrame = true;
            }
        }
        return di;
    }

    private void checkPixelRange(int start, int count) {
        // Written as start > length - count so start + count cannot overflow. For example, with
        // length 100, start 98 and count 3 fail because 98 > 97.
        if (count < 0 || start < 0 || start > m_baImageData.length - count) {
            throw new IndexOutOfBoundsException("pixel run outside image data: start " + start + ", count " + count);
        }
    }

    private void processMPCmd(DvcCommand cmd) {
        checkPixelRange(m_imgDataNdx, 1);
        m_baImageData[m_imgDataNdx++] = cmd.getPixel();
        int nY0 = (m_imgDataNdx / m_model.getPixelArrayWidth());
        if (nY0 < m_nY0) {
            m_nY0 = nY0;
        }
        if (nY0 + 1 > m_nY1) {
            m_nY1 = nY0 + 1;
        }
}

    private void processMS4Cmd(DvcCommand cmdMS4) {
        // The range starts one before the index because the pixel to the left supplies the
        // background colour, so a bit field at pixel 0 of a frame throws.
        checkPixelRange(m_imgDataNdx - 1, cmdMS4.getNumMSBits() + 1);
        int beginningImgDataNdx = m_imgDataNdx;
        m_bgColor = m_baImageData[m_imgDataNdx-1];
        m_fgColor = m_bgColor;
        // Foreground is the nearest earlier pixel that differs from the background. If every
        // earlier pixel matches, both colours are equal and the bits draw a single colour.
        for(int i = m_imgDataNdx-1; i >=0; i--){
            if(m_baImageData[i] != m_bgColor){
                m_fgColor = m_baImageData[i];
                break;
            }
        }

        for(int i = 0; i < cmdMS4.getNumMSBits(); i++){
            if(cmdMS4.getMSBit(i)){
                m_baImageData[m_imgDataNdx++] = m_fgColor;
            }else{
                m_baImageData[m_imgDataNdx++] = m_bgColor;
            }
        }

        int w = m_model.getPixelArrayWidth();
        int y0 = beginningImgDataNdx/w;
        if(y0 < m_nY0){
            m_nY0 = y0;
        }
        if(m_imgDataNdx/w + 1 > m_nY1){
            m_nY1 = m_imgDataNdx/w + 1;
        }
    }

    /**
     * Continuation bits reuse the colours chosen by the preceding processMS4Cmd, so that call must
     * come first.
     */
    private void processMS7Cmd(DvcCommand cmdMS7) {
        checkPixelRange(m_imgDataNdx, cmdMS7.getNumMSBits());
        int beginningImgDataNdx = m_imgDataNdx;

        for(int i = 0; i < cmdMS7.getNumMSBits(); i++){
            if(cmdMS7.getMSBit(i)){
                m_baImageData[m_imgDataNdx++] = m_fgColor;
            }else{
                m_baImageData[m_imgDataNdx++] = m_bgColor;
            }
        }

        int w = m_model.getPixelArrayWidth();
        int y0 = beginningImgDataNdx/w;
        if(y0 < m_nY0){
            m_nY0 = y0;
        }
        if(m_imgDataNdx/w + 1 > m_nY1){
            m_nY1 = m_imgDataNdx/w + 1;
        }
    }

    private void processCACmd(DvcCommand cmdCA) {
        int numPixels = cmdCA.getRepeatCount();
        int w = m_model.getPixelArrayWidth();
        // The range starts one row back to cover the source pixels, so copy-above anywhere in the
        // first row throws.
        checkPixelRange(m_imgDataNdx - w, numPixels + w);
        int beginY0Ndx = m_imgDataNdx;

        for(int i = 0; i < numPixels; i++){
            // Copying in ascending order lets a run longer than a row repeat pixels it has just
            // written.
            m_baImageData[m_imgDataNdx] = m_baImageData[m_imgDataNdx-w];
            m_imgDataNdx++;
        }

        int y0 = beginY0Ndx/w;
        if(y0 < m_nY0){
            m_nY0 = y0;
        }
        if(m_imgDataNdx/w + 1 > m_nY1){
            m_nY1 = m_imgDataNdx/w + 1;
        }
    }

    private void processCLCmd(DvcCommand cmdCL) {
        // The range starts one before the index to cover the source pixel, so copy-left at pixel 0
        // throws. Every pixel of the run gets that one colour.
        checkPixelRange(m_imgDataNdx - 1, cmdCL.getRepeatCount() + 1);

        byte previousColor = m_baImageData[m_imgDataNdx-1];
        int beginningImgDataNdx = m_imgDataNdx;

        for(int i = 0; i < cmdCL.getRepeatCount(); i++){
            m_baImageData[beginningImgDataNdx + i] = previousColor;
        }
        m_imgDataNdx += cmdCL.getRepeatCount();

        int w = m_model.getPixelArrayWidth();
        int y0 = beginningImgDataNdx/w;
        if(y0 < m_nY0){
            m_nY0 = y0;
        }
        if(m_imgDataNdx/w + 1 > m_nY1){
            m_nY1 = m_imgDataNdx/w + 1;
        }
    }

    private void processNCCmd(DvcCommand cmdNC) {
        checkPixelRange(m_imgDataNdx, cmdNC.getRepeatCount());
        // Skipped pixels keep their old values and are not added to the dirty rows.
        m_imgDataNdx += cmdNC.getRepeatCount();
    }

    private void beginFrame() throws FramingException {
        boolean nonFatalException = false;
        // State is reset before any throw, so decoding resumes at pixel 0 of the new frame even
        // when the previous frame never ended.
        resetYRegion();

        if ( (m_bEndFrame == false) && (m_imgDataNdx > 0) ) {
            // we're still in the middle of decoding the
            // previous frame, so we got no END_FRAME_INDICATOR
            nonFatalException = true;
        }

        // reset
        m_imgDataNdx = 0;

        // init
        m_bEndFrame = false;

        // reset
        m_bWaitForBeginFrame = false;
        // Thrown last, after m_bWaitForBeginFrame is cleared, which is what ends the resync loop
        // in the parse thread.
        if (nonFatalException == true) {
            throw new FramingException(this,"Begin frame without end frame, data will not decode properly");
        }
    }

    private void endFrame() throws Exception {
        // After resetYRegion m_nY1 is -1, so a frame that wrote no pixels reports no dirty region.
        if (m_nY1 >= m_nY0) {
            // A write that finishes the last row leaves the index at width * height, giving row
            // height and end height + 1, so the end is clamped.
            if (m_nY1 > m_model.getPixelArrayHeight()) {
                m_nY1 = m_model.getPixelArrayHeight();
            }
            m_model.updateDirtyRegion(0,m_nY0,m_model.getPixelArrayWidth(),m_nY1);
        }

        // validate image data size
        int expectedImgDataSize = m_model.getPixelArrayWidth() * m_model.getPixelArrayHeight();
        // The dirty region is already reported, so a short or long frame is still repainted before
        // this plain Exception reaches the parse thread's Throwable handler.
        if (m_imgDataNdx != expectedImgDataSize) {
            Trace.logInfo(TRACE_CTX,"(doDecompress - EndFrame) number of pixels received not equal to number expected, throwing exception");
            throw new Exception("(doDecompress - EndFrame) number of pixels received not equal to number expected");
        }
    }

    public boolean isPixelInParts() {
        return m_isPixelsInParts;
    }

    public void setShadingMode(boolean shadingMode) {
        m_isShading = shadingMode;
    }

    public boolean getShadingMode() {
        return m_isShading;
    }

    /**
     * The main method for decompressing video data
     * @param saCompressedData the compressed data
     */
    public void doDecompress(short[] saCompressedData) {
        // When the queue is full the caller blocks until space frees up. If the decoder stops
        // meanwhile, the data is dropped.
        if (m_queueDvcData.getAvailableSpace() <= 0) {
            while (m_bRunDecoder == true) {
                m_queueDvcData.waitForData();
                if (m_queueDvcData.getAvailableSpace() > 0) {
                    m_queueDvcData.put(saCompressedData);
                    return;
                }
            }
        } else {
            m_queueDvcData.put(saCompressedData);
        }
    }

    private void resetYRegion() {
        // 32767 is above any row, so the first write lowers m_nY0, while m_nY1 = -1 leaves the
        // region empty until then.
        m_nY0 = 32767;
        m_nY1 = -1;
    }

    /**
     * A framing error the parse thread logs and recovers from without reporting a decode error.
     */
    private static class FramingException extends Exception {

        private final DVCDecoder decoder;

        private FramingException(DVCDecoder decoder,String reason) {
            super(reason);
            this.decoder = decoder;
        }
    }

    public static class ThreadCommandParse extends Thread {

        private final DVCDecoder decoder;

        public ThreadCommandParse( DVCDecoder decoder ) {
            this.decoder = decoder;
            setName("_ThreadCommandParse");
            // Daemon, so a running parser does not keep the JVM alive.
            setDaemon(true);
        }

        public void run() {
            DvcCommand7 cmd7 = new DvcCommand7();
            while ( decoder.m_bRunDecoder == true ) {
                try {
                    // A byte left in cmd7 by a run that ended on it is handled here without
                    // reading a new one.
                    if (cmd7.getCommand() == DvcCommand.DVC_COMMAND_NONE) {
                        byte cmdData = decoder.getCmdData();
                        // m_bEndFrame stays set until the next begin frame, so any byte read
                        // before then is dropped and endFrame runs again.
                        if (decoder.m_bEndFrame == true) {
                            decoder.endFrame();
                            continue;
                        } else {
                            cmd7.setCommand(cmdData);
                        }
                    }

                    // get current command
                    int nCommand = cmd7.getCommand();

                    // check for Most Significant Pixel command
                    if ( (nCommand & DvcCommand7.DVC_COMMAND_MP) != 0 ) {

                        // save the pixel value in the current command structure
                        cmd7.setPixel((byte)(nCommand & ~DvcCommand7.DVC_COMMAND_MP));

                        // process the Most Significant Pixel command
                        decoder.processMPCmd( cmd7 );

                        // clear the current command structure, so we get a new one
                        cmd7.clear();
                    }
                    else {

                        // determine which command
                        switch( nCommand & CMD_VIDEO_CMD_MASK )  {
                            case CMD_VIDEO_NC: {
                                // No change
                                // read in run level count data bytes
                                cmd7.incrementRepeatCount(nCommand);
                                // Each following byte with the same command bits adds 5 higher
                                // bits to the count, and the first byte of another kind ends the
                                // run and becomes the next command. For example, 0x03 then 0x01
                                // give 3 | 1 << 5 = 35, plus 2 = 37 pixels.
                                for(;;)   {
                                    // get next command byte
                                    byte b = decoder.getCmdData();
                                    if (decoder.m_bEndFrame == true
                                            || (b & DvcCommand7.DVC_COMMAND_MP) != 0 // determine if byte is a most significant pixel command
                                            || (b & CMD_VIDEO_CMD_MASK) != CMD_VIDEO_NC) {

                                        // No change Command value is + 2
                                        cmd7.add2RepeatCount();

                                        // process the command
                                        decoder.processNCCmd(cmd7);

                                        // Clear current command structure
                                        cmd7.clear();

                                        // The end check repeats because the byte that ended the
                                        // run may have been the end indicator. cmd7 stays clear,
                                        // so the next pass reads a fresh byte.
                                        if (decoder.m_bEndFrame == true) {
                                            decoder.endFrame();
                                            cmd7.clear();
                                        } else {
                                            // this byte starts the next command
                                            cmd7.setCommand(b);
                                        }

                                        // done with go command
                                        break;
                                    }
                                    else {
                                        // another run length byte
                                        cmd7.incrementRepeatCount(b);
                                    }
                                }
                                // fall out of switch statement
                                break;
                            }
                            case CMD_VIDEO_CB: {    // Copy LEFT : use previous pixel
                                // read in run level count data bytes
                                cmd7.incrementRepeatCount(nCommand);
                                // Reads its run length the same way as the no-change case.
                                for(;;)   {
                                    // get next command byte
                                    byte b = decoder.getCmdData();
                                    if (decoder.m_bEndFrame == true
                                            || (b & DvcCommand7.DVC_COMMAND_MP) != 0 // determine if byte is a most significant pixel command
                                            || (b & CMD_VIDEO_CMD_MASK) != CMD_VIDEO_CB) {

                                        // Copy Left Command value is + 2
                                        cmd7.add2RepeatCount();

                                        // process the command
                                        decoder.processCLCmd(cmd7);

                                        // Clear current command structure
                                        cmd7.clear();

                                        if (decoder.m_bEndFrame == true) {
                                            decoder.endFrame();
                                            cmd7.clear();
                                        } else {
                                            // this byte starts the next command
                                            cmd7.setCommand(b);
                                        }

                                        // done with go command
                                        break;
                                    }
                                    else {
                                        // another run length byte
                                        cmd7.incrementRepeatCount(b);
                                    }
                                }
                                // fall out of switch statement
                                break;
                            }
                            case CMD_VIDEO_CA: {    // Copy Above Command: Use from last line
                                // read in run level count data bytes
                                cmd7.incrementRepeatCount(nCommand);
                                // Reads its run length the same way as the no-change case.
                                for(;;)   {
                                    // get next command byte
                                    byte b = decoder.getCmdData();
                                    if (decoder.m_bEndFrame == true
                                            || (b & DvcCommand7.DVC_COMMAND_MP) != 0 // determine if byte is a most significant pixel command
                                            || (b & CMD_VIDEO_CMD_MASK) != CMD_VIDEO_CA) {

                                        // Copy Above Command value is + 2
                                        cmd7.add2RepeatCount();

                                        // process the command
                                        decoder.processCACmd(cmd7);

                                        // Clear current command structure
                                        cmd7.clear();

                                        if (decoder.m_bEndFrame == true) {
                                            decoder.endFrame();
                                            cmd7.clear();
                                        } else {
                                            // this byte starts the next command
                                            cmd7.setCommand(b);
                                        }

                                        // done with go command
                                        break;
                                    }
                                    else {
                                        // another run length byte
                                        cmd7.incrementRepeatCount(b);
                                    }
                                }
                                // fall out of switch statement
                                break;
                            }
                            case CMD_VIDEO_BF: {    // Bit Field Command: Fill with 1 of 2 colors
                                // determine the number of Most Significant Pixels we will be getting
                                boolean bContinue = true;

                                // set the 4 valid indicator bits
                                bContinue = cmd7.setMSPixel4ValidBits((byte)nCommand);

                                // process the Most Significant Pixel command
                                decoder.processMS4Cmd(cmd7);

                                // determine if there are more bits to the Most Significant Pixel command
                                byte b;
                                // Another byte of seven bits follows while the previous one says
                                // so. An end of frame stops the loop, and the 0 returned for it is
                                // not used as bits.
                                for(; bContinue == true && decoder.m_bEndFrame == false; ) {
                                    // yes
                                    b = decoder.getCmdData();

                                    if (decoder.m_bEndFrame == false) {
                                        // set the 7 valid indicator bits
                                        bContinue = cmd7.setMSPixel7ValidBits(b);

                                        // process the Most Significant seven Pixel command
                                        decoder.processMS7Cmd(cmd7);
                                    }
                                }
                                if (decoder.m_bEndFrame == true) {
                                    decoder.endFrame();
                                }

                                // done with go command
                                cmd7.clear();

                                // fall out of switch statement
                                break;
                            }

                            default: {
                                // should never get here
                                Trace.logInfo(TRACE_CTX,"(doDecompress - ThreadCommandParse) default should never happen");
                                break;
                            }
                        }
                    }
                }
                catch (FramingException fe) {
                    // beginFrame has already reset the frame, so only the partial command is
                    // dropped.
                    Trace.logError(TRACE_CTX,"(threadCmdParse)"+fe.getMessage(),fe);
                    cmd7.clear();
                }
                catch (VideoException ve) {
                    Trace.logError(TRACE_CTX,"(threadCmdParse)"+ve.getMessage(),ve);
                    // Only raised once the decoder has stopped, so the thread ends.
                    break;
                }
                catch (Throwable t) {
                    Trace.logError(TRACE_CTX,"(threadCmdParse)"+t.getMessage(),t);
                    // Any other failure, including an out-of-range run or a pixel-count mismatch,
                    // reports a decode error and discards bytes until a begin frame indicator.
                    if (decoder.m_cmdCtrl != null) {
                        decoder.m_cmdCtrl.decodeError();
                    }
                    decoder.m_bWaitForBeginFrame = true;
                    while (decoder.m_bWaitForBeginFrame == true && decoder.m_bRunDecoder == true) {
                        try {
                            // nothing of the broken frame is carried into the next one
                            cmd7.clear();
                            byte cmdData = decoder.getCmdData();
                            // The first byte after the begin indicator stays in cmd7, so the new
                            // frame starts with it.
                            cmd7.setCommand(cmdData);
                        } catch (Throwable t1) {
                            // Errors while resyncing, including a framing error from beginFrame,
                            // are ignored, and the loop condition alone decides when to stop.
                            continue;
                        }
                    }
                }
            }
        }
    }
}

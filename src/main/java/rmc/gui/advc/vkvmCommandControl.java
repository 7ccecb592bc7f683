package rmc.gui.advc;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.security.SecureRandom;

import javax.swing.SwingUtilities;

import rmc.gui.advc.keyboard.KeyCodes;
import rmc.gui.advc.keyboard.KeyStroke;
import rmc.gui.advc.keyboard.KeyTranslator;
import rmc.gui.advc.keyboard.KeyboardMacro;
import rmc.gui.advc.keyboard.NativeKeyboardSupport;
import rmc.gui.advc.protocol.CommandControlInterface;
import rmc.gui.advc.protocol.DSData;
import rmc.gui.advc.protocol.DSPacket;
import rmc.gui.advc.protocol.DSPacketKeyboard;
import rmc.gui.advc.protocol.DSPacketKeyboardResponse;
import rmc.gui.advc.protocol.DSPacketMouse;
import rmc.gui.advc.protocol.DSPacketSessionControl;
import rmc.gui.advc.protocol.DSPacketSessionResponse;
import rmc.gui.advc.protocol.DSPacketUserDisconnect;
import rmc.gui.advc.protocol.DSPacketVideo;
import rmc.gui.advc.protocol.DSPacketVideoControl;
import rmc.gui.advc.protocol.DSQueue;
import rmc.gui.advc.protocol.DSQueueAvailable;
import rmc.gui.advc.protocol.DSQueueKMOutput;
import rmc.gui.advc.protocol.ThreadDSSendHeartBeat;
import rmc.gui.advc.protocol.ThreadSendMacroKeystrokes;
import rmc.gui.advc.utils.Trace;
import rmc.gui.advc.videotask.IVideoTask;
import rmc.gui.advc.videotask.VideoException;

/**
 * vkvmCommandControl owns the packet queues of a vKVM session.  Its thread
 * acts on each packet the dvc sends (video, lost sync, LED status, mouse
 * acceleration, capabilities, user disconnect), and its cmd methods queue the
 * keyboard, mouse, video and session packets that the console sends.
 */
public class vkvmCommandControl extends Thread implements CommandControlInterface
{
    /**
     * Tag that every log line of this class carries.
     */
    public static final String TRACE_CONTEXT = "vkvmCommandControl";

    /** Number of packet buffers in the pool */
    private static final int    NUM_PACKETS = 200;
    /** Size of the input and output queues */
    private static final int    QUEUE_SIZE = 100;
    /** Packet type of the user disconnect pending packet (DSPacketUserDisconnect) */
    private static final short  RESPONSE_USER_DISCONNECT = 1;
    /** RC4 key length in bytes */
    private static final int    ENCRYPT_KEY_LENGTH = 16;

    private vkvmApplet                  m_applet;
    private IVideoTask                  m_videoTask;
    private vkvmInfo                    m_vkvmInfo;

    /**
     * Every buffer in either queue comes from this pool, and run(), flushInputQueue and the cmd
     * methods all take buffers from it or give them back to it.
     */
    private DSQueueAvailable            m_dsqAvailable;
    private DSQueue                     m_dsqInput;
    private DSQueueKMOutput             m_dsqOutput;

    private vkvmKeyboardStateManager    m_kbStateManager;
    private KeyTranslator               m_keyTranslator;
    private ThreadDSSendHeartBeat       m_heartBeat;
    private vkvmRc4Encrypt              m_rc4 = null;

    /**
     * Volatile because terminateSession clears it from another thread while run() and the
     * heartbeat read it.
     */
    private volatile boolean            m_bRunIOQueue = true;
    private volatile boolean            m_bSessionRunning = false;
    /**
     * Read and written only inside synchronized (this) in applianceSessionClosing.
     */
    private boolean                     m_bClosingNotified = false;
    /**
     * Incremented only by the command thread, in handleVideo.
     */
    private int                         m_nVideoPackets = 0;
    /** True on the event thread while the Mouse Acceleration box follows the dvc's mode */
    private boolean                     m_bFollowingDvcAccMode = false;

    // Last LED status reported by the dvc
    private boolean                     m_bNumLockLed = false;
    private boolean                     m_bCapsLockLed = false;
    private boolean                     m_bScrollLockLed = false;
    private boolean                     m_bKanaLockLed = false;

    /**
     * Makes the packet pool and queues and starts the command thread.
     *
     * @param applet    the console applet
     * @param videoTask the video task that decodes and shows the screen
     * @param info      the session attributes
     */
    public vkvmCommandControl(vkvmApplet applet, IVideoTask videoTask, vkvmInfo info)
    {
        m_applet = applet;
        m_videoTask = videoTask;
        m_vkvmInfo = info;

        // 200 buffers serve two queues of 100 each, so when both queues are full, all 200 buffers
        // are queued and the pool is empty.
        DSData[] pool = new DSData[NUM_PACKETS];
        for (int i = 0; i < pool.length; i++)
            pool[i] = new DSData();
        m_dsqAvailable = new DSQueueAvailable(pool);
        m_dsqInput = new DSQueue(QUEUE_SIZE);
        m_dsqOutput = new DSQueueKMOutput(QUEUE_SIZE, m_dsqAvailable);

        m_kbStateManager = new vkvmKeyboardStateManager(this);
        m_keyTranslator = new KeyTranslator();

        // The video task must know this object before any video arrives, because it calls
        // decodeError on a decode error.
        m_videoTask.setCmdCtrl(this);

        // A daemon thread, so the JVM can exit while run() is still waiting for input.
        setName("_vkvmCommandControl");
        setDaemon(true);
        // Started last, after every field above is set, so run() never sees an unset queue or
        // translator.
        start();
    }

    /** @return the pool of free packet buffers */
    public DSQueueAvailable getAvailableQueue()
    {
        return m_dsqAvailable;
    }

    /** @return the queue of packets received from the dvc */
    public DSQueue getInputQueue()
    {
        return m_dsqInput;
    }

    /** @return the queue of packets to send to the dvc */
    public DSQueue getOutputQueue()
    {
        return m_dsqOutput;
    }

    /** @return true until the session is terminated */
    public boolean isRunIOQueueSet()
    {
        return m_bRunIOQueue;
    }

    /** @return true while a session is up */
    public boolean isSessionRunning()
    {
        return m_bSessionRunning;
    }

    /**
     * Starts the heartbeat of the session that has just been connected.
     */
    public void startHeartBeat()
    {
        // Set before the heartbeat thread starts, so isSessionRunning already reads true when that
        // thread first runs. Each call starts one more heartbeat thread.
        m_bSessionRunning = true;
        m_heartBeat = new ThreadDSSendHeartBeat(this, m_dsqAvailable, m_dsqOutput);
        m_heartBeat.start();
    }

    /**
     * Offers the dvc the console's capabilities, RC4 video encryption among them.
     */
    public void cmdExchangeCapabilities()
    {
        try
        {
            DSData dsData = m_dsqAvailable.getData();
            new DSPacketSessionControl().getServerCapabilities(dsData, true);
            m_dsqOutput.put(dsData);
        }
        catch (IOException e)
        {
            Trace.logError(TRACE_CONTEXT, "cmdExchangeCapabilities: " + e.getMessage(), e);
        }
    }

    /**
     * Takes each packet from the input queue, acts on its type and gives it
     * back to the pool.
     */
    public void run()
    {
        Trace.logInfo(TRACE_CONTEXT, "vkvmCommandControl starting");
        // The flag is checked again after every wait and every packet, so clearing it ends the
        // loop at its next check.
        while (isRunIOQueueSet())
        {
            if (!m_dsqInput.hasData())
            {
                m_dsqInput.waitForData();
                // Goes back to the loop test instead of assuming data came, so a wake-up without
                // data just waits again.
                continue;
            }
            DSData dsData = null;
            try
            {
                dsData = m_dsqInput.getData();
                handlePacket(dsData);
            }
            catch (Exception e)
            {
                // An exception in one packet is only logged, so one bad packet does not end the
                // thread.
                Trace.logError(TRACE_CONTEXT, "run: " + e.getMessage(), e);
            }
            // dsData is still null only when getData itself failed. Otherwise the buffer goes back
            // to the pool whether or not handling succeeded, so failing packets do not drain the
            // pool.
            if (dsData != null)
                m_dsqAvailable.put(dsData);
        }
        Trace.logInfo(TRACE_CONTEXT, "vkvmCommandControl exiting");
    }

    /**
     * Acts on one received packet by its type and logs and drops unknown types. The buffer belongs
     * to run(), which puts it back into the pool right after this returns, so no handler may keep
     * dsData.
     */
    private void handlePacket(DSData dsData) throws IOException, VideoException
    {
        DSPacket packet = new DSPacket();
        packet.setData(dsData);
        short sType = packet.getPacketType();
        switch (sType)
        {
            // All five resolution commands go to handleVideo, which reads the real size from the
            // packet itself.
            case DSPacketVideo.CMD_1024X768:
            case DSPacketVideo.CMD_800X600:
            case DSPacketVideo.CMD_640X480:
            case DSPacketVideo.CMD_640X400:
            case DSPacketVideo.CMD_656X496:
                handleVideo(dsData);
                break;
            case DSPacketVideo.RSP_LOST_SYNC:
                Trace.logInfo(TRACE_CONTEXT, "lost sync");
                // handleVideo shows the video status again with true on the next video packet.
                m_applet.displayStatusOnVideo(false);
                break;
            case DSPacketKeyboardResponse.RESPONSE_KEYBOARD_LEDSTATUS:
            {
                DSPacketKeyboardResponse response = new DSPacketKeyboardResponse();
                response.setData(dsData);
                // The LED fields are set first, so the cmd...LockSet methods compare against the
                // newest report.
                m_bScrollLockLed = response.isLEDStatusScrollLock();
                m_bNumLockLed = response.isLEDStatusNumLock();
                m_bCapsLockLed = response.isLEDStatusCapsLock();
                m_bKanaLockLed = response.isLEDStatusKanaLock();
                // The state is stored before the locks are applied from it.
                m_kbStateManager.setKeyBoardState(response);
                m_kbStateManager.setKeyboardLocks();
                break;
            }
            case DSPacketSessionResponse.RESPONSE_SESSION_MOUSE_ACC:
            {
                DSPacketSessionResponse response = new DSPacketSessionResponse();
                response.setData(dsData);
                // the box follows the dvc's mode, in event thread order, without sending it back
                SwingUtilities.invokeLater(new FollowDvcAccMode(true));
                m_applet.SetMouseAccSelect(response.getMouseAccMode());
                SwingUtilities.invokeLater(new FollowDvcAccMode(false));
                break;
            }
            case DSPacketSessionControl.CMD_EXCHANGE_CAPABILITIES:
            {
                DSPacketSessionControl response = new DSPacketSessionControl();
                response.setData(dsData);
                // m_rc4 stays null unless the dvc reports the RC4 capability, and then video is
                // handled unencrypted.
                if (response.isCapabilitySet(DSPacketSessionControl.VIDEO_ENCRYPTION_RC4))
                    initEncryption();
                break;
            }
            // A switch rejects duplicate case labels at compile time, so this constant cannot
            // silently collide with another packet type.
            case RESPONSE_USER_DISCONNECT:
            {
                DSPacketUserDisconnect response = new DSPacketUserDisconnect();
                response.setData(dsData);
                Trace.logInfo(TRACE_CONTEXT, "user disconnect, reason " + response.getDisconnectReason());
                // This goes through applianceSessionClosing, so the applet hears of the closing at
                // most once.
                applianceSessionClosing();
                break;
            }
            default:
                Trace.logInfo(TRACE_CONTEXT, "ignoring packet type " + sType);
                break;
        }
    }

    /**
     * Takes a new resolution from the packet before decoding it. For example, an 800x600 packet
     * while the info holds 1024x768 sets the info, the video size and the bitmap size to 800x600
     * first, so the payload is decoded at its own size.
     */
    private void handleVideo(DSData dsData) throws VideoException
    {
        DSPacketVideo video = new DSPacketVideo();
        video.setData(dsData);
        Dimension resolution = video.getResolution();
        if (resolution.width != m_vkvmInfo.getVideoWidth()
            || resolution.height != m_vkvmInfo.getVideoHeight())
        {
            Trace.logInfo(TRACE_CONTEXT, "resolution " + resolution.width + "x" + resolution.height);
            m_vkvmInfo.setVideoWidth(resolution.width);
            m_vkvmInfo.setVideoHeight(resolution.height);
            m_videoTask.setVideoSize(resolution.width, resolution.height);
            m_videoTask.setBitmapSize(resolution.width, resolution.height);
        }
        m_applet.displayStatusOnVideo(true);
        m_nVideoPackets++;

        // The plain header is 24 bytes. An encrypted packet carries 4 more, so its payload starts
        // at 28.
        int nHdrSize = 24;
        if (video.isFlagSet(DSPacketVideo.MASK_VIDEO_ENCRYPTED))
        {
            if (m_rc4 != null)
                m_rc4.encrypt(dsData.getData(), video.getPacketLength(), 28);
            nHdrSize = 28;
        }
        m_videoTask.handleData(video.getPayloadBofEof(nHdrSize));
    }

    /**
     * Makes a 16-byte key from SecureRandom, keeps the cipher and sends the key to the dvc. This
     * runs on the command thread, like handleVideo, so m_rc4 is set before any later video packet
     * is handled.
     */
    private void initEncryption() throws IOException
    {
        byte[] key = new byte[ENCRYPT_KEY_LENGTH];
        new SecureRandom().nextBytes(key);
        DSData dsData = m_dsqAvailable.getData();
        new DSPacketSessionControl().setInitEncryptKey(dsData, key);
        m_rc4 = new vkvmRc4Encrypt(key);
        m_dsqOutput.put(dsData);
        Trace.logInfo(TRACE_CONTEXT, "RC4 video encryption on");
        m_applet.setEncryptedIconVisible(true);
    }

    /**
     * Hands the closing of the session by the dvc on to the applet, once.
     */
    public void applianceSessionClosing()
    {
        // Only the check-and-set is locked, so two threads closing at once still notify once. The
        // applet is then called outside the monitor.
        synchronized (this)
        {
            if (m_bClosingNotified)
                return;
            m_bClosingNotified = true;
        }
        m_applet.applianceSessionClosing();
    }

    /**
     * Called by the decoder on a decode error: asks for the whole screen again.
     */
    public void decodeError()
    {
        // The IOException is logged rather than thrown, so the decoder never has to handle a send
        // failure.
        try
        {
            cmdRefreshPane();
        }
        catch (IOException e)
        {
            Trace.logError(TRACE_CONTEXT, "decodeError: " + e.getMessage(), e);
        }
    }

    /**
     * Ends the session: stops the I/O queues, the heartbeat and the video view.
     */
    public void terminateSession()
    {
        Trace.logInfo(TRACE_CONTEXT, "terminateSession");
        // Clearing m_bRunIOQueue ends run() at its next check. Nothing here wakes that thread, so
        // it may still be waiting for input.
        m_bRunIOQueue = false;
        m_bSessionRunning = false;
        m_videoTask.shutDown();
    }

    /**
     * Empties the input queue into the pool.
     */
    public void flushInputQueue()
    {
        try
        {
            // Packets are dropped unread, each buffer going straight back to the pool. An
            // IOException stops the loop and leaves the rest queued.
            while (m_dsqInput.hasData())
                m_dsqAvailable.put(m_dsqInput.getData());
        }
        catch (IOException e)
        {
            Trace.logError(TRACE_CONTEXT, "flushInputQueue: " + e.getMessage(), e);
        }
    }

    /**
     * Hands raw DVC data to the video task, between non-frame markers.
     * @param baData the DVC data
     */
    public void putVideoData(byte[] baData)
    {
        // Each byte becomes 0..255 through the 0xff mask, so data can never equal the 0x1000 start
        // or 0x2000 end marker. For example, bytes {0x12, 0xFF} become {0x1000, 0x0012, 0x00FF,
        // 0x2000}, and an empty array becomes {0x1000, 0x2000}.
        short[] saData = new short[baData.length + 2];
        saData[0] = 0x1000;
        for (int i = 0; i < baData.length; i++)
            saData[i + 1] = (short) (baData[i] & 0xff);
        saData[baData.length + 1] = 0x2000;
        try
        {
            m_videoTask.handleData(saData);
        }
        catch (VideoException e)
        {
            Trace.logError(TRACE_CONTEXT, "putVideoData: " + e.getMessage(), e);
        }
    }

    /** @return the number of video packets received */
    public int getTotalVideoPacketsReceived()
    {
        // Counts only packets that reached handleVideo, not lost-sync or other packets.
        return m_nVideoPackets;
    }

    /** @return true once the dvc has reported its LED status */
    public boolean isInitialKBMouseStatusReceived()
    {
        return m_kbStateManager.isKeyboardStateCurrent();
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Keyboard
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Sends the press of a Java key.
     * @param keyCode  Java key code
     * @param location key location
     * @param keyChar  key char
     */
    public void cmdKeyPressed(int keyCode, int location, char keyChar)
    {
        int nUsbCode = m_keyTranslator.translateJavaKeyToUSB(keyCode, keyChar, location);
        // A code of 0 means the key has no USB code, and nothing is sent.
        if (nUsbCode != 0)
            cmdUSBKeyPress(nUsbCode);
    }

    /**
     * Sends the release of a Java key.
     * @param keyCode  Java key code
     * @param location key location
     * @param keyChar  key char
     */
    public void cmdKeyReleased(int keyCode, int location, char keyChar)
    {
        int nUsbCode = m_keyTranslator.translateJavaKeyToUSB(keyCode, keyChar, location);
        if (nUsbCode != 0)
            cmdUSBKeyRelease(nUsbCode);
    }

    /**
     * Sends the press of a key given by its scan code.
     * @param scanCode the scan code
     */
    public void cmdScanCodeKeyPressed(int scanCode)
    {
        // The cast keeps the low 16 bits of the scan code.
        cmdUSBKeyPress(NativeKeyboardSupport.getUSBCodeForScanCode((short) scanCode));
    }

    /**
     * Sends the release of a key given by its scan code.
     * @param scanCode the scan code
     */
    public void cmdScanKeyReleased(int scanCode)
    {
        cmdUSBKeyRelease(NativeKeyboardSupport.getUSBCodeForScanCode((short) scanCode));
    }

    /**
     * Queues a key press packet.
     * @param usbCode USB HID usage code of the key
     */
    public void cmdUSBKeyPress(int usbCode)
    {
        sendKeyboardCommand(true, usbCode);
    }

    /**
     * Queues a key release packet.
     * @param usbCode USB HID usage code of the key
     */
    public void cmdUSBKeyRelease(int usbCode)
    {
        sendKeyboardCommand(false, usbCode);
    }

    /**
     * Queues one key packet. A failure is only logged, so none of the key methods throws.
     */
    private void sendKeyboardCommand(boolean bDown, int usbCode)
    {
        try
        {
            DSData dsData = m_dsqAvailable.getData();
            DSPacketKeyboard packet = new DSPacketKeyboard();
            packet.setKeyboardData(dsData);
            packet.setKeyboardCommand(bDown, usbCode, 0);
            m_dsqOutput.put(dsData);
        }
        catch (IOException e)
        {
            Trace.logError(TRACE_CONTEXT, "sendKeyboardCommand: " + e.getMessage(), e);
        }
    }

    /**
     * Sends key strokes in order; a shift-modified one goes between a press
     * and a release of the left Shift key.
     * @param keys the key strokes
     */
    public void cmdSendKeystrokes(KeyStroke keys[])
    {
        for (int i = 0; i < keys.length; i++)
        {
            // The key char is '\0', so only the key code and the location pick the USB code.
            int nUsbCode = m_keyTranslator.translateJavaKeyToUSB(
                keys[i].getKeyStroke(), '\0', keys[i].getLocation());
            // A shift-modified make goes out as Shift press, key press, Shift release, and a
            // shift-modified break as Shift press, key release, Shift release.
            if (keys[i].isShiftModified())
                cmdUSBKeyPress(KeyCodes.USBKEY_SHIFT_LEFT);
            if (keys[i].isKeyMake())
                cmdUSBKeyPress(nUsbCode);
            else
                cmdUSBKeyRelease(nUsbCode);
            if (keys[i].isShiftModified())
                cmdUSBKeyRelease(KeyCodes.USBKEY_SHIFT_LEFT);
        }
    }

    /**
     * Sends a macro's key strokes on a thread of their own.
     * @param macro the macro
     */
    public void cmdSendMacroKeystrokes(KeyboardMacro macro)
    {
        new ThreadSendMacroKeystrokes(this, macro.getKeyStrokes());
    }

    /**
     * Asks the dvc for its keyboard LED status.
     */
    public void cmdKBStatusRequest() throws IOException
    {
        DSData dsData = m_dsqAvailable.getData();
        new DSPacketKeyboard().setKeyboardState(dsData);
        m_dsqOutput.put(dsData);
    }

    /**
     * Tells the dvc that the console lost the focus.
     * @param active true when the console gained the focus, which sends nothing
     */
    public void cmdFocusControl(boolean active) throws IOException
    {
        // Gaining the focus sends nothing.
        if (active)
            return;
        DSData dsData = m_dsqAvailable.getData();
        new DSPacketKeyboard().setFocusLost(dsData);
        m_dsqOutput.put(dsData);
    }

    /** @param on the Num Lock state wanted on the remote */
    public void cmdNumLockSet(boolean on)
    {
        // Compares with the LED the dvc last reported, which is false until the first report. The
        // LED changes only when the dvc reports again, so two calls before that report send two
        // toggles.
        if (on != m_bNumLockLed)
            toggleLock(KeyEvent.VK_NUM_LOCK);
    }

    /** @param on the Scroll Lock state wanted on the remote */
    public void cmdScrollLockSet(boolean on)
    {
        if (on != m_bScrollLockLed)
            toggleLock(KeyEvent.VK_SCROLL_LOCK);
    }

    /** @param on the Caps Lock state wanted on the remote */
    public void cmdCapsLockSet(boolean on)
    {
        if (on != m_bCapsLockLed)
            toggleLock(KeyEvent.VK_CAPS_LOCK);
    }

    /** @param on the Kana Lock state wanted on the remote */
    public void cmdKanaLockSet(boolean on)
    {
        if (on != m_bKanaLockLed)
            toggleLock(KeyEvent.VK_KANA_LOCK);
    }

    private void toggleLock(int keyCode)
    {
        // A lock key toggles on a press followed by its release.
        cmdKeyPressed(keyCode, KeyEvent.KEY_LOCATION_STANDARD, ' ');
        cmdKeyReleased(keyCode, KeyEvent.KEY_LOCATION_STANDARD, ' ');
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Mouse
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Sends a mouse button press.
     */
    public void cmdMousePressed(boolean bLeft, boolean bMiddle, boolean bRight,
        boolean bCtrl, boolean bShift, int z, int nMotion) throws IOException
    {
        DSData dsData = m_dsqAvailable.getData();
        new DSPacketMouse().setCmdButtonPressed(dsData, bLeft, bMiddle, bRight, (short) 0);
        m_dsqOutput.put(dsData);
    }

    /**
     * Sends a mouse button release.
     */
    public void cmdMouseReleased(boolean bLeft, boolean bMiddle, boolean bRight,
        boolean bCtrl, boolean bShift, int z, int nMotion) throws IOException
    {
        DSData dsData = m_dsqAvailable.getData();
        new DSPacketMouse().setCmdButtonReleased(dsData, bLeft, bMiddle, bRight, (short) 0);
        m_dsqOutput.put(dsData);
    }

    /**
     * Sends a mouse move to x, y in remote screen pixels.
     */
    public void cmdMouseMoved(boolean bLeft, boolean bMiddle, boolean bRight,
        boolean bCtrl, boolean bShift, int x, int y) throws IOException
    {
        DSData dsData = m_dsqAvailable.getData();
        new DSPacketMouse().setCmdMoved(dsData, x, y);
        m_dsqOutput.put(dsData);
    }

    /**
     * Sends a mouse wheel rotation.
     */
    public void cmdMouseMoved(boolean bLeft, boolean bMiddle, boolean bRight,
        boolean bCtrl, boolean bShift, int x, int y, int wheelRotation) throws IOException
    {
        DSData dsData = m_dsqAvailable.getData();
        new DSPacketMouse().setCmdMoved(dsData, x, y, wheelRotation);
        m_dsqOutput.put(dsData);
    }

    /**
     * Sends the mouse entering the video at x, y in remote screen pixels.
     */
    public void cmdMouseEntered(int x, int y) throws IOException
    {
        DSData dsData = m_dsqAvailable.getData();
        new DSPacketMouse().setCmdEnteredFrame(dsData, x, y);
        m_dsqOutput.put(dsData);
    }

    /**
     * Sends the mouse leaving the video.
     */
    public void cmdMouseExited() throws IOException
    {
        DSData dsData = m_dsqAvailable.getData();
        new DSPacketMouse().setCmdExitedFrame(dsData);
        m_dsqOutput.put(dsData);
    }

    /**
     * Sends the mouse acceleration mode (1 Windows, 8 Linux, 9 Netware),
     * unless the box is only following the dvc's mode.
     */
    public void cmdMouseAcceleration(int accMode) throws IOException
    {
        // SetMouseAccSelect in handlePacket changes the box, which comes back here. This return
        // keeps the dvc's own mode from being sent back to it. The flag is written only on the
        // event thread, by FollowDvcAccMode.
        if (m_bFollowingDvcAccMode)
            return;
        DSData dsData = m_dsqAvailable.getData();
        new DSPacketMouse().setCmdMouseAcc(dsData, accMode);
        m_dsqOutput.put(dsData);
    }

    /** Marks, on the event thread, the start or end of following the dvc's mode. */
    private class FollowDvcAccMode implements Runnable
    {
        /**
         * Posted twice, around SetMouseAccSelect, so the flag is true only between those two
         * event-thread runs.
         */
        private final boolean m_bFollowing;

        FollowDvcAccMode(boolean bFollowing)
        {
            m_bFollowing = bFollowing;
        }

        public void run()
        {
            m_bFollowingDvcAccMode = m_bFollowing;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Video
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Asks the dvc for the whole screen (NAK).
     */
    public void cmdRefreshPane() throws IOException
    {
        DSData dsData = m_dsqAvailable.getData();
        new DSPacketVideoControl().setCmdNAK(dsData);
        m_dsqOutput.put(dsData);
    }

    /**
     * Clears the picture and asks for the whole screen again.
     */
    public void refreshVideo()
    {
        // The old picture is cleared before the whole screen is asked for. A send failure is
        // logged by decodeError, not thrown.
        m_videoTask.reset();
        decodeError();
    }

    /**
     * Pauses the video.
     */
    public void cmdStopVideo() throws IOException
    {
        DSData dsData = m_dsqAvailable.getData();
        new DSPacketVideoControl().setCmdPause(dsData);
        m_dsqOutput.put(dsData);
    }

    /**
     * Resumes the video.
     */
    public void cmdStartVideo() throws IOException
    {
        DSData dsData = m_dsqAvailable.getData();
        new DSPacketVideoControl().setCmdResume(dsData);
        m_dsqOutput.put(dsData);
    }

    /**
     * Sends the video bit rate.
     * @param nType the bit rate
     */
    public void cmdThrottleVideo(int nType) throws IOException
    {
        DSData dsData = m_dsqAvailable.getData();
        new DSPacketSessionControl().setBitRate(dsData, nType);
        m_dsqOutput.put(dsData);
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Commands this console's protocol does not carry
    ///////////////////////////////////////////////////////////////////////////

    private static void noSuchCommand(String strCommand) throws IOException
    {
        // Every command this protocol lacks throws an IOException naming it, so callers that catch
        // IOException for send errors catch this too.
        throw new IOException("This console's protocol has no " + strCommand + " command");
    }

    /** Not in this console's protocol: throws IOException. */
    public void cmdMouseAlign() throws IOException
    {
        noSuchCommand("mouse align");
    }

    /** Not in this console's protocol: throws IOException. */
    public void cmdMouseReenable(boolean forceSend) throws IOException
    {
        noSuchCommand("mouse reenable");
    }

    /** Not in this console's protocol: throws IOException. */
    public void cmdPS2Reset() throws IOException
    {
        noSuchCommand("PS/2 reset");
    }

    /** Not in this console's protocol: throws IOException. */
    public void cmdAutoAdjustVideo() throws IOException
    {
        noSuchCommand("video auto adjust");
    }

    /** Not in this console's protocol: throws IOException. */
    public void cmdVideoTestPattern(boolean p_bOn) throws IOException
    {
        noSuchCommand("video test pattern");
    }

    /** Not in this console's protocol: throws IOException. */
    public void cmdVideoWidth(int p_nWidth) throws IOException
    {
        noSuchCommand("video width");
    }

    /** Not in this console's protocol: throws IOException. */
    public void cmdVideoFine(int p_nFine) throws IOException
    {
        noSuchCommand("video fine");
    }

    /** Not in this console's protocol: throws IOException. */
    public void cmdVideoHorzCapture(int p_nHorz) throws IOException
    {
        noSuchCommand("video horizontal capture");
    }

    /** Not in this console's protocol: throws IOException. */
    public void cmdVideoVertCapture(int p_nVert) throws IOException
    {
        noSuchCommand("video vertical capture");
    }

    /** Not in this console's protocol: throws IOException. */
    public void cmdVideoContrast(int p_nContrast) throws IOException
    {
        noSuchCommand("video contrast");
    }

    /** Not in this console's protocol: throws IOException. */
    public void cmdVideoBrightness(int p_nBrightness) throws IOException
    {
        noSuchCommand("video brightness");
    }

    /** Not in this console's protocol: throws IOException. */
    public void cmdVideoNoiseThreshold(int p_nThreshold) throws IOException
    {
        noSuchCommand("video noise threshold");
    }

    /** Not in this console's protocol: throws IOException. */
    public void cmdVideoPriorityThreshold(int p_nThreshold) throws IOException
    {
        noSuchCommand("video priority threshold");
    }

    /** Not in this console's protocol: throws IOException. */
    public void cmdVideoSetup() throws IOException
    {
        noSuchCommand("video setup");
    }
}

/*
 * Declares the commands a client sends into a remote session: mouse button, motion, wheel and
 * acceleration events, key presses and releases by key code or scan code, keystroke arrays and
 * macros, and lock-key states. It also covers starting, stopping and tuning video, and session
 * control. Read-only queries report whether the I/O queue and the session are running, whether the
 * first keyboard and mouse status has arrived, and how many video packets were received.
 * putVideoData pushes raw video bytes in.
 */
package rmc.gui.advc.protocol;

import java.io.IOException;

import rmc.gui.advc.keyboard.KeyStroke;
import rmc.gui.advc.keyboard.KeyboardMacro;

public interface CommandControlInterface
{
    boolean isRunIOQueueSet();
    boolean isSessionRunning();
    
	void flushInputQueue();
	 
    /**
     * Pressed and released share one parameter list, so the same button and modifier snapshot can
     * feed either call.
     */
    void cmdMousePressed( boolean bLeft, boolean bMiddle, boolean bRight,
        boolean bCtrl, boolean bShift, int z, int nMotion )
        throws IOException;
    void cmdMouseReleased( boolean bLeft, boolean bMiddle, boolean bRight,
        boolean bCtrl, boolean bShift, int z, int nMotion )
        throws IOException;
    void cmdMouseMoved( boolean bLeft, boolean bMiddle, boolean bRight,
        boolean bCtrl, boolean bShift, int x, int y )
        throws IOException;
    /**
     * Overload of the move above that also carries a wheel rotation value.
     */
    void cmdMouseMoved( boolean bLeft, boolean bMiddle, boolean bRight,
        boolean bCtrl, boolean bShift, int x, int y, int wheelRotation )
        throws IOException;
    void cmdMouseEntered( int x, int y ) throws IOException;
    void cmdMouseExited() throws IOException;
    void cmdMouseAcceleration(int accMode) throws IOException;

    /**
     * Unlike the mouse and video calls, the keyboard and lock-key methods declare no checked
     * exception, so callers need not handle IOException for them.
     */
    void cmdKeyPressed( int keyCode, int modifiers, char keyChar );
    void cmdScanCodeKeyPressed( int scanCode );
    void cmdKeyReleased( int keyCode, int modifiers, char keyChar );
    void cmdScanKeyReleased( int scanCode );
    void cmdSendKeystrokes( KeyStroke keys[] );
    void cmdSendMacroKeystrokes( KeyboardMacro macro );
    void cmdNumLockSet(boolean on);
    void cmdScrollLockSet(boolean on);
    void cmdCapsLockSet(boolean on);
    void cmdKanaLockSet(boolean on);
	
	void cmdMouseAlign() throws IOException;
	void cmdMouseReenable(boolean forceSend) throws IOException;
	void cmdPS2Reset() throws IOException;	
	void cmdKBStatusRequest() throws IOException;

    void cmdFocusControl(boolean active) throws IOException;
		
	void cmdStopVideo() throws IOException;
	void cmdStartVideo() throws IOException;
	void cmdRefreshPane() throws IOException;
	void cmdAutoAdjustVideo() throws IOException;

	void cmdThrottleVideo( int nType ) throws IOException;
	void cmdVideoTestPattern( boolean p_bOn ) throws IOException;
	void cmdVideoWidth( int p_nWidth ) throws IOException;
	void cmdVideoFine( int p_nFine ) throws IOException;
	void cmdVideoHorzCapture( int p_nHorz ) throws IOException;
	void cmdVideoVertCapture( int p_nVert ) throws IOException;
	void cmdVideoContrast( int p_nContrast ) throws IOException;
	void cmdVideoBrightness( int p_nBrightness ) throws IOException;
	void cmdVideoNoiseThreshold( int p_nThreshold ) throws IOException;
	void cmdVideoPriorityThreshold( int p_nThreshold ) throws IOException;
	void cmdVideoSetup() throws IOException;
	int getTotalVideoPacketsReceived();
	
    boolean isInitialKBMouseStatusReceived();
    
	void terminateSession();
    void putVideoData(byte [] baData);

}

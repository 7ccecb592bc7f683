/*
 * Keeps the host's lock keys and the remote keyboard's lock LEDs in step. setKeyBoardState records
 * the Num, Caps, Scroll and Kana states reported in a keyboard response and marks that a report
 * has arrived. setKeyboardLocks then reads the local locking-key states through the AWT Toolkit,
 * and for each one that differs it calls cmdKeyPressed and cmdKeyReleased for that key and records
 * the local state. Until the first report arrives, setKeyboardLocks sends nothing.
 */
package rmc.gui.advc;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import rmc.gui.advc.protocol.CommandControlInterface;
import rmc.gui.advc.protocol.DSPacketKeyboardResponse;
import rmc.gui.advc.utils.Trace;

public class vkvmKeyboardStateManager {
    public static final String TRACE_CONTEXT = "vkvmKeyboardStateManager";

    private boolean m_bNumLockAppliance = false;
    private boolean m_bCapsLockAppliance = false;
    private boolean m_bScrollLockAppliance = false;
    private boolean m_bKanaLockAppliance = false;
    /**
     * Set by the first setKeyBoardState call and never cleared here; it gates setKeyboardLocks.
     */
    private boolean m_bInitKBStatusReceived = false;
    CommandControlInterface m_cmdCtrl;

    public vkvmKeyboardStateManager(CommandControlInterface cmdCtrl) {
        this.m_cmdCtrl = cmdCtrl;
    }

    /**
     * The received flag is set before the response is read. If reading throws, for example on a
     * null response, the flag is still true while the four LED fields keep their previous values;
     * the exception is logged, not rethrown.
     */
    public void setKeyBoardState(DSPacketKeyboardResponse keyboardResponse) {
        try {
            this.m_bInitKBStatusReceived = true;
            this.m_bScrollLockAppliance = keyboardResponse.isLEDStatusScrollLock();
            this.m_bNumLockAppliance = keyboardResponse.isLEDStatusNumLock();
            this.m_bCapsLockAppliance = keyboardResponse.isLEDStatusCapsLock();
            this.m_bKanaLockAppliance = keyboardResponse.isLEDStatusKanaLock();
            Trace.logInfo(TRACE_CONTEXT, "setKeyBoardState :  Num Lock    " + this.m_bNumLockAppliance);
            Trace.logInfo(TRACE_CONTEXT, "                    Caps Lock   " + this.m_bCapsLockAppliance);
            Trace.logInfo(TRACE_CONTEXT, "                    Scroll Lock " + this.m_bScrollLockAppliance);
            Trace.logInfo(TRACE_CONTEXT, "                    Kana Lock   " + this.m_bKanaLockAppliance);
        } catch (Exception e) {
            Trace.logError(TRACE_CONTEXT, "Exception in setKeyBoardState" + e.getMessage(), e);
        }
    }

    void setKeyboardLocks() {
        boolean bLock;

        Trace.logInfo(TRACE_CONTEXT, "setKeyboardLocks");
        // Before any report the stored LED values are only the false defaults, so comparing
        // against them would not reflect the appliance.
        if (this.m_bInitKBStatusReceived) {

            bLock = false;

            // Each lock key has its own try block. If the host cannot report one key's state,
            // getLockingKeyState throws UnsupportedOperationException, and the remaining keys are
            // still checked.
            try {
                bLock = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_NUM_LOCK);

                // Example: local Num Lock on, appliance reported off. A press and a release of Num
                // Lock are sent and the stored value becomes true, so a second call with no new
                // report sends nothing.
                if (bLock != this.m_bNumLockAppliance) {
                    this.m_cmdCtrl.cmdKeyPressed(KeyEvent.VK_NUM_LOCK, KeyEvent.KEY_LOCATION_STANDARD, ' ');
                    this.m_cmdCtrl.cmdKeyReleased(KeyEvent.VK_NUM_LOCK, KeyEvent.KEY_LOCATION_STANDARD, ' ');
                    this.m_bNumLockAppliance = bLock;
                }
                Trace.logInfo(TRACE_CONTEXT, "(cmdNumLockSet) bLock:" + bLock + " m_bNumLockAppliance:"
                        + this.m_bNumLockAppliance);
            } catch (UnsupportedOperationException e) {
                Trace.logError(TRACE_CONTEXT, "getLockingKeyState num-lock error", e);
            }

            try {
                bLock = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);

                if (bLock != this.m_bCapsLockAppliance) {
                    this.m_cmdCtrl.cmdKeyPressed(KeyEvent.VK_CAPS_LOCK, KeyEvent.KEY_LOCATION_STANDARD, ' ');
                    this.m_cmdCtrl.cmdKeyReleased(KeyEvent.VK_CAPS_LOCK, KeyEvent.KEY_LOCATION_STANDARD, ' ');
                    this.m_bCapsLockAppliance = bLock;
                }
                Trace.logInfo(TRACE_CONTEXT, "(cmdCapsLockSet) bLock:" + bLock + " m_bCapsLockAppliance:"
                        + this.m_bCapsLockAppliance);
            } catch (UnsupportedOperationException e) {
                Trace.logError(TRACE_CONTEXT, "getLockingKeyState caps-lock error", e);
            }

            try {
                bLock = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_SCROLL_LOCK);

                if (bLock != this.m_bScrollLockAppliance) {
                    this.m_cmdCtrl.cmdKeyPressed(KeyEvent.VK_SCROLL_LOCK, KeyEvent.KEY_LOCATION_STANDARD, ' ');
                    this.m_cmdCtrl.cmdKeyReleased(KeyEvent.VK_SCROLL_LOCK, KeyEvent.KEY_LOCATION_STANDARD, ' ');
                    this.m_bScrollLockAppliance = bLock;
                }

                Trace.logInfo(TRACE_CONTEXT, "(cmdScrollLockSet) bLock:" + bLock + " m_bScrollLockAppliance:"
                        + this.m_bScrollLockAppliance);
            } catch (UnsupportedOperationException e) {
                Trace.logError(TRACE_CONTEXT, "getLockingKeyState scroll-lock error", e);
            }

            try {
                bLock = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_KANA_LOCK);

                if (bLock != this.m_bKanaLockAppliance) {
                    this.m_cmdCtrl.cmdKeyPressed(KeyEvent.VK_KANA_LOCK, KeyEvent.KEY_LOCATION_STANDARD, ' ');
                    this.m_cmdCtrl.cmdKeyReleased(KeyEvent.VK_KANA_LOCK, KeyEvent.KEY_LOCATION_STANDARD, ' ');
                    this.m_bKanaLockAppliance = bLock;
                }
                Trace.logInfo(TRACE_CONTEXT, "(cmdKanaLockSet) bLock:" + bLock + " m_bKanaLockAppliance:"
                        + this.m_bKanaLockAppliance);
            } catch (UnsupportedOperationException e) {
                // Unlike the other three keys, a Kana failure is logged at info level and without
                // the exception.
                Trace.logInfo(TRACE_CONTEXT, "getLockingKeyState kana-lock error");
            }
        }
    }

    /**
     * True once any keyboard report has arrived; it does not show whether later local lock changes
     * have been pushed.
     */
    public boolean isKeyboardStateCurrent() {
        return this.m_bInitKBStatusReceived;
    }
}

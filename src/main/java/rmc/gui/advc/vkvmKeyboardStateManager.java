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
    private boolean m_bInitKBStatusReceived = false;
    CommandControlInterface m_cmdCtrl;

    public vkvmKeyboardStateManager(CommandControlInterface m_cmdCtrl) {
        this.m_cmdCtrl = m_cmdCtrl;
    }

    public void setKeyBoardState(DSPacketKeyboardResponse keyboardResponse) {
        try {
            this.m_bInitKBStatusReceived = true;
            this.m_bScrollLockAppliance = keyboardResponse.isLEDStatusScrollLock();
            this.m_bNumLockAppliance = keyboardResponse.isLEDStatusNumLock();
            this.m_bCapsLockAppliance = keyboardResponse.isLEDStatusCapsLock();
            this.m_bKanaLockAppliance = keyboardResponse.isLEDStatusKanaLock();
            Trace.logInfo("vkvmKeyboardStateManager", "setKeyBoardState :  Num Lock    " + this.m_bNumLockAppliance);
            Trace.logInfo("vkvmKeyboardStateManager", "                    Caps Lock   " + this.m_bCapsLockAppliance);
            Trace.logInfo("vkvmKeyboardStateManager", "                    Scroll Lock " + this.m_bScrollLockAppliance);
            Trace.logInfo("vkvmKeyboardStateManager", "                    Kana Lock   " + this.m_bKanaLockAppliance);
        } catch (Exception e) {
            Trace.logError("vkvmKeyboardStateManager", "Exception in setKeyBoardState" + e.getMessage(), e);
        }
    }

    void setKeyboardLocks() {
        boolean bLock;

        Trace.logInfo("vkvmKeyboardStateManager", "setKeyboardLocks");
        if (this.m_bInitKBStatusReceived) {

            bLock = false;

            try {
                bLock = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_NUM_LOCK);



                if (bLock != this.m_bNumLockAppliance) {
                    this.m_cmdCtrl.cmdKeyPressed('\220', 1, ' ');
                    this.m_cmdCtrl.cmdKeyReleased('\220', 1, ' ');
                    this.m_bNumLockAppliance = bLock;
                }
                Trace.logInfo("vkvmKeyboardStateManager", "(cmdNumLockSet) bLock:" + bLock + " m_bNumLockAppliance:"
                        + this.m_bNumLockAppliance);
            } catch (UnsupportedOperationException getLockingKeyState) {
                Trace.logError("vkvmKeyboardStateManager", "getLockingKeyState num-lock error", getLockingKeyState);
            }

            try {
                bLock = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);



                if (bLock != this.m_bCapsLockAppliance) {
                    this.m_cmdCtrl.cmdKeyPressed('\024', 1, ' ');
                    this.m_cmdCtrl.cmdKeyReleased('\024', 1, ' ');
                    this.m_bCapsLockAppliance = bLock;
                }
                Trace.logInfo("vkvmKeyboardStateManager", "(cmdCapsLockSet) bLock:" + bLock + " m_bCapsLockAppliance:"
                        + this.m_bCapsLockAppliance);
            } catch (UnsupportedOperationException getLockingKeyState) {
                Trace.logError("vkvmKeyboardStateManager", "getLockingKeyState caps-lock error", getLockingKeyState);
            }

            try {
                bLock = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_SCROLL_LOCK);



                if (bLock != this.m_bScrollLockAppliance) {
                    this.m_cmdCtrl.cmdKeyPressed('\221', 1, ' ');
                    this.m_cmdCtrl.cmdKeyReleased('\221', 1, ' ');
                    this.m_bScrollLockAppliance = bLock;
                }

                Trace.logInfo("vkvmKeyboardStateManager", "(cmdScrollLockSet) bLock:" + bLock + " m_bScrollLockAppliance:"
                        + this.m_bScrollLockAppliance);
            } catch (UnsupportedOperationException getLockingKeyState) {
                Trace.logError("vkvmKeyboardStateManager", "getLockingKeyState scroll-lock error", getLockingKeyState);
            }

            try {
                bLock = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_KANA_LOCK);



                if (bLock != this.m_bKanaLockAppliance) {
                    this.m_cmdCtrl.cmdKeyPressed(KeyEvent.VK_KANA_LOCK, 1, ' ');
                    this.m_cmdCtrl.cmdKeyReleased(KeyEvent.VK_KANA_LOCK, 1, ' ');
                    this.m_bKanaLockAppliance = bLock;
                }
                Trace.logInfo("vkvmKeyboardStateManager", "(cmdKanaLockSet) bLock:" + bLock + " m_bKanaLockAppliance:"
                        + this.m_bKanaLockAppliance);
            } catch (UnsupportedOperationException getLockingKeyState) {
                Trace.logInfo("vkvmKeyboardStateManager", "getLockingKeyState kana-lock error");
            }
        }
    }

    public boolean isKeyboardStateCurrent() {
        return this.m_bInitKBStatusReceived;
    }
}

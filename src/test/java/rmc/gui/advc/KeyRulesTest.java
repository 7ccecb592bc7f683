/*
 * Checks the keyboard rules with no window or connection. vkvmKeyListener and
 * vkvmKeyboardStateManager are built on a proxy CommandControlInterface that records each
 * cmdKeyPressed or cmdKeyReleased call as "+code" or "-code" in m_sent. assertSent compares the
 * list and then clears it, so each assertion sees only the commands since the one before.
 * KeyTranslator is checked directly, and the LED test feeds the manager hand-made keyboard
 * responses.
 */
package rmc.gui.advc;

import static org.junit.Assert.assertEquals;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

import org.junit.Test;

import rmc.gui.advc.keyboard.KeyTranslator;
import rmc.gui.advc.protocol.CommandControlInterface;
import rmc.gui.advc.protocol.DSData;
import rmc.gui.advc.protocol.DSPacketKeyboardResponse;

/**
 * The rules the keyboard jobs rest on: vkvmKeyListener's latches,
 * KeyTranslator's mapping with key locations, and the LED decisions of
 * vkvmKeyboardStateManager.
 */
public class KeyRulesTest
{
    /**
     * Filled by the proxy in call order and emptied by assertSent.
     */
    private final List<String> m_sent = new ArrayList<String>();

    /** A command control that records the key commands it is given, as "+17" (press) and "-17" (release). */
    private final CommandControlInterface m_cmdCtrl = (CommandControlInterface) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {CommandControlInterface.class}, (proxy, method, args) ->
        {
            // Every other method of the interface is ignored and returns null.
            if (method.getName().equals("cmdKeyPressed"))
                m_sent.add("+" + args[0]);
            else if (method.getName().equals("cmdKeyReleased"))
                m_sent.add("-" + args[0]);
            return null;
        });

    /**
     * One shared panel serves as the source of every event; no window is shown.
     */
    private static final JPanel SOURCE = new JPanel();

    private static KeyEvent key(int id, int code)
    {
        // Alt and Control get the left location and every other key the standard one. The recorded
        // numbers are these Java key codes, such as 18 for VK_ALT.
        return new KeyEvent(SOURCE, id, 0, 0, code, KeyEvent.CHAR_UNDEFINED,
            code == KeyEvent.VK_ALT || code == KeyEvent.VK_CONTROL ? KeyEvent.KEY_LOCATION_LEFT : KeyEvent.KEY_LOCATION_STANDARD);
    }

    /**
     * A positive code is a press and a negative one is the release of that code. For example,
     * -KeyEvent.VK_TAB (-9) becomes a release of 9.
     */
    private void type(vkvmKeyListener l, int... codes)
    {
        for (int code : codes)
        {
            if (code > 0)
                l.keyPressed(key(KeyEvent.KEY_PRESSED, code));
            else
                l.keyReleased(key(KeyEvent.KEY_RELEASED, -code));
        }
    }

    private void assertSent(String... sent)
    {
        assertEquals(Arrays.asList(sent), m_sent);
        m_sent.clear();
    }

    @Test
    public void altSpaceIsNotSentAndAltIsReleased()
    {
        vkvmKeyListener l = new vkvmKeyListener(m_cmdCtrl);
        type(l, KeyEvent.VK_ALT, KeyEvent.VK_SPACE);
        // Alt then Space records only Alt's press and release; the Space press is never sent.
        assertSent("+18", "-18");
        // the space release after that goes as it is
        type(l, -KeyEvent.VK_SPACE);
        assertSent("-32");
    }

    @Test
    public void tabOrEscReleasedUnderAltReleasesAltOnce()
    {
        vkvmKeyListener l = new vkvmKeyListener(m_cmdCtrl);
        type(l, KeyEvent.VK_ALT, KeyEvent.VK_TAB, -KeyEvent.VK_TAB, KeyEvent.VK_ESCAPE, -KeyEvent.VK_ESCAPE, -KeyEvent.VK_ALT);
        // Six events give seven commands, with no -9 or -27 among them and three Alt releases for
        // one real release.
        assertSent("+18", "+9", "-18", "+18", "-18", "+27", "-18");
    }

    @Test
    public void escReleasedUnderCtrlReleasesCtrlOnce()
    {
        vkvmKeyListener l = new vkvmKeyListener(m_cmdCtrl);
        type(l, KeyEvent.VK_CONTROL, KeyEvent.VK_ESCAPE, -KeyEvent.VK_ESCAPE, KeyEvent.VK_ESCAPE, -KeyEvent.VK_ESCAPE);
        // Five events give four commands: no -27 is sent, Ctrl is released once, and the second
        // Escape press sends only +27.
        assertSent("+17", "+27", "-17", "+27");
    }

    @Test
    public void checkBoxesWrapTheNextKey()
    {
        vkvmKeyListener l = new vkvmKeyListener(m_cmdCtrl);
        l.setCtrlButtonState(true);
        l.setAltButtonState(true);
        type(l, KeyEvent.VK_DELETE, -KeyEvent.VK_DELETE);
        // Ctrl and Alt from the boxes wrap Delete (127). After it they are released in the order
        // they were pressed, not reversed.
        assertSent("+17", "+18", "+127", "-127", "-17", "-18");
        l.setCtrlButtonState(false);
        l.setAltButtonState(false);
        l.setSysReqButtonState(true);
        type(l, KeyEvent.VK_B, -KeyEvent.VK_B);
        // The SysReq box wraps B with 154, which is KeyEvent.VK_PRINTSCREEN.
        assertSent("+154", "+66", "-66", "-154");
        // a held Alt key is released when the window is left
        l.setSysReqButtonState(false);
        type(l, KeyEvent.VK_ALT);
        l.listeningWindowDeactivated();
        // One Alt press followed by leaving the window records +18, -18, +18, -18, ending with Alt
        // released.
        assertSent("+18", "-18", "+18", "-18");
    }

    @Test
    public void translatesJavaKeysWithTheirLocations()
    {
        KeyTranslator t = new KeyTranslator();
        // Location picks the code. Left Ctrl gives 224 and right Ctrl 228; right Alt gives 230 and
        // right Shift 229. Enter gives 40, or 88 on the numpad. Delete gives 76, or 99 on the
        // numpad. An undefined key gives 0.
        assertEquals(0x04, t.translateJavaKeyToUSB(KeyEvent.VK_A, 'a', KeyEvent.KEY_LOCATION_STANDARD));
        assertEquals(224, t.translateJavaKeyToUSB(KeyEvent.VK_CONTROL, '\0', KeyEvent.KEY_LOCATION_LEFT));
        assertEquals(228, t.translateJavaKeyToUSB(KeyEvent.VK_CONTROL, '\0', KeyEvent.KEY_LOCATION_RIGHT));
        assertEquals(230, t.translateJavaKeyToUSB(KeyEvent.VK_ALT, '\0', KeyEvent.KEY_LOCATION_RIGHT));
        assertEquals(229, t.translateJavaKeyToUSB(KeyEvent.VK_SHIFT, '\0', KeyEvent.KEY_LOCATION_RIGHT));
        assertEquals(40, t.translateJavaKeyToUSB(KeyEvent.VK_ENTER, '\n', KeyEvent.KEY_LOCATION_STANDARD));
        assertEquals(88, t.translateJavaKeyToUSB(KeyEvent.VK_ENTER, '\n', KeyEvent.KEY_LOCATION_NUMPAD));
        assertEquals(76, t.translateJavaKeyToUSB(KeyEvent.VK_DELETE, '\0', KeyEvent.KEY_LOCATION_UNKNOWN));
        assertEquals(99, t.translateJavaKeyToUSB(KeyEvent.VK_DELETE, '\0', KeyEvent.KEY_LOCATION_NUMPAD));
        assertEquals(0, t.translateJavaKeyToUSB(KeyEvent.VK_UNDEFINED, '\0', KeyEvent.KEY_LOCATION_STANDARD));
    }

    private static DSPacketKeyboardResponse leds(int bits)
    {
        DSData data = new DSData();
        // Byte 11 holds the LED bits; this test uses 0x02 for Num Lock, 0x04 for Caps Lock and
        // 0x01 for Scroll Lock.
        data.getData()[11] = (byte) bits;
        DSPacketKeyboardResponse response = new DSPacketKeyboardResponse();
        response.setData(data);
        return response;
    }

    @Test
    public void bringsTheRemoteLocksInStepWithTheLocalOnes()
    {
        vkvmKeyboardStateManager manager = new vkvmKeyboardStateManager(m_cmdCtrl);
        Toolkit tk = Toolkit.getDefaultToolkit();
        // The machine's real lock states are read, so the test holds whatever they are. With only
        // Num Lock on, the differing report is 0x04 | 0x01 = 0x05 and the matching one is 0x02.
        boolean num = tk.getLockingKeyState(KeyEvent.VK_NUM_LOCK);
        boolean caps = tk.getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
        boolean scroll = tk.getLockingKeyState(KeyEvent.VK_SCROLL_LOCK);

        // nothing before the dvc has told its LED status
        manager.setKeyboardLocks();
        assertSent();

        // the dvc's locks all differ from the local ones: each is toggled
        manager.setKeyBoardState(leds((num ? 0 : 0x02) | (caps ? 0 : 0x04) | (scroll ? 0 : 0x01)));
        manager.setKeyboardLocks();
        // Each differing lock is toggled by a press and a release, in the order Num (144), Caps
        // (20), Scroll (145). A second call sends nothing.
        assertSent("+144", "-144", "+20", "-20", "+145", "-145");
        manager.setKeyboardLocks();
        assertSent();

        // the dvc's locks match: nothing is sent
        manager.setKeyBoardState(leds((num ? 0x02 : 0) | (caps ? 0x04 : 0) | (scroll ? 0x01 : 0)));
        manager.setKeyboardLocks();
        assertSent();
    }
}

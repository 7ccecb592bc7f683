/*
 * Maps a Java key event to a USB key code. It first looks up the key code, key char and location
 * in a shared table; when that yields nothing, it falls back to a fixed switch over special keys.
 * Constants come unqualified from the implemented KeyCodes interface and through KeyStroke. Every
 * result, 0 included, is logged through Trace.
 */
package rmc.gui.advc.keyboard;

import java.awt.event.KeyEvent;
import java.util.Hashtable;

import rmc.gui.advc.utils.Trace;

/**
 * A class to translate Java keystrokes to USB key codes
 *
 */
public class KeyTranslator implements KeyCodes {
    public static final String TRACE_CONTEXT = "keyboard";

    /**
     * Raw Hashtable from KeyIdentifier to Integer USB codes; it is reassigned on every translation
     * call, so it only holds the last table used.
     */
    protected Hashtable m_anKeyMap;

    public int translateJavaKeyToUSB( int nJavaKey ) {
        // Supplies '\0' as the key char and 0 (KEY_LOCATION_UNKNOWN) as the location, so the
        // lookup can only match table entries built with those same values.
        return translateJavaKeyToUSB( nJavaKey, '\0', 0 );
    }

    /**
     * Translate a Java key code, together with its key char and location, to a USB key code
     * @param nJavaKey Java key code
     * @param keyChar Key char of the key event
     * @param nLocation Location of the key
     * @return The USB key code, or 0 if the key is unknown
     */
    public int translateJavaKeyToUSB( int nJavaKey, char keyChar, int nLocation ) {
        m_anKeyMap = KeyTranslatorMapping.eng_MAPPING;

        KeyIdentifier keyId = new KeyIdentifier( nJavaKey, keyChar, nLocation );
        // Hashtable.get matches on KeyIdentifier's hashCode and equals, so all three arguments
        // take part in the lookup; a missing entry gives null.
        Object oKeyStroke = m_anKeyMap.get( keyId );

        // Null becomes 0; a stored value that is not an Integer would throw ClassCastException.
        int nUsbKey = oKeyStroke != null ? ((Integer)oKeyStroke).intValue() : 0;

        // The switch is consulted only when the table has no nonzero entry, so a table entry
        // always wins over it. For example, VK_CUT with no table entry yields USBKEY_SUN_CUT, and
        // a key in neither place stays 0.
        if ( 0 == nUsbKey ) {
            switch (nJavaKey) {
                // ---- map the special keys by hand.
                case KeyEvent.VK_STOP:
                    nUsbKey = USBKEY_SUN_STOP;
                    break;

                case KeyEvent.VK_AGAIN:
                    nUsbKey = USBKEY_SUN_AGAIN;
                    break;

                case KeyEvent.VK_PROPS:
                    nUsbKey = USBKEY_SUN_MENU;
                    break;

                case KeyEvent.VK_UNDO:
                    nUsbKey = USBKEY_SUN_UNDO;
                    break;

                case KeyEvent.VK_COPY:
                    nUsbKey = USBKEY_SUN_COPY;
                    break;

                case KeyEvent.VK_PASTE:
                    nUsbKey = USBKEY_SUN_PASTE;
                    break;

                case KeyEvent.VK_FIND:
                    nUsbKey = USBKEY_SUN_FIND;
                    break;

                case KeyEvent.VK_CUT:
                    nUsbKey = USBKEY_SUN_CUT;
                    break;

                case VK_SUN_FRONT:
                    nUsbKey = USBKEY_SUN_FRONT;
                    break;

                case VK_SUN_OPEN_EXECUTE:
                    nUsbKey = USBKEY_SUN_EXECUTE;
                    break;

                case VK_SUN_MUTE:
                    nUsbKey = USBKEY_SUN_MUTE;
                    break;

                case VK_SUN_POWER_SLEEP:
                    nUsbKey = USBKEY_SUN_POWER_SLEEP;
                    break;

                case VK_SUN_VOL_PLUS:
                    nUsbKey = USBKEY_SUN_VOL_PLUS;
                    break;

                case VK_SUN_VOL_MINUS:
                    nUsbKey = USBKEY_SUN_VOL_MINUS;
                    break;

                case VK_SUN_HELP:
                    nUsbKey = USBKEY_SUN_HELP;
                    break;

                case KeyStroke.VK_HENKEN:     // Japanese conversion
                    nUsbKey = USBKEY_HENKEN;
                    break;

                case KeyStroke.VK_MUHENKAN:  // Japanese non-conversion
                    nUsbKey = USBKEY_MUHENKAN;
                    break;

                case KeyStroke.VK_HANZEN:     // Japanese hankaku/zenkaku
                    nUsbKey = USBKEY_HANZEN;
                    break;

                case KeyStroke.VK_YEN:
                    nUsbKey = USBKEY_YEN;
                    break;

                case KeyStroke.VK_WINDOWS_START_MENU:
                	nUsbKey = USBKEY_WINDOWS_START_MENU;
                    break;

                case KeyStroke.VK_WINDOWS_APP_MENU:
                    nUsbKey = USBKEY_WINDOWS_APP_MENU;
                    break;

                case KeyStroke.VK_ALT_LEFT:
                	nUsbKey = USBKEY_ALT_LEFT;
                	break;

                case KeyStroke.VK_ALT_RIGHT:
                	nUsbKey = USBKEY_ALT_RIGHT;
                	break;

				case KeyStroke.VK_CTRL_LEFT:
					nUsbKey = USBKEY_CTRL_LEFT;
                	break;		                

				case KeyStroke.VK_CTRL_RIGHT:
					nUsbKey = USBKEY_CTRL_RIGHT;
                	break;                    	

				case KeyStroke.VK_SHIFT_LEFT:
					nUsbKey = USBKEY_SHIFT_LEFT;
                	break;		                

				case KeyStroke.VK_SHIFT_RIGHT:
					nUsbKey = USBKEY_SHIFT_RIGHT;
                	break;                    	
            }
        }

        // Logged for every call, including unmapped keys that return 0.
        Trace.logInfo( TRACE_CONTEXT, "Translate: JavaKey(" + nJavaKey + "), keyChar(" + keyChar + "," + (int)keyChar + "), Loc(" + nLocation + ")  to USB(" + nUsbKey + ")." );
        return nUsbKey;
    }
}

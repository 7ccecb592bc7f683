package rmc.gui.advc.keyboard;

import java.util.Hashtable;

import rmc.gui.advc.utils.Trace;

/**
 * A class to translate Java keystrokes to USB key codes
 *
 */
public class KeyTranslator implements KeyCodes {
    public static final String TRACE_CONTEXT = "keyboard";

    protected Hashtable m_anKeyMap;

    public int translateJavaKeyToUSB( int nJavaKey ) {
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
        Object oKeyStroke = m_anKeyMap.get( keyId );

        int nUsbKey = oKeyStroke != null ? ((Integer)oKeyStroke).intValue() : 0;

        if ( 0 == nUsbKey ) {
            switch (nJavaKey) {
                // ---- map the special keys by hand.
                case 65480:
                    nUsbKey = 120;
                    break;

                case 65481:
                    nUsbKey = 121;
                    break;

                case 65482:
                    nUsbKey = 118;
                    break;

                case 65483:
                    nUsbKey = 122;
                    break;

                case 65485:
                    nUsbKey = 124;
                    break;

                case 65487:
                    nUsbKey = 125;
                    break;

                case 65488:
                    nUsbKey = 126;
                    break;

                case 65489:
                    nUsbKey = 123;
                    break;

                case 414852:
                    nUsbKey = 119;
                    break;

                case 414854:
                    nUsbKey = 116;
                    break;

                case 414864:
                    nUsbKey = 127;
                    break;

                case 414865:
                    nUsbKey = 102;
                    break;

                case 414866:
                    nUsbKey = 128;
                    break;

                case 414867:
                    nUsbKey = 129;
                    break;

                case 414868:
                    nUsbKey = 117;
                    break;

                case KeyStroke.VK_HENKEN:     // Japanese conversion
                    nUsbKey = 138;
                    break;

                case KeyStroke.VK_MUHENKAN:  // Japanese non-conversion
                    nUsbKey = 139;
                    break;

                case KeyStroke.VK_HANZEN:     // Japanese hankaku/zenkaku
                    nUsbKey = 135;
                    break;

                case KeyStroke.VK_YEN:
                    nUsbKey = 137;
                    break;

                case KeyStroke.VK_WINDOWS_START_MENU:
                	nUsbKey = 227;
                    break;

                case KeyStroke.VK_WINDOWS_APP_MENU:
                    nUsbKey = 101;
                    break;

                case KeyStroke.VK_ALT_LEFT:
                	nUsbKey = 226;
                	break;

                case KeyStroke.VK_ALT_RIGHT:
                	nUsbKey = 230;
                	break;

				case KeyStroke.VK_CTRL_LEFT:
					nUsbKey = 224;
                	break;		                

				case KeyStroke.VK_CTRL_RIGHT:
					nUsbKey = 228;
                	break;                    	

				case KeyStroke.VK_SHIFT_LEFT:
					nUsbKey = 225;
                	break;		                

				case KeyStroke.VK_SHIFT_RIGHT:
					nUsbKey = 229;
                	break;                    	
            }
        }

        Trace.logInfo( TRACE_CONTEXT, "Translate: JavaKey(" + nJavaKey + "), keyChar(" + keyChar + "," + (int)keyChar + "), Loc(" + nLocation + ")  to USB(" + nUsbKey + ")." );
        return nUsbKey;
    }
}

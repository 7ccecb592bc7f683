/*
 * Models one key event as a key code plus a press/release flag, a shift flag and a key location,
 * and converts between characters, key codes and display text. The three-argument constructor can
 * derive the shift flag from the key code. toString turns the stored code and flags into a display
 * string, which is empty for most releases. The static helpers isShiftModified and
 * translateToKeyStroke take character codes, not instances. Display text for named keys comes from
 * the resource bundle loaded once into RES, and the extra virtual key constants are re-exported
 * from KeyCodes so that other classes, such as the USB translator, can use them as switch labels.
 */
package rmc.gui.advc.keyboard;

import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.ResourceBundle;

/**
 * This class represents a key stroke.
 */
public class KeyStroke implements Serializable {
    /**
     * Loaded once when the class is initialised; ResourceBundle.getBundle throws
     * MissingResourceException if the bundle cannot be found, and the class then cannot be used.
     * Because the field is static, it is not part of the serialized state.
     */
    private static ResourceBundle RES = ResourceBundle.getBundle("rmc.gui.advc.keyboard.Res");
    private static final String TRACE_CONTEXT = "KeyStroke";

    /**
     * Character codes of symbol keys
     */
    public static final int KS_QUESTION_MARK = 63;
    public static final int KS_TILDA = 126;
    public static final int KS_EXCLAMATION = 33;
    public static final int KS_AT = 64;
    public static final int KS_POUND = 35;
    public static final int KS_DOLLAR = 36;
    public static final int KS_PERCENT = 37;
    public static final int KS_CIRCUMFLEX = 94;
    public static final int KS_AMPERSAND = 38;
    public static final int KS_ASTERISK = 42;
    public static final int KS_LEFTPAREN = 40;
    public static final int KS_RIGHTPAREN = 41;
    public static final int KS_UNDERSCORE = 95;
    public static final int KS_PLUS = 43;
    public static final int KS_LEFT_BRACE = 123;
    public static final int KS_RIGHT_BRACE = 125;
    public static final int KS_VERTICAL_LINE = 124;
    public static final int KS_COLON = 58;
    public static final int KS_DOUBLE_QUOTE = 34;
    public static final int KS_LESS = 60;
    public static final int KS_GREATER = 62;
    public static final int KS_QUOTE = 39;
    public static final int KS_BACK_QUOTE = 96;

    /**
     * Re-exported from KeyCodes so that callers, and the switch statements in KeyTranslator, can
     * refer to these keys through KeyStroke.
     */
    public static final int VK_HENKEN = KeyCodes.VK_HENKEN;
    public static final int VK_MUHENKAN = KeyCodes.VK_MUHENKAN;
    public static final int VK_HANZEN = KeyCodes.VK_HANZEN;
    public static final int VK_YEN = KeyCodes.VK_YEN;

    /**
     * In toString these are case labels beside KeyEvent codes, so their values must differ from
     * every other label in that switch or the class will not compile.
     */
    public static final int VK_WINDOWS_START_MENU = KeyCodes.VK_WINDOWS_START_MENU;
    public static final int VK_WINDOWS_APP_MENU = KeyCodes.VK_WINDOWS_APP_MENU;
    public static final int VK_ALT_LEFT = KeyCodes.VK_ALT_LEFT;
    public static final int VK_ALT_RIGHT = KeyCodes.VK_ALT_RIGHT;
    public static final int VK_CTRL_LEFT = KeyCodes.VK_CTRL_LEFT;
    public static final int VK_CTRL_RIGHT = KeyCodes.VK_CTRL_RIGHT;
    public static final int VK_SHIFT_LEFT = KeyCodes.VK_SHIFT_LEFT;
    public static final int VK_SHIFT_RIGHT = KeyCodes.VK_SHIFT_RIGHT;

    /**
     * Readable names for the bKeyMake constructor argument: true for a press (make), false for a
     * release (break).
     */
    public static final boolean KEYPRESS = true;
    public static final boolean KEYRELEASE = false;


    /**
     * This is the key stroke that was detected
     */
    private int m_nKeyStroke;

    /**
     * This is true if this key is pressed (make) and false if it is released (break)
     */
    private boolean m_bKeyMake;

    /**
     * This is true if this key is shift modified, false otherwise.
     */
    private boolean m_bShiftModified;

    /**
     * Location, if any, of this key
     */
    private int m_nLocation;

    /**
     * Construct an instance of the class.  We assume the key is not shift modified
     * @param bKeyMake True if it is make (down), false otherwise
     * @param nKeyStroke Key code of the stroke
     */
    public KeyStroke( boolean bKeyMake, int nKeyStroke ) {
        // The shift flag stays false even for keys such as VK_2; use the three-argument
        // constructor with computeShift true to derive it from the key code.
        m_nKeyStroke = nKeyStroke;
        m_bKeyMake = bKeyMake;
        m_bShiftModified = false;
        // Without a location argument, the stroke does not record which of a pair of keys
        // (left/right, main/keypad) produced it.
        m_nLocation = KeyEvent.KEY_LOCATION_UNKNOWN;
    }

    /**
     * Construct an instance of the class, optionally deciding from the key code whether
     * the key is shift modified
     * @param bKeyMake True if it is make (down), false otherwise
     * @param nKeyStroke Key code of the stroke
     * @param computeShift True to compute the shift state from the key code
     */
    public KeyStroke( boolean bKeyMake, int nKeyStroke, boolean computeShift ) {
        // With computeShift false the shift flag is cleared, exactly as in the two-argument
        // constructor.
        if (false == computeShift) {
            m_nKeyStroke = nKeyStroke;
            m_bShiftModified = false;
        } else {
            m_nKeyStroke = nKeyStroke;
            // Only the listed key codes set the shift flag; every other code, including function
            // and navigation keys, clears it. Example: VK_2 sets m_bShiftModified to true, so
            // toString later reports "@" for the press, while VK_F1 leaves it false.
            switch (nKeyStroke) {
                case KeyEvent.VK_COMMA:
                case KeyEvent.VK_MINUS:
                case KeyEvent.VK_PERIOD:
                case KeyEvent.VK_SLASH:
                case KeyEvent.VK_0:
                case KeyEvent.VK_1:
                case KeyEvent.VK_2:
                case KeyEvent.VK_3:
                case KeyEvent.VK_4:
                case KeyEvent.VK_5:
                case KeyEvent.VK_6:
                case KeyEvent.VK_7:
                case KeyEvent.VK_8:
                case KeyEvent.VK_9:
                case KeyEvent.VK_SEMICOLON:
                case KeyEvent.VK_EQUALS:
                case KeyEvent.VK_A:
                case KeyEvent.VK_B:
                case KeyEvent.VK_C:
                case KeyEvent.VK_D:
                case KeyEvent.VK_E:
                case KeyEvent.VK_F:
                case KeyEvent.VK_G:
                case KeyEvent.VK_H:
                case KeyEvent.VK_I:
                case KeyEvent.VK_J:
                case KeyEvent.VK_K:
                case KeyEvent.VK_L:
                case KeyEvent.VK_M:
                case KeyEvent.VK_N:
                case KeyEvent.VK_O:
                case KeyEvent.VK_P:
                case KeyEvent.VK_Q:
                case KeyEvent.VK_R:
                case KeyEvent.VK_S:
                case KeyEvent.VK_T:
                case KeyEvent.VK_U:
                case KeyEvent.VK_V:
                case KeyEvent.VK_W:
                case KeyEvent.VK_X:
                case KeyEvent.VK_Y:
                case KeyEvent.VK_Z:
                case KeyEvent.VK_OPEN_BRACKET:
                case KeyEvent.VK_BACK_SLASH:
                case KeyEvent.VK_CLOSE_BRACKET:
                case KeyEvent.VK_BACK_QUOTE:
                case KeyEvent.VK_QUOTE:
                    m_bShiftModified = true;
                    break;

                default:
                    m_bShiftModified = false;
                    break;

            }
        }
        // Set after the branch because both paths need it; the location defaults to unknown and is
        // overwritten by the four-argument constructor.
        m_bKeyMake = bKeyMake;
        m_nLocation = KeyEvent.KEY_LOCATION_UNKNOWN;
    }

    /**
     * Special case of keystroke with a location
     * @param bKeyMake True if it is make (down), false otherwise
     * @param nKeyStroke Key code of the stroke
     * @param computeShift True to compute the shift state from the key code
     * @param nLocation Location of the key
     */
    public KeyStroke( boolean bKeyMake, int nKeyStroke, boolean computeShift, int nLocation ) {
        this( bKeyMake, nKeyStroke, computeShift );
        // Assigned after the delegated constructor, which has just set the location to
        // KEY_LOCATION_UNKNOWN.
        m_nLocation = nLocation;
    }

    /**
     * Constructor to duplicate another instance of KeyStroke
     * @param kcopied Instance to copy
     */
    public KeyStroke( KeyStroke kcopied ) {
        // Copies all four fields, so the copy can be changed, for instance through setKeyMake,
        // without touching the original. A null argument throws NullPointerException.
        m_nKeyStroke = kcopied.m_nKeyStroke;
        m_bKeyMake = kcopied.m_bKeyMake;
        m_bShiftModified = kcopied.m_bShiftModified;
        m_nLocation = kcopied.m_nLocation;
    }

    /**
     * Return true if this is a make stroke (key pressed down ) false otherwise
     */
    public final boolean isKeyMake() {
        return m_bKeyMake;
    }

    /**
     * The only mutator; it turns a press stroke into the matching release (or back) while keeping
     * the code, shift flag and location.
     */
    public final void setKeyMake(boolean bNewKeyMake) {
        m_bKeyMake = bNewKeyMake;
    }

    /**
     * Return the keystroke id
     */
    public final int getKeyStroke() {
        // Returns the stored code unchanged; it may be a KeyEvent code or one of the KeyCodes
        // constants re-exported above.
        return m_nKeyStroke;
    }

    /**
     * Return true if the key was shift modified, false otherwise
     */
    public final boolean isShiftModified() {
        return m_bShiftModified;
    }

    /**
     * Return the location of the key.
     */
    public final int getLocation() {
        // KeyEvent.KEY_LOCATION_UNKNOWN unless the four-argument constructor, or the copied
        // instance, supplied another value.
        return m_nLocation;
    }

    /**
     * Static method to determine whether or not the given key is shift modified
     * @param nKeyStroke Key to check shifting
     * @return True if it needs shifting, false otherwise
     */
    public static boolean isShiftModified( int nKeyStroke ) {
        // Takes a character code, not a key code. Capitals 'A'..'Z' (65..90, the same values as
        // VK_A..VK_Z) and the listed symbols count as shifted. Lower-case letters, digits and the
        // plain symbols such as quote and back quote return false. Example: 'Q' (81) gives true,
        // 'q' (113) gives false and '!' (33) gives true.
        boolean isShiftModified = false;
        if ( ( nKeyStroke >= KeyEvent.VK_A && nKeyStroke <= KeyEvent.VK_Z )
                || nKeyStroke == KS_TILDA
                || nKeyStroke == KS_EXCLAMATION
                || nKeyStroke == KS_AT
                || nKeyStroke == KS_POUND
                || nKeyStroke == KS_DOLLAR
                || nKeyStroke == KS_PERCENT
                || nKeyStroke == KS_CIRCUMFLEX
                || nKeyStroke == KS_AMPERSAND
                || nKeyStroke == KS_ASTERISK
                || nKeyStroke == KS_LEFTPAREN
                || nKeyStroke == KS_RIGHTPAREN
                || nKeyStroke == KS_UNDERSCORE
                || nKeyStroke == KS_PLUS
                || nKeyStroke == KS_LEFT_BRACE
                || nKeyStroke == KS_RIGHT_BRACE
                || nKeyStroke == KS_VERTICAL_LINE
                || nKeyStroke == KS_COLON
                || nKeyStroke == KS_DOUBLE_QUOTE
                || nKeyStroke == KS_LESS
                || nKeyStroke == KS_GREATER
                || nKeyStroke == KS_QUESTION_MARK ) {
        	isShiftModified = true;            	
        }
        return isShiftModified;
    }

    /**
     * Return a readable text for the stroke, if possible.
     */
    public String toString() {
        // Stays empty when no case matches or when the stroke is a release; only the modifier keys
        // produce text for both press and release.
        String strRet = "";

        // Shifted strokes show the symbol that the key produces with shift held, as on a US
        // layout: a digit gives the symbol above it and punctuation gives its shifted form. Any
        // shifted code not listed gives an empty string.
        if ( m_bShiftModified ) {
            switch( m_nKeyStroke ) {
                case KeyEvent.VK_COMMA:
                    if ( m_bKeyMake ) {
                        strRet = "<";
                    }
                    break;
                case KeyEvent.VK_MINUS:
                    if ( m_bKeyMake ) {
                        strRet = "_";
                    }
                    break;
                case KeyEvent.VK_PERIOD:
                    if ( m_bKeyMake ) {
                        strRet = ">";
                    }
                    break;
                case KeyEvent.VK_SLASH:
                    if ( m_bKeyMake ) {
                        strRet = "?";
                    }
                    break;
                case KeyEvent.VK_0:
                    if ( m_bKeyMake ) {
                        strRet = ")";
                    }
                    break;
                case KeyEvent.VK_1:
                    if ( m_bKeyMake ) {
                        strRet = "!";
                    }
                    break;
                case KeyEvent.VK_2:
                    if ( m_bKeyMake ) {
                        strRet = "@";
                    }
                    break;
                case KeyEvent.VK_3:
                    if ( m_bKeyMake ) {
                        strRet = "#";
                    }
                    break;
                case KeyEvent.VK_4:
                    if ( m_bKeyMake ) {
                        strRet = "$";
                    }
                    break;
                case KeyEvent.VK_5:
                    if ( m_bKeyMake ) {
                        strRet = "%";
                    }
                    break;
                case KeyEvent.VK_6:
                    if ( m_bKeyMake ) {
                        strRet = "^";
                    }
                    break;
                case KeyEvent.VK_7:
                    if ( m_bKeyMake ) {
                        strRet = "&";
                    }
                    break;
                case KeyEvent.VK_8:
                    if ( m_bKeyMake ) {
                        strRet = "*";
                    }
                    break;
                case KeyEvent.VK_9:
                    if ( m_bKeyMake ) {
                        strRet = "(";
                    }
                    break;
                case KeyEvent.VK_SEMICOLON:
                    if ( m_bKeyMake ) {
                        strRet = ":";
                    }
                    break;
                case KeyEvent.VK_EQUALS:
                    if ( m_bKeyMake ) {
                        strRet = "+";
                    }
                    break;
                case KeyEvent.VK_A:
                case KeyEvent.VK_B:
                case KeyEvent.VK_C:
                case KeyEvent.VK_D:
                case KeyEvent.VK_E:
                case KeyEvent.VK_F:
                case KeyEvent.VK_G:
                case KeyEvent.VK_H:
                case KeyEvent.VK_I:
                case KeyEvent.VK_J:
                case KeyEvent.VK_K:
                case KeyEvent.VK_L:
                case KeyEvent.VK_M:
                case KeyEvent.VK_N:
                case KeyEvent.VK_O:
                case KeyEvent.VK_P:
                case KeyEvent.VK_Q:
                case KeyEvent.VK_R:
                case KeyEvent.VK_S:
                case KeyEvent.VK_T:
                case KeyEvent.VK_U:
                case KeyEvent.VK_V:
                case KeyEvent.VK_W:
                case KeyEvent.VK_X:
                case KeyEvent.VK_Y:
                case KeyEvent.VK_Z:
                    // Unlike the unshifted branch, which hard-codes lower-case letters, this takes
                    // its text from KeyEvent.getKeyText and so follows that method's key names.
                    if ( m_bKeyMake ) {
                        // upper case
                    	strRet = KeyEvent.getKeyText( m_nKeyStroke );
                    }
                    break;
                case KeyEvent.VK_OPEN_BRACKET:
                    if ( m_bKeyMake ) {
                        strRet = "{";
                    }
                    break;
                case KeyEvent.VK_BACK_SLASH:
                    if ( m_bKeyMake ) {
                        strRet = "|";
                    }
                    break;
                case KeyEvent.VK_CLOSE_BRACKET:
                    if ( m_bKeyMake ) {
                        strRet = "}";
                    }
                    break;
                case KeyEvent.VK_BACK_QUOTE:
                    if ( m_bKeyMake ) {
                        strRet = "~";
                    }
                    break;
                case KeyEvent.VK_QUOTE:
                    if ( m_bKeyMake ) {
                        strRet = "\"";
                    }
                    break;
            }
        } else {
            // Unshifted strokes fall into four groups: named non-modifier keys wrapped in
            // start/end resource texts; modifier keys described with press or release texts; plain
            // characters written out literally; and anything else shown through
            // KeyEvent.getKeyText.
            switch( m_nKeyStroke ) {
                case KeyEvent.VK_BACK_SPACE:
                case KeyEvent.VK_TAB:
                case KeyEvent.VK_ENTER:
                case KeyEvent.VK_PAUSE:
                case KeyEvent.VK_CAPS_LOCK:
                case KeyEvent.VK_ESCAPE:
                case KeyEvent.VK_PAGE_UP:
                case KeyEvent.VK_PAGE_DOWN:
                case KeyEvent.VK_END:
                case KeyEvent.VK_HOME:
                case KeyEvent.VK_LEFT:
                case KeyEvent.VK_UP:
                case KeyEvent.VK_RIGHT:
                case KeyEvent.VK_DOWN:

                case KeyEvent.VK_NUMPAD0:
                case KeyEvent.VK_NUMPAD1:
                case KeyEvent.VK_NUMPAD2:
                case KeyEvent.VK_NUMPAD3:
                case KeyEvent.VK_NUMPAD4:
                case KeyEvent.VK_NUMPAD5:
                case KeyEvent.VK_NUMPAD6:
                case KeyEvent.VK_NUMPAD7:
                case KeyEvent.VK_NUMPAD8:
                case KeyEvent.VK_NUMPAD9:
                case KeyEvent.VK_F1:
                case KeyEvent.VK_F2:
                case KeyEvent.VK_F3:
                case KeyEvent.VK_F4:
                case KeyEvent.VK_F5:
                case KeyEvent.VK_F6:
                case KeyEvent.VK_F7:
                case KeyEvent.VK_F8:
                case KeyEvent.VK_F9:
                case KeyEvent.VK_F10:
                case KeyEvent.VK_F11:
                case KeyEvent.VK_F12:
                case KeyEvent.VK_DELETE:
                case KeyEvent.VK_NUM_LOCK:
                case KeyEvent.VK_SCROLL_LOCK:
                case KeyEvent.VK_PRINTSCREEN:
                case KeyEvent.VK_INSERT:
                case KeyEvent.VK_HELP:
                case KeyEvent.VK_HIRAGANA:
                case KeyEvent.VK_EURO_SIGN:
                case KeyEvent.VK_F13:
                case KeyEvent.VK_F14:
                case KeyEvent.VK_F15:
                case KeyEvent.VK_F16:
                case KeyEvent.VK_F17:
                case KeyEvent.VK_F18:
                case KeyEvent.VK_F19:
                case KeyEvent.VK_F20:

                case KeyEvent.VK_AGAIN:
                case KeyEvent.VK_PROPS:
                case KeyEvent.VK_UNDO:
                case KeyEvent.VK_COPY:
                case KeyEvent.VK_PASTE:
                case KeyEvent.VK_FIND:
                case KeyEvent.VK_CUT:

                    // Releasing any of these keys gives an empty string. A press joins the
                    // resource text IDS_KEYSTROKE_START, the key name from KeyEvent.getKeyText and
                    // IDS_KEYSTROKE_END.
                    if ( m_bKeyMake ) {
                        strRet = RES.getString("IDS_KEYSTROKE_START") +
                                 KeyEvent.getKeyText( m_nKeyStroke ) +
                                 RES.getString("IDS_KEYSTROKE_END");
                    }
                    break;
                // Modifiers are the one group whose release also produces text, so a display can
                // show both the press and the release; m_bKeyMake selects the suffix resource.
                case KeyEvent.VK_SHIFT:
                case KeyEvent.VK_CONTROL:
                case KeyEvent.VK_ALT:
                case KeyEvent.VK_STOP:
                    if ( m_bKeyMake ) {
                        strRet = RES.getString("IDS_KEYSTROKE_START") +
                                 KeyEvent.getKeyText(m_nKeyStroke) +
                                 RES.getString("IDS_PRESS_");
                    } else {
                        strRet = RES.getString("IDS_KEYSTROKE_START") +
                                 KeyEvent.getKeyText(m_nKeyStroke) +
                                 RES.getString("IDS_RELEASE_");
                    }
                    break;
                // Space and minus take their text from resource strings rather than from the
                // literal character.
                case KeyEvent.VK_SPACE:
                    if ( m_bKeyMake ) {
                        strRet = RES.getString("IDS_BLANK1");
                    }
                    break;
                case KeyEvent.VK_MINUS:
                    if ( m_bKeyMake ) {
                        strRet = RES.getString("IDS_MINUS_SIGN");
                    }
                    break;
                // Letters are written out in lower case because the shift flag is false; the
                // shifted branch above handles capitals.
                case KeyEvent.VK_A:
                    if ( m_bKeyMake ) {
                        strRet = "a";
                    }
                    break;
                case KeyEvent.VK_B:
                    if ( m_bKeyMake ) {
                        strRet = "b";
                    }
                    break;
                case KeyEvent.VK_C:
                    if ( m_bKeyMake ) {
                        strRet = "c";
                    }
                    break;
                case KeyEvent.VK_D:
                    if ( m_bKeyMake ) {
                        strRet = "d";
                    }
                    break;
                case KeyEvent.VK_E:
                    if ( m_bKeyMake ) {
                        strRet = "e";
                    }
                    break;
                case KeyEvent.VK_F:
                    if ( m_bKeyMake ) {
                        strRet = "f";
                    }
                    break;
                case KeyEvent.VK_G:
                    if ( m_bKeyMake ) {
                        strRet = "g";
                    }
                    break;
                case KeyEvent.VK_H:
                    if ( m_bKeyMake ) {
                        strRet = "h";
                    }
                    break;
                case KeyEvent.VK_I:
                    if ( m_bKeyMake ) {
                        strRet = "i";
                    }
                    break;
                case KeyEvent.VK_J:
                    if ( m_bKeyMake ) {
                        strRet = "j";
                    }
                    break;
                case KeyEvent.VK_K:
                    if ( m_bKeyMake ) {
                        strRet = "k";
                    }
                    break;
                case KeyEvent.VK_L:
                    if ( m_bKeyMake ) {
                        strRet = "l";
                    }
                    break;
                case KeyEvent.VK_M:
                    if ( m_bKeyMake ) {
                        strRet = "m";
                    }
                    break;
                case KeyEvent.VK_N:
                    if ( m_bKeyMake ) {
                        strRet = "n";
                    }
                    break;
                case KeyEvent.VK_O:
                    if ( m_bKeyMake ) {
                        strRet = "o";
                    }
                    break;
                case KeyEvent.VK_P:
                    if ( m_bKeyMake ) {
                        strRet = "p";
                    }
                    break;
                case KeyEvent.VK_Q:
                    if ( m_bKeyMake ) {
                        strRet = "q";
                    }
                    break;
                case KeyEvent.VK_R:
                    if ( m_bKeyMake ) {
                        strRet = "r";
                    }
                    break;
                case KeyEvent.VK_S:
                    if ( m_bKeyMake ) {
                        strRet = "s";
                    }
                    break;
                case KeyEvent.VK_T:
                    if ( m_bKeyMake ) {
                        strRet = "t";
                    }
                    break;
                case KeyEvent.VK_U:
                    if ( m_bKeyMake ) {
                        strRet = "u";
                    }
                    break;
                case KeyEvent.VK_V:
                    if ( m_bKeyMake ) {
                        strRet = "v";
                    }
                    break;
                case KeyEvent.VK_W:
                    if ( m_bKeyMake ) {
                        strRet = "w";
                    }
                    break;
                case KeyEvent.VK_X:
                    if ( m_bKeyMake ) {
                        strRet = "x";
                    }
                    break;
                case KeyEvent.VK_Y:
                    if ( m_bKeyMake ) {
                        strRet = "y";
                    }
                    break;
                case KeyEvent.VK_Z:
                    if ( m_bKeyMake ) {
                        strRet = "z";
                    }
                    break;
                // Back quote and quote appear here as their unshifted characters; their shifted
                // forms, tilde and double quote, are in the branch above.
                case KeyEvent.VK_BACK_QUOTE:
                    if ( m_bKeyMake ) {
                        strRet = "`";
                    }
                    break;
                case KeyEvent.VK_QUOTE:
                    if ( m_bKeyMake ) {
                        strRet = "'";
                    }
                    break;
                // These labels come from KeyCodes through the re-exported constants, and the key
                // name comes from its own resource key instead of KeyEvent.getKeyText.
                case VK_WINDOWS_START_MENU:
                    if ( m_bKeyMake ) {
                        strRet = RES.getString("IDS_KEYSTROKE_START") +
                                 RES.getString("IDS_KEYSTROKE_WINDOWS_START_MENU") +
                                 RES.getString("IDS_KEYSTROKE_END");
                    }
                    break;
                case VK_WINDOWS_APP_MENU:
                    if ( m_bKeyMake ) {
                        strRet = RES.getString("IDS_KEYSTROKE_START") +
                                 RES.getString("IDS_KEYSTROKE_WINDOWS_APP_MENU") +
                                 RES.getString("IDS_KEYSTROKE_END");
                    }
                    break;
                // Left and right Alt, Ctrl and Shift each have their own constant and resource
                // name, so the display can tell the two sides apart. Like the generic modifiers,
                // they produce text on release as well.
                case VK_ALT_LEFT:
                    if ( m_bKeyMake ) {
                        strRet = RES.getString("IDS_KEYSTROKE_START") +
                                 RES.getString("IDS_KEYSTROKE_ALT_LEFT") +
                                 RES.getString("IDS_PRESS_");
                    } else {
                        strRet = RES.getString("IDS_KEYSTROKE_START") +
                                 RES.getString("IDS_KEYSTROKE_ALT_LEFT") +
                                 RES.getString("IDS_RELEASE_");
                    }
                    break;

                case VK_ALT_RIGHT:
                    if ( m_bKeyMake ) {
                        strRet = RES.getString("IDS_KEYSTROKE_START") +
                                 RES.getString("IDS_KEYSTROKE_ALT_RIGHT") +
                                 RES.getString("IDS_PRESS_");
                    } else {
                        strRet = RES.getString("IDS_KEYSTROKE_START") +
                                 RES.getString("IDS_KEYSTROKE_ALT_RIGHT") +
                                 RES.getString("IDS_RELEASE_");
                    }
                    break;
                case VK_CTRL_LEFT:
                    if ( m_bKeyMake ) {
                        strRet = RES.getString("IDS_KEYSTROKE_START") +
                                 RES.getString("IDS_KEYSTROKE_CTRL_LEFT") +
                                 RES.getString("IDS_PRESS_");
                    } else {
                        strRet = RES.getString("IDS_KEYSTROKE_START") +
                                 RES.getString("IDS_KEYSTROKE_CTRL_LEFT") +
                                 RES.getString("IDS_RELEASE_");
                    }
                    break;

                case VK_CTRL_RIGHT:
                    if ( m_bKeyMake ) {
                        strRet = RES.getString("IDS_KEYSTROKE_START") +
                                 RES.getString("IDS_KEYSTROKE_CTRL_RIGHT") +
                                 RES.getString("IDS_PRESS_");
                    } else {
                        strRet = RES.getString("IDS_KEYSTROKE_START") +
                                 RES.getString("IDS_KEYSTROKE_CTRL_RIGHT") +
                                 RES.getString("IDS_RELEASE_");
                    }
                    break;

                case VK_SHIFT_LEFT:
                    if ( m_bKeyMake ) {

                        strRet = RES.getString("IDS_KEYSTROKE_START") +
                                 RES.getString("IDS_KEYSTROKE_SHIFT_LEFT") +
                                 RES.getString("IDS_PRESS_");
                    } else {
                        strRet = RES.getString("IDS_KEYSTROKE_START") +
                                 RES.getString("IDS_KEYSTROKE_SHIFT_LEFT") +
                                 RES.getString("IDS_RELEASE_");
                    }
                    break;
                case VK_SHIFT_RIGHT:
                    if ( m_bKeyMake ) {
                        strRet = RES.getString("IDS_KEYSTROKE_START") +
                                 RES.getString("IDS_KEYSTROKE_SHIFT_RIGHT") +
                                 RES.getString("IDS_PRESS_");
                    } else {
                        strRet = RES.getString("IDS_KEYSTROKE_START") +
                                 RES.getString("IDS_KEYSTROKE_SHIFT_RIGHT") +
                                 RES.getString("IDS_RELEASE_");
                    }
                    break;
                // Any other unshifted key, digits included, shows KeyEvent.getKeyText on a press
                // and nothing on a release; for example, VK_5 gives its key text, "5".
                default:
                    if ( m_bKeyMake ) {
                        strRet = KeyEvent.getKeyText( m_nKeyStroke );
                    }
                    break;
            }
        }
        // Never null; an empty string means there is nothing to display for this stroke.
        return strRet;
    }

    /**
     * Translate the given character to the key code of the key that types it
     * @param nJavaKey Character code to translate
     * @return The key code, or 0 if the character is not handled
     */
    public static int translateToKeyStroke( int nJavaKey ) {
        // Starts at 0, which is returned for any character that no branch recognises, such as a
        // control character or a non-ASCII letter.
        int nResult = 0;
        // A lower-case letter maps to the key code of the same letter because VK_A..VK_Z equal the
        // capitals' ASCII codes: 'q' (113) minus 32 gives 81, which is VK_Q.
        if ( nJavaKey >= 'a' && nJavaKey <= 'z' ) {
            nResult = nJavaKey - ('a' - 'A');
        }
        else if (   (nJavaKey >= KeyEvent.VK_A && nJavaKey <= KeyEvent.VK_Z)
                 || (nJavaKey >= KeyEvent.VK_0 && nJavaKey <= KeyEvent.VK_9) ) {
            // Capitals and digits already equal their key codes ('Q' is 81, '7' is 55, which is
            // VK_7), so they pass through unchanged; callers need isShiftModified to learn that
            // 'Q' needs shift.
            nResult = nJavaKey;
        } else {
            // The remaining characters are matched one by one. A label here must not repeat a
            // value already used by another label, so a new symbol whose code equals an existing
            // label cannot get its own case.
            switch( nJavaKey ) {
                case KeyEvent.VK_EQUALS:
                case KeyEvent.VK_SPACE:
                case KeyEvent.VK_MINUS:
                case KeyEvent.VK_COMMA:
                case KeyEvent.VK_PERIOD:
                case KeyEvent.VK_SLASH:
                case KeyEvent.VK_SEMICOLON:
                case KeyEvent.VK_OPEN_BRACKET:
                case KeyEvent.VK_BACK_SLASH:
                case KeyEvent.VK_CLOSE_BRACKET:
                case KeyEvent.VK_BACK_QUOTE:
                case KeyEvent.VK_QUOTE:
                    // Most of these key codes equal the ASCII codes of their unshifted characters
                    // (VK_EQUALS is 61, the code of '='; VK_SPACE is 32), so those characters pass
                    // straight through. VK_BACK_QUOTE and VK_QUOTE are not ASCII values; the
                    // characters for those keys are handled by the KS_BACK_QUOTE and KS_QUOTE
                    // cases below.
                    nResult = nJavaKey;
                    break;

                //special cases....
                case KS_UNDERSCORE:
                    // A shifted symbol maps to the key that types it with shift held: '_' (95)
                    // gives VK_MINUS, so the caller must send minus together with shift.
                    nResult = KeyEvent.VK_MINUS;
                    break;

                // The digit row: '!' (33) gives VK_1, continuing up to ')' (41), which gives VK_0.
                // This follows the same pairing as the shifted branch of toString.
                case KS_EXCLAMATION:
                    nResult = KeyEvent.VK_1;
                    break;
                case KS_AT:
                    nResult = KeyEvent.VK_2;
                    break;
                case KS_POUND:
                    nResult = KeyEvent.VK_3;
                    break;
                case KS_DOLLAR:
                    nResult = KeyEvent.VK_4;
                    break;
                case KS_PERCENT:
                    nResult = KeyEvent.VK_5;
                    break;
                case KS_CIRCUMFLEX:
                    nResult = KeyEvent.VK_6;
                    break;
                case KS_AMPERSAND:
                    nResult = KeyEvent.VK_7;
                    break;

                case KS_ASTERISK:
                    nResult = KeyEvent.VK_8;
                    break;
                case KS_LEFTPAREN:
                    nResult = KeyEvent.VK_9;
                    break;
                case KS_RIGHTPAREN:
                    nResult = KeyEvent.VK_0;
                    break;

                case KS_PLUS:
                    nResult = KeyEvent.VK_EQUALS;
                    break;

                case KS_COLON:
                    nResult = KeyEvent.VK_SEMICOLON;
                    break;

                case KS_LESS:
                    nResult = KeyEvent.VK_COMMA;
                    break;

                case KS_GREATER:
                    nResult = KeyEvent.VK_PERIOD;
                    break;

                case KS_QUESTION_MARK:
                    nResult = KeyEvent.VK_SLASH;
                    break;

                // Quote (39) and double quote (34) both resolve to VK_QUOTE; only the shift state
                // tells them apart.
                case KS_QUOTE:
                    nResult = KeyEvent.VK_QUOTE;
                    break;

                case KS_LEFT_BRACE:
                    nResult = KeyEvent.VK_OPEN_BRACKET;
                    break;

                case KS_VERTICAL_LINE:
                    nResult = KeyEvent.VK_BACK_SLASH;
                    break;

                case KS_RIGHT_BRACE:
                    nResult = KeyEvent.VK_CLOSE_BRACKET;
                    break;

                case KS_DOUBLE_QUOTE:
                    nResult = KeyEvent.VK_QUOTE;
                    break;

                // Back quote (96) and tilde (126) likewise share VK_BACK_QUOTE.
                case KS_BACK_QUOTE:
                    nResult = KeyEvent.VK_BACK_QUOTE;
                    break;


                case KS_TILDA:
                    nResult = KeyEvent.VK_BACK_QUOTE;
                    break;
            }

        }
        // 0 equals KeyEvent.VK_UNDEFINED, so callers can test for it before building a KeyStroke
        // from the result.
        return nResult;

    }
}

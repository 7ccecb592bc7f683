package rmc.gui.advc.keyboard;

/**
 * USBKEY_ constants are scan codes. VK_ constants are made-up key codes, and each one must stay
 * unique among them.
 */
public interface KeyCodes {


    //
    // The Java SDK does not name some of the non-japanese keys. Here is a list of the scan codes
    // for these keys.
    //

    // General Escape, tab, etc.
    public static final int USBKEY_ESCAPE        = 0x29;
    public static final int USBKEY_TAB           = 0x2b;
    public static final int USBKEY_SPACE         = 0x2c;
    public static final int USBKEY_PRINTSCREEN   = 0x46;

    // Sun keys
    public static final int USBKEY_SUN_POWER_SLEEP   = 0x66;
    /**
     * The Sun keys take every code from 0x74 to 0x81 in order. Power/sleep stands apart at 0x66,
     * just above the application menu key at 0x65.
     */
    public static final int USBKEY_SUN_EXECUTE       = 0x74;
    public static final int USBKEY_SUN_HELP          = 0x75;
    public static final int USBKEY_SUN_MENU          = 0x76;
    public static final int USBKEY_SUN_FRONT         = 0x77;
    public static final int USBKEY_SUN_STOP          = 0x78;
    public static final int USBKEY_SUN_AGAIN         = 0x79;
    public static final int USBKEY_SUN_UNDO          = 0x7a;
    public static final int USBKEY_SUN_CUT           = 0x7b;
    public static final int USBKEY_SUN_COPY          = 0x7c;
    public static final int USBKEY_SUN_PASTE         = 0x7d;
    public static final int USBKEY_SUN_FIND          = 0x7e;
    public static final int USBKEY_SUN_MUTE          = 0x7f;
    public static final int USBKEY_SUN_VOL_PLUS      = 0x80;
    public static final int USBKEY_SUN_VOL_MINUS     = 0x81;

    // Japanese keys
    public static final int USBKEY_HENKEN        = 0x8a;
    public static final int USBKEY_MUHENKAN      = 0x8b;
    public static final int USBKEY_HANZEN        = 0x87;
    public static final int USBKEY_YEN           = 0x89;

    // Windows and Menu keys
    public static final int USBKEY_WINDOWS_START_MENU       = 0xe3; // left
    public static final int USBKEY_WINDOWS_START_MENU_LEFT  = 0xe3;
    public static final int USBKEY_WINDOWS_START_MENU_RIGHT = 0xe7;
    public static final int USBKEY_WINDOWS_APP_MENU         = 0x65;

    // Alt, Ctrl, and Shift
    public static final int USBKEY_ALT_RIGHT     = 0xe6;
    public static final int USBKEY_ALT_LEFT      = 0xe2;
    public static final int USBKEY_CTRL_RIGHT    = 0xe4;
    public static final int USBKEY_CTRL_LEFT     = 0xe0;
    public static final int USBKEY_SHIFT_RIGHT   = 0xe5;
    public static final int USBKEY_SHIFT_LEFT    = 0xe1;


    //
    // The Java SDK does not provide Key Code numbers for these keys, so
    // we make them up.
    //
    public static final int VK_SUN_FRONT         = 0x65484; // any arbitrary unique number
    public static final int VK_SUN_OPEN_EXECUTE  = 0x65486; // any arbitrary unique number

    // Sun keys
    public static final int VK_SUN_MUTE          = 0x65490;
    public static final int VK_SUN_POWER_SLEEP   = 0x65491;
    public static final int VK_SUN_VOL_PLUS      = 0x65492;
    public static final int VK_SUN_VOL_MINUS     = 0x65493;
    public static final int VK_SUN_HELP          = 0x65494;

    // Japanese keys
    public static final int VK_HENKEN        = 0x66000;
    public static final int VK_MUHENKAN      = 0x66001;
    public static final int VK_HANZEN        = 0x66002;
    public static final int VK_YEN           = 0x66003;

    // Windows keys
    public static final int VK_WINDOWS_START_MENU  = 0x66004;
    public static final int VK_WINDOWS_APP_MENU    = 0x66005;

    // Alt, Ctrl, and Shift
    public static final int VK_ALT_LEFT     = 0x66006;
    public static final int VK_ALT_RIGHT    = 0x66007;
    public static final int VK_CTRL_LEFT    = 0x66008;
    public static final int VK_CTRL_RIGHT   = 0x66009;
    public static final int VK_SHIFT_LEFT   = 0x6600a;
    public static final int VK_SHIFT_RIGHT  = 0x6600b;



}

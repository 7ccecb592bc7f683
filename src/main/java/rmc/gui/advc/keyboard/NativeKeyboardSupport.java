package rmc.gui.advc.keyboard;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import rmc.gui.advc.utils.Trace;
import rmc.gui.advc.vkvmApplet;

/**
 * This class implements support for native keyboard events.  It translates
 * the scan codes received from the native code to USB codes and sends
 * them to the RMC server.
 * 
 * @see rmc.gui.advc.keyboard.NativeLibrary
 */
public class NativeKeyboardSupport implements NativeKeyEventListener, KeyCodes
{
  /** Trace context */
  public final static String TRACE_CTXT = "keyboard";

  /** Reference to parent viewer applet */
  protected vkvmApplet m_viewer;
  
  /** Instance to native library */
  protected NativeLibrary m_nativeLibrary;

  /** Used to track if alt key is down */
  protected boolean m_isAltKeyPressed;
  /**
   * Tracks whether a physical Ctrl key is held. It is cleared on Ctrl release and when the client
   * window is deactivated.
   */
  protected boolean m_isCtrlKeyPressed;

  /** Controls sending Alt key release if receiving TAB or ESC on Alt key down */
  protected boolean m_bAltKeyReleaseOnTabOrEscSent;

  /** Controls sending Control key release if receiving ESC on Ctrl key down */
  protected boolean m_bCtrlKeyReleaseOnEscSent;
  
  /**
   * This is a copy of the last keycode sent while the SysRq, Ctrl or Alt
   * checkbox is selected.  If such a sequence is being executed, the 
   * last keycode will not be zero.  Upon detecting a key release of this
   * keycode, the matching release sequence will be sent and this buffer
   * will be zeroed out.
   */
  private long m_lLastKeyCode = 0;
  
  /** This is a copy of all current key press events received.  A key
   * press is removed when the matching key release is received.
   */
  protected HashMap m_keyPressedList = new HashMap();


  /**
   * This is the scancode to USB code translation table.  This table maps
   * substantially all of the keycodes defined in the USB Usage Tables
   * HID Usage Table, Keyboard/Keypad Page (0x07).
   */
  private static final short SCANCODE_TO_USB_TABLE[] =
  {
    0, 41, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 45, 46, 42, 43,
    20, 26, 8, 21, 23, 28, 24, 12, 18, 19, 47, 48, 40, 224, 4, 22, 7, 9, 10, 11, 13, 14, 15, 51, 52, 53, 225,
    49, 29, 27, 6, 25, 5, 17, 16, 54, 55, 56, 229, 85, 226, 44, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 83,
    71, 95, 96, 97, 86, 92, 93, 94, 87, 89, 90, 91, 98, 99, 70, 0, 100, 68, 69, 74, 82, 75, 80, 0, 79, 77, 81,
    78, 73, 76, 88, 228, 72, 70, 84, 230, 0, 227, 231, 101, 0, 0, 136, 0, 0, 135, 0, 0, 148, 147, 146, 138, 0,
    139, 104, 137, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 117, 122, 227, 231, 101, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 145, 144
  };

  
  /**
   * Construct a NativeKeyboardSupport object and set up the native
   * library which buffers the native key events.
   * @param viewer
   * @param clientWindow
   */
  public NativeKeyboardSupport(vkvmApplet viewer, Window clientWindow)
  {
    m_viewer = viewer;    
    
    // The panel must be focusable, because key events are dropped whenever it does not have the
    // focus.
    m_viewer.getVideoPanel().setFocusable(true);
    // Input methods are turned off so that key strokes are not taken up by text composition on the
    // panel.
    m_viewer.getVideoPanel().enableInputMethods(false);
    
    // Add mouse listener so when user clicks on video panel, we request
    // focus so we can capture the keyboard events.
    m_viewer.getVideoPanel().addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        // Focus must come back to the panel before native key events are processed again.
        m_viewer.getVideoPanel().requestFocusInWindow();
      }
    });
    
    // The first NativeLibrary writes and loads the shared library. Every instance registers this
    // object as the target for native key events.
    m_nativeLibrary = new NativeLibrary(this, m_viewer.getVideoPanel(), clientWindow);
  }

  /**
   * Called by the native code when a key press is received.
   */
  public void notifyKeyPressed(short sScanCode)
  {    
    // A press dropped here for lack of focus is never added to m_keyPressedList. Its later release
    // therefore sends a generated press before the release.
    Trace.logInfo(TRACE_CTXT, "notifyKeyPressed scanCode="+sScanCode);

    // Ignore keys unless the video panel has the focus.
    if (false == m_viewer.getVideoPanel().hasFocus())
    {
      Trace.logInfo(TRACE_CTXT, "notifyKeyPressed ignoring because we don't have focus");
      Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
      Trace.logInfo(TRACE_CTXT, "  focus is currently owned by: "+focusOwner);
      return;
    }
    
    // Scan codes at or past the table length map to 0, and that 0 is still sent.
    processKeyPress(getUSBCodeForScanCode(sScanCode));
  }
  
  /**
   * Main processing function to handle a key press.
   * @param sUsbCode USB code from HID spec.
   */
  void processKeyPress(short sUsbCode)
  {
    // left and right GUI keys are not sent
    if (sUsbCode == USBKEY_WINDOWS_START_MENU_LEFT
        || sUsbCode == USBKEY_WINDOWS_START_MENU_RIGHT)
    {
      // GUI keys are dropped on both press and release, so the remote side never sees them.
      return;
    }
    
    // Alt held down and space pressed
    if (m_isAltKeyPressed && sUsbCode == USBKEY_SPACE) 
    {
      // Alt-Space: the remote Alt is released and Space is not pressed. Because the Alt flag is
      // now false, the Space release takes the missing-press path and sends a Space press and
      // release.
      Trace.logInfo(TRACE_CTXT, "Not sending Alt-Space key combination.");
      m_isAltKeyPressed = false;
      m_viewer.getCommandControl().cmdUSBKeyRelease(USBKEY_ALT_LEFT);
      return;
    }
    
    if ((sUsbCode == USBKEY_ALT_LEFT) || (sUsbCode == USBKEY_ALT_RIGHT))
    {
      Trace.logInfo(TRACE_CTXT, " ALT key pressed detected");
      // Re-arming the flag lets the one-shot Alt tap on TAB/ESC/Space release fire once for each
      // Alt hold.
      m_isAltKeyPressed = true;
      m_bAltKeyReleaseOnTabOrEscSent = false;
    }
    else if ((sUsbCode == USBKEY_CTRL_LEFT) || (sUsbCode == USBKEY_CTRL_RIGHT))
    {
      Trace.logInfo(TRACE_CTXT, "keyPressed CTRL key pressed");
      // Re-arming the flag lets the one-shot Ctrl release on ESC fire once for each Ctrl hold.
      m_isCtrlKeyPressed = true;
      m_bCtrlKeyReleaseOnEscSent = false;
    }

    // Checkbox Ctrl is injected only when no physical Ctrl or Alt is held. A Ctrl or Alt press
    // itself sets its flag first, so it never gets an injected modifier.
    if ((m_viewer.getIsCtrlCheckboxSelected()) && (!m_isCtrlKeyPressed && !m_isAltKeyPressed))
    {
      m_viewer.getCommandControl().cmdUSBKeyPress(USBKEY_CTRL_LEFT);  // left Ctrl
      // The key recorded here triggers the matching modifier release when it is released.
      m_lLastKeyCode = sUsbCode;
    }

    if ((m_viewer.getIsAltCheckboxSelected()) && (!m_isCtrlKeyPressed && !m_isAltKeyPressed))
    {
      m_viewer.getCommandControl().cmdUSBKeyPress(USBKEY_ALT_LEFT);  // left Alt
      m_lLastKeyCode = sUsbCode;
    }

    // SysRq is injected whatever modifiers are held. Its release sequence also releases left Alt.
    if (m_viewer.getIsSysReqCheckboxSelected())
    {
      m_viewer.getCommandControl().cmdUSBKeyPress(USBKEY_PRINTSCREEN);  // Print Screen / SysRq key
      m_lLastKeyCode = sUsbCode;
    }

    // Add the pressed code to our list
    Short key = new Short(sUsbCode);
    // Keyed by value, so an auto-repeated press overwrites the same entry and a single release
    // removes it.
    m_keyPressedList.put(key, key);
    m_viewer.getCommandControl().cmdUSBKeyPress(sUsbCode);
  }
  
  /**
   * Called by the native code when a key release is received.
   */
  public void notifyKeyReleased(short sScanCode)
  {
    // A release seen without focus is dropped. Its press, if it was sent, stays down on the remote
    // side until the next release of that key.
    Trace.logInfo(TRACE_CTXT, "notifyKeyReleased sScanCode:" + sScanCode);
    
    // Ignore keys unless the video panel has the focus.
    if (false == m_viewer.getVideoPanel().hasFocus())
    {
      Trace.logInfo(TRACE_CTXT, "notifyKeyReleased ignoring because we don't have focus");
      return;
    }
    processKeyRelease(getUSBCodeForScanCode(sScanCode));
  } 
  
  
  /**
   * Main processing function to handle a key release
   * @param sUsbCode USB code from HID spec.
   */
  void processKeyRelease(short sUsbCode)
  {
    // left and right GUI keys are not sent
    if (sUsbCode == USBKEY_WINDOWS_START_MENU_LEFT
        || sUsbCode == USBKEY_WINDOWS_START_MENU_RIGHT)
    {
      return;
    }

    if ((sUsbCode == USBKEY_ALT_LEFT) || (sUsbCode == USBKEY_ALT_RIGHT))
    {
      // The modifier flags are cleared before the TAB/ESC checks, so releasing Alt or Ctrl itself
      // goes through the normal release path.
      m_isAltKeyPressed = false;
      Trace.logInfo(TRACE_CTXT, "keyReleased ALT key released");
      m_bAltKeyReleaseOnTabOrEscSent = false;
    }
    else if ((sUsbCode == USBKEY_CTRL_LEFT) || (sUsbCode == USBKEY_CTRL_RIGHT))
    {
      m_isCtrlKeyPressed = false;
      Trace.logInfo(TRACE_CTXT, "keyReleased CTRL key released");
      m_bCtrlKeyReleaseOnEscSent = false;
    }

    //
    // TAB, ESC or space released while Alt is down: the release is not
    // sent, instead the Alt key is released and pressed/released once.
    //
    if (m_isAltKeyPressed
        && (sUsbCode == USBKEY_TAB
            || sUsbCode == USBKEY_ESCAPE
            || sUsbCode == USBKEY_SPACE))
    {
      // The key's own release is not sent and its entry stays in m_keyPressedList. The remote side
      // sees Alt up, then one Alt tap.
      Trace.logInfo(TRACE_CTXT, "detected TAB or ESC key released with ALT down, key release ignored.");

      //Only need to send the keystroke to the remote 1 time.
      if (!m_bAltKeyReleaseOnTabOrEscSent)
      {
        Trace.logInfo(TRACE_CTXT, "keyReleased sending ALT key released then pressed/released pair");
        m_viewer.getCommandControl().cmdUSBKeyRelease(USBKEY_ALT_LEFT);
        m_viewer.getCommandControl().cmdUSBKeyPress(USBKEY_ALT_LEFT); 
        m_viewer.getCommandControl().cmdUSBKeyRelease(USBKEY_ALT_LEFT); 
        m_bAltKeyReleaseOnTabOrEscSent = true;
      }
      return;
    }

    // ESC released while Ctrl is down
    if (m_isCtrlKeyPressed && sUsbCode == USBKEY_ESCAPE)
    {
      // The ESC release is not sent and ESC stays in m_keyPressedList. Only Ctrl is released on
      // the remote side, once per Ctrl hold.
      Trace.logInfo(TRACE_CTXT, "keyReleased ESC key released with CTRL down");

      if (!m_bCtrlKeyReleaseOnEscSent)
      {
        Trace.logInfo(TRACE_CTXT, "keyReleased sending CTRL key released");
        m_viewer.getCommandControl().cmdUSBKeyRelease(USBKEY_CTRL_LEFT);
        m_bCtrlKeyReleaseOnEscSent = true;
      }
      return;
    }
    // check if the key release code matches one of the key press codes that
    // we have seen.
    Short key = getKeyPressForUsbCode(sUsbCode);
    if (null == key)
    {
      // We somehow missed this key press.  Send it now so that it will 
      // be down at the remote system before the release code.
      Trace.logInfo(TRACE_CTXT, "Generating missing key press for usbCode:"+sUsbCode);
      // Keeps presses and releases paired on the remote side.
      m_viewer.getCommandControl().cmdUSBKeyPress(sUsbCode);
    }
    else
    {
      // Delete the matching key press entry
      m_keyPressedList.remove(key);
    }
    
    m_viewer.getCommandControl().cmdUSBKeyRelease(sUsbCode);

    // The SysRq, Ctrl and Alt blocks run in that order. Each keeps m_lLastKeyCode while a later
    // selected checkbox still needs it. For example, with Ctrl and Alt both selected, the Ctrl
    // block releases Ctrl and keeps the code, then the Alt block releases Alt and zeroes it.
    if (m_viewer.getIsSysReqCheckboxSelected() && sUsbCode == m_lLastKeyCode)
    {
      // received the release on the last key used for the 
      // SysRq sequence.  send the post sequence code here.
      
      // send release for the Print Screen / SysRq key
      m_viewer.getCommandControl().cmdUSBKeyRelease(USBKEY_PRINTSCREEN);
      
      // release the left Alt key
      m_viewer.getCommandControl().cmdUSBKeyRelease(USBKEY_ALT_LEFT);
      
      // Only clear if neither the Alt nor the Ctrl checkbox is set.
      if( !(m_viewer.getIsAltCheckboxSelected() || m_viewer.getIsCtrlCheckboxSelected()) )
      {
        m_lLastKeyCode = 0;
      }
    }
    
    if (m_viewer.getIsCtrlCheckboxSelected() && sUsbCode == m_lLastKeyCode)
    {
      m_viewer.getCommandControl().cmdUSBKeyRelease(USBKEY_CTRL_LEFT); 
      
      if(!m_viewer.getIsAltCheckboxSelected())
        m_lLastKeyCode = 0;
    }
    
    if (m_viewer.getIsAltCheckboxSelected() && sUsbCode == m_lLastKeyCode)
    {
      m_viewer.getCommandControl().cmdUSBKeyRelease(USBKEY_ALT_LEFT);      
      m_lLastKeyCode = 0;
    }
  }
  
  /**
   * This method converts a scan code to a usb/hid code using the
   * translation table.  Codes beyond the table map to 0.
   * @param sScanCode scancode
   * @return usb/hid code
   */
  public static short getUSBCodeForScanCode(short sScanCode)
  {
    // Worked example: scan code 1 gives table[1] = 41, and scan code 2 gives 30. Unused slots in
    // the table are 0.
    short sUsbCode = 0;
    if (sScanCode < SCANCODE_TO_USB_TABLE.length)
    {
      sUsbCode = SCANCODE_TO_USB_TABLE[sScanCode];
    }
    return sUsbCode;
  }
    
  /**
   * Check the key press list for a particular key.
   * @param sUsbCode 
   * @return A key related to sUsbCode or null.
   */
  Short getKeyPressForUsbCode(short sUsbCode)
  {
    // Short compares by value, so a new instance finds the entry stored on press.
    Short key = new Short(sUsbCode);
    return (Short)m_keyPressedList.get(key);
  }

  /**
   * @return true if the native library has been successfully loaded.
   */
  public boolean isLibraryLoaded()
  {
    // This is process-wide state shared by all NativeLibrary instances.
    return NativeLibrary.isLibraryLoaded();
  }

  /**
   * Registers this platforms native key events with the specified window.
   * 
   * @param aWindow
   */
  public void registerNativeKeyListener(Window aWindow)
  {
    m_nativeLibrary.registerNativeKeyListener(aWindow);
  }
  
  
  /**
   * Only local state is reset. No releases are sent to the remote side, and m_keyPressedList is
   * kept.
   */
  public void clientWindowDeactivated()
  {
    Trace.logInfo(TRACE_CTXT, "listeningWindowDeactivated");
    m_isAltKeyPressed = false;
    m_isCtrlKeyPressed = false;
  }
}

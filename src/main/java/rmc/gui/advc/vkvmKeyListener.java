package rmc.gui.advc;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import rmc.gui.advc.protocol.CommandControlInterface;
import rmc.gui.advc.utils.Trace;

/**
 *    Handles passing keyboard events from the KeyListener to the device.
 *    Java key codes are passed to the device to get matched to scancodes.
 */

public class vkvmKeyListener extends KeyAdapter 
{

    static ResourceBundle res = ResourceBundle.getBundle("rmc.gui.advc.Res");

    private static final String TRACE_CONTEXT = "vkvmKeyListener";

    // This will be the output stream to the device
    private CommandControlInterface                 m_cmdCtrl;

    /**
     * Physical-modifier flags. The *Sent flags limit each compensating release to once per hold.
     */
    private boolean            m_bAltKeyPressed = false;
    private boolean            m_bAltKeyReleaseOnTabOrEscSent = false;
    private boolean            m_bCtrlKeyPressed = false;
    private boolean            m_bCtrlKeyReleaseOnEscSent = false;
    
    private boolean            m_bCtrlButtonState = false;
    private boolean            m_bAltButtonState = false;
    private boolean            m_bSysReqButtonState = false;
    
    /**
     * 0 means no latched-button release is pending.
     */
    private long                m_lLastKeyCode = 0;

    /**
    * Class constructor. We get a reference to the output data stream handler
    * which is used to pipe commands to the device.
    **/
    public vkvmKeyListener(CommandControlInterface cmdCtrl)
    {
        m_cmdCtrl = cmdCtrl;
    }

    public void setCtrlButtonState( boolean bState )
    {
        m_bCtrlButtonState = bState;
    }

    public void setAltButtonState( boolean bState )
    {
        m_bAltButtonState = bState;
    }

    public void setSysReqButtonState( boolean bState )
    {
        m_bSysReqButtonState = bState;
    }
    
    /**
     * Forwards a key press, adding presses for latched CTRL, ALT and SysReq buttons.
     */
    public void keyPressed(KeyEvent event) throws NullPointerException
    {
        // When a space bar is pressed with alt held down, reset alt condition - if it was not detected
        // before, it is handled below anyway
        if( m_bAltKeyPressed && event.getKeyCode() == KeyEvent.VK_SPACE ) {
            Trace.logInfo( TRACE_CONTEXT, "consuming SPACE" );
            m_bAltKeyPressed = false;
            m_cmdCtrl.cmdKeyReleased( KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, ' ' );
            event.consume();
            return;
        }
            
        if (event.getKeyCode() == KeyEvent.VK_ALT) {
            Trace.logInfo( TRACE_CONTEXT, "keyPressed ALT key pressed" );
            m_bAltKeyPressed = true;
            m_bAltKeyReleaseOnTabOrEscSent = false;
        } else if (event.getKeyCode() == KeyEvent.VK_CONTROL) {
            Trace.logInfo( TRACE_CONTEXT, "keyPressed CTRL key pressed" );
            m_bCtrlKeyPressed = true;
            m_bCtrlKeyReleaseOnEscSent = false;
        }
        
        // Now, if those buttons are held down, we need to force presses for them..
        // Send both..
        if (m_bCtrlButtonState && !m_bCtrlKeyPressed && !m_bAltKeyPressed)
        {
            m_cmdCtrl.cmdKeyPressed( KeyEvent.VK_CONTROL, KeyEvent.KEY_LOCATION_LEFT, ' ' );
            m_lLastKeyCode = event.getKeyCode();
        }

        if (m_bAltButtonState && !m_bCtrlKeyPressed && !m_bAltKeyPressed)
        {
            m_cmdCtrl.cmdKeyPressed( KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, ' ' );
            m_lLastKeyCode = event.getKeyCode();
        }
        
        // SysReq button latched - send a press for it too
        if (m_bSysReqButtonState)
        {
            m_cmdCtrl.cmdKeyPressed( KeyEvent.VK_PRINTSCREEN, KeyEvent.KEY_LOCATION_STANDARD, ' ' );
            m_lLastKeyCode = event.getKeyCode();
        }

        
        // The key char goes only with presses; releases always carry ' '.
        m_cmdCtrl.cmdKeyPressed(event.getKeyCode(), event.getKeyLocation(), event.getKeyChar());
        event.consume();
    }

    /**
     * keyReleased
     */
    public void keyReleased(KeyEvent event) throws NullPointerException
    {
        if (event.getKeyCode() == KeyEvent.VK_ALT) {
            m_bAltKeyPressed = false;
            Trace.logInfo( TRACE_CONTEXT, "keyReleased ALT key released" );
            m_bAltKeyReleaseOnTabOrEscSent = false;
        } else if (event.getKeyCode() == KeyEvent.VK_CONTROL) {
            m_bCtrlKeyPressed = false;
            Trace.logInfo( TRACE_CONTEXT, "keyReleased CTRL key released" );
            m_bCtrlKeyReleaseOnEscSent = false;
        }
        
        // If ALT is held down and we get an ESCAPE or Tab release at this time, send a phantom alt key
        // release message...
        // Also, if space bar is released while alt is held down, send alt key release, which compensates for
        // the earlier consumption of space bar press
        if( m_bAltKeyPressed && ( event.getKeyCode() == KeyEvent.VK_TAB || event.getKeyCode() == KeyEvent.VK_ESCAPE || 
                event.getKeyCode() == KeyEvent.VK_SPACE) ) {
            
            Trace.logInfo( TRACE_CONTEXT, "keyReleased TAB or ESC key released with ALT down" );
            event.consume();
            // Send alt release followed by a press/release pair
            if( !m_bAltKeyReleaseOnTabOrEscSent ) {
                Trace.logInfo( TRACE_CONTEXT, "keyReleased sending ALT key released then pressed/released pair" );
                m_cmdCtrl.cmdKeyReleased( KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, ' ' );
                
                m_cmdCtrl.cmdKeyPressed( KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, ' ' );
                m_cmdCtrl.cmdKeyReleased( KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, ' ' );
                
                m_bAltKeyReleaseOnTabOrEscSent = true;
            }
            return;
        } else if( m_bCtrlKeyPressed && event.getKeyCode() == KeyEvent.VK_ESCAPE ) {
            // force sending of CTRL key release when ESC is released with CTRL down
            Trace.logInfo( TRACE_CONTEXT, "keyReleased ESC key released with CTRL down" );
            event.consume();
            if( !m_bCtrlKeyReleaseOnEscSent ) {
                Trace.logInfo( TRACE_CONTEXT, "keyReleased sending CTRL key released" );
                m_cmdCtrl.cmdKeyReleased( KeyEvent.VK_CONTROL, KeyEvent.KEY_LOCATION_LEFT, ' ' );
                m_bCtrlKeyReleaseOnEscSent = true;
            }
            return;
        }
        
        m_cmdCtrl.cmdKeyReleased(event.getKeyCode(), event.getKeyLocation(), ' ');
    
        // Do the compensation...
        if (m_bSysReqButtonState && ( event.getKeyCode() == m_lLastKeyCode) )
        {
            m_cmdCtrl.cmdKeyReleased( KeyEvent.VK_PRINTSCREEN, KeyEvent.KEY_LOCATION_STANDARD, ' ' );
        
            // Now here's where we need to be tricky.  If the syrq is defeated, but the other buttons stay held
            // down, we *never* want to mark the lastKeyValue as cleared -- this will ensure that subsequent
            // release of a held button WON'T screw us.
        
            if (!m_bAltButtonState && !m_bCtrlButtonState)
                m_lLastKeyCode = 0;
        }
    
        if (m_bCtrlButtonState && ( event.getKeyCode() == m_lLastKeyCode) )
        {
            m_cmdCtrl.cmdKeyReleased( KeyEvent.VK_CONTROL, KeyEvent.KEY_LOCATION_LEFT, ' ' );
        
            if (!m_bAltButtonState)
                m_lLastKeyCode = 0;
        }
    
        if (m_bAltButtonState && ( event.getKeyCode() == m_lLastKeyCode) )
        {
            m_cmdCtrl.cmdKeyReleased( KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, ' ' );
            m_lLastKeyCode = 0;
        }

        event.consume();
    }

    /**
     * keyTyped
     */
    public void keyTyped(KeyEvent event)
    {
        // Skip processing.. not capturing extended chars at this time
    }
    
    /**
     * Releases a held ALT key when the listening window loses focus.
     */
    public void listeningWindowDeactivated()
    {
        // Focus has moved, so the ALT release would never reach this listener. The same release,
        // press and release triple as for Tab or Esc is sent instead.
        Trace.logInfo( TRACE_CONTEXT, "listeningWindowDeactivated" );
        if( m_bAltKeyPressed ) {
            m_bAltKeyPressed = false;
            if( !m_bAltKeyReleaseOnTabOrEscSent ) {
                Trace.logInfo( TRACE_CONTEXT, "listeningWindowDeactivated sending ALT key released then pressed/released pair" );
                m_cmdCtrl.cmdKeyReleased( KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, ' ' );
                
                m_cmdCtrl.cmdKeyPressed( KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, ' ' );
                m_cmdCtrl.cmdKeyReleased( KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, ' ' );
                
                m_bAltKeyReleaseOnTabOrEscSent = true;
            }
        }
    }
}

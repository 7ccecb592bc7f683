package rmc.gui.advc.protocol;

import rmc.gui.advc.keyboard.KeyStroke;

//*******************************************************************************************
/**
 * This thread sends a sequence of keystrokes through the command control
 *
 */
public class ThreadSendMacroKeystrokes extends Thread {
	
    /**
     * The array reference is kept, so caller changes made before run() are seen.
     */
    KeyStroke[] m_keyStrokes;
	CommandControlInterface m_cmdCtrl = null;
	//*******************************************************************************************
	public ThreadSendMacroKeystrokes(CommandControlInterface c, KeyStroke[] keyStrokes) {
		
		m_keyStrokes = keyStrokes;
		m_cmdCtrl = c;
		// Start thread after the variables has been set up
		start(); 
	}

	//*******************************************************************************************
	public void run() {

		// Sends the whole sequence on this thread so the caller is not blocked. The thread ends
		// when the call returns.
		m_cmdCtrl.cmdSendKeystrokes(m_keyStrokes);
	}
	//*******************************************************************************************
}

package rmc.gui.advc;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import rmc.gui.advc.utils.Trace;

/**
* Allows different parts of the app to send status messages to the app for display on
* the status line.
*
* This class will take any status message from anywhere in the program, and check to make
* sure the message is written to the status text field in the GUI thread
*/
public class vkvmStatusMsgs{
    //--- for strings extracted from forms for localization
    private static ResourceBundle res = ResourceBundle.getBundle("rmc.gui.advc.Res");
    //--- for trace logging
    private static final String TRACE_CONTEXT = "CommandControl";

    //--- insure that we have a singleton
    private static vkvmStatusMsgs m_ourInstance = null;
    private static Component m_frame = null;
    private static Component m_msgLine = null;
    /**
     * Public, and it overwrites the static frame and message line even when an instance exists.
     * getInstance(frame, msgLine) ignores its arguments after the first call.
     */
    public vkvmStatusMsgs(Component frame, Component msgLine) {
        m_frame = frame;
        m_msgLine = msgLine;
    }
    public static vkvmStatusMsgs getInstance(Component frame, Component msgLine){
        // Not synchronized, so concurrent first calls can each construct an instance.
        if (m_ourInstance == null){
            m_ourInstance = new vkvmStatusMsgs(frame, msgLine);
        }
        return m_ourInstance;
    }
    public static vkvmStatusMsgs getInstance(){
        return m_ourInstance;
    }

    /**
     *  Set the text on the status message line. We check to make sure we are in the GUI thread
     *  and if not, we queue the update to run in the GUI thread.
     */
    public static void sendMsg(String szMessage){
        // Do nothing if we are still initializing
        if (getInstance() == null){
            // Messages sent before the first getInstance(frame, msgLine) are silently dropped.
            return;
        }

        final String szMessageFinal = szMessage;
        // On the event thread the text is set at once. m_msgLine must be a JTextField, or the cast
        // throws ClassCastException to the caller.
        if (SwingUtilities.isEventDispatchThread()){
            ((JTextField)m_msgLine).setText(szMessageFinal);
        }
        else{
            // Display the message on the status line
            try {
                // Captures the current line now. The catch covers only invokeLater; a failure
                // inside run happens later on the event thread.
                final Component msgLineFinal = m_msgLine;
                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                        ((JTextField)msgLineFinal).setText(szMessageFinal);
                    }
                });
            }
            catch (Exception e) {
                Trace.logError("Message", "Error displaying message ");
                Trace.logError("Message", "  Message=" + szMessageFinal);
                Trace.logError("Message", "  Exception=" + e.getMessage());
            }
        }
    }

    /**
     *  Look up a resource string and display it on the status line
     */
    public static void sendResourceMsg(String szMessageID) {
        // An unknown ID throws MissingResourceException to the caller. The bundle is loaded once
        // when the class initializes.
        sendMsg(res.getString(szMessageID));
    }


}

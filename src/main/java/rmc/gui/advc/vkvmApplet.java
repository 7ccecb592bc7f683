/*
 * Runs a console redirection client, either as an applet or, through main, as a standalone
 * application. All session settings are gathered into one vkvmInfo, which the command control,
 * communications and keyboard macro objects share. init reads applet parameters or command-line
 * arguments, builds the frame and its controls, and then creates the command control and the
 * communications object, in that order. start shows the frame, logs in and, on success, attaches
 * mouse and keyboard listeners to the video view. Button and checkbox events are dispatched by
 * source to handlers that send commands through vkvmCommandControl. The Close button, window
 * closing, stop, destroy, a failed connect and a remote close all end in terminate, which only
 * logs once the frame has been released.
 */
package rmc.gui.advc;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.AccessControlException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import rmc.gui.advc.keyboard.KeyboardMacro;
import rmc.gui.advc.keyboard.NativeKeyboardSupport;
import rmc.gui.advc.protocol.DSPacketMouse;
import rmc.gui.advc.protocol.InterfaceNotifyOnClosing;
import rmc.gui.advc.utils.ImageFilter;
import rmc.gui.advc.utils.OS;
import rmc.gui.advc.utils.Trace;
import rmc.gui.advc.videotask.VideoImageView;
import rmc.gui.advc.videotask.VideoTask;

/**
 * Console redirection applet.  It can also be run as a standalone
 * application through main().
 **/
public class vkvmApplet
    extends JApplet
    implements InterfaceNotifyOnClosing
{
    public static final boolean             DEBUG               = false;

    /**
     * Parameter name constants
     */
    public final static String              KB_CONTEXT          = "Keyboard";
    /**
     * Shared bundle for every label and message. getParms replaces it with a bundle for the LOCALE
     * parameter, but the parameter-name constants below were already read from the bundle loaded
     * here when the class was initialised.
     */
    static ResourceBundle                   res                 = 
        ResourceBundle.getBundle("rmc.gui.advc.Res");
    public final static String              TRACE_CONTEXT       = "DCRApplet";
    /**
     * Parameter names are resource strings. getParms looks them up as applet parameter names, or
     * searches for them inside command-line arguments in application mode.
     */
    public final static String              IPADDRESS           = 
        res.getString("IDS_IPADDRESS");
    public final static String              PORT                = 
        res.getString("IDS_PORT");
    public final static String              SESSIONNO           = 
        res.getString("IDS_SESSIONNO");
    public final static String              VKVMSESSION         = 
        res.getString("IDS_VKVMSESSION");
    public final static String              ENCRYPTSTR          = 
        res.getString("IDS_ENCRYPTSTR");
    public final static String              HELPFILE            = 
        res.getString("IDS_HELPFILE");
    public final static String              REFERENCEDVC        = 
        res.getString("IDS_REFERENCEDVC");
    public final static String              OEM                 = 
        res.getString("IDS_OEM");
    /**
     * NATIVELIB and YES are fixed literals, not resource strings; in applet mode the native
     * keyboard library stays on only when the NATIVELIB value equals YES, ignoring case.
     */
    public final static String              NATIVELIB           = "NATIVELIB";
    public final static String              YES                 = "YES";
    public final static String              LOCALE              = 
        res.getString("IDS_LOCALE");
    
    /**
     * Set by init through setFrame and cleared by terminate; many methods test it for null to tell
     * whether the session window is still live.
     */
    private JFrame                          m_mainFrame         = null;
    /**
     * These mirror the prefix checkboxes, so their state is known even when native keyboard
     * support is active and no vkvmKeyListener exists.
     */
    private boolean                         m_bCtrlButton       = false;
    private boolean                         m_bAltButton        = false;
    private boolean                         m_bSysReqButton     = false;

    /**
     * Stays null when run as an application, which also makes the Help button do nothing.
     */
    protected AppletContext                 m_appletContext     = null;

    //  All of the following objects accept and use the one vkvmInfo object
    //  which contains the relavent information for the session.
    protected vkvmInfo                      m_vkvmInfo          = null;
    /**
     * Created in createComponents, so it is null until init has built the components; the command
     * control receives it at construction.
     */
    private VideoTask                       m_jpVideoTask       = null;
    private vkvmCommandControl              m_cmdCtrl           = null;
    private vkvmCommunications              m_commThread        = null;
    /**
     * Set by startConnections on a failed login or by a SecurityException during start; start
     * checks it once to show the failure dialog and terminate.
     */
    private boolean                         m_bConnectFailed    = false;
    private String                          m_strConnectFailedReason;

    //  Mouse and key listeners.
    vkvmMouseListener                       m_mouseListener     = null;
    /**
     * Created only when native keyboard support is not loaded, which is why the checkbox handlers
     * and the window listener check it for null.
     */
    vkvmKeyListener                         m_keyListener       = null;
    vkvmKeyboardMacros                      m_keyboardMacros    = null;

    //For video loss.
    JLabel                                  m_jlVideoTextLabel  = 
        new JLabel(res.getString("IDS_Video_Lost"));

    /**
     * Upper bounds for the initial window size computed in createComponents; smaller screens
     * shrink it further.
     */
    public static final int                 DEFAULT_FRAME_WIDTH = 1024;
    public static final int                 DEFAULT_FRAME_HEIGHT= 768;
    GridBagLayout                           gridBagLayout1      = 
        new GridBagLayout();
    JScrollPane                             m_jspMainScroll     = 
        new JScrollPane();
    JPanel                                  m_jpControlPanel    = new JPanel();
    GridBagLayout                           gridBagLayout2      = 
        new GridBagLayout();
    JPanel                                  m_jbButtonPanel     = new JPanel();
    JPanel                                  jPanel3             = new JPanel();
    JTextField                              m_jtStatusMsgOut    = 
        new JTextField();
    GridBagLayout                           gridBagLayout3      = 
        new GridBagLayout();
    GridBagLayout                           gridBagLayout4      = 
        new GridBagLayout();
    JPanel                                  jPanel5             = new JPanel();
    GridBagLayout                           gridBagLayout5      = 
        new GridBagLayout();
    Border                                  border1;
    JCheckBox                               m_jcControl         = 
        new JCheckBox();
    JCheckBox                               m_jcAlt             = 
        new JCheckBox();
    Border                                  border2;
    JPanel                                  jPanel2             = new JPanel();
    GridBagLayout                           gridBagLayout6      = 
        new GridBagLayout();
    JPanel                                  jPanel6             = new JPanel();
    JButton                                 m_jbClose           = 
        new JButton();
    JButton                                 m_jbHelp            = 
        new JButton();
    Image                                   fileImage           = null;
    JPanel                                  jPanel4             = new JPanel();
    GridBagLayout                           gridBagLayout8      = 
        new GridBagLayout();
    JButton                                 m_jbSendMacro       = 
        new JButton();
    Border                                  border3;
    TitledBorder                            titledBorder1;
    JComboBox                               m_jcbMacroList      = 
        new JComboBox();
    JCheckBox                               m_jcbSysReq         = 
        new JCheckBox();
	JButton 								m_jbRefresh			= 
	    new JButton();
    JButton                                 m_jbCreateSnap      = 
        new JButton();
    GridLayout                              gridLayout1         = 
        new GridLayout();
    Border                                  border4;
    TitledBorder                            titledBorder2;
    JComboBox                               m_jcbxMouseAcc      = 
        new JComboBox();

    /**
     * Command-line arguments stored by main before init, so that getParms can parse them in
     * application mode.
     */
    static String[]                         m_args;

    /**
     * This flag determines if we are being run as an applet or application
     *
     */
    protected boolean                       m_isApplication     = false;
    /**
     * Kept only when the native library flag is on, so that the window listener can tell it about
     * deactivation.
     */
    protected NativeKeyboardSupport         m_nativeKeyboardSupport;
    /**
     * Encryption indicator next to the status line; jbInit gives it clear.gif and
     * setEncryptedIconVisible swaps between lock.gif and clear.gif.
     */
    JLabel jLabelEncrypted = new JLabel();

    /**
     * The arguments and the application flag must be set before init, because init skips the
     * applet context and getParms parses m_args only when the flag is true.
     */
    public static void main(String args[])
        throws HeadlessException
    {
        m_args = args;
        vkvmApplet app = new vkvmApplet();
        app.m_isApplication = true;

        Trace.startLogging((Properties) null);
        app.init();
        app.start();
    }

    public vkvmApplet()
        throws HeadlessException
    {
    }


    /**
     * This method allows a frame to be set into the applet.  It is
     * called from init() with the console frame.
     *
     * @param frame         The frame the applet will use.
     */
    public void setFrame(JFrame frame)
    {
        // Input methods are turned off on the frame, so that keystrokes reach the listeners
        // directly instead of being processed by an input method.
        m_mainFrame = frame;
        //Disable native input support.
        m_mainFrame.enableInputMethods(false);
    }

    /**
     * Returns null before init has built the frame and after terminate has released it.
     */
    public JFrame getFrame()
    {
        return m_mainFrame;
    }

    public void init()
    {
        // Only an applet has a context; in application mode m_appletContext stays null.
        if (m_isApplication == false)
            m_appletContext= getAppletContext();

        // Any failure reading the version, including a missing version bundle, only changes the
        // printed line and never stops init.
        try
        {
            // Print our version
            {
                String sVersion = ResourceBundle.getBundle("rmc.gui.advc.version").getString("Implementation-Version");
                if (sVersion == null)
                    sVersion = "n/a";
                System.out.println("Client version: " + sVersion);
            }
        }
        catch (Throwable e)
        {
            System.out.println("Client version: unknown.");
        }

        // Choose the video sleep time and detect Windows
        String osName = System.getProperty("os.name").toUpperCase();
        boolean bWindows = false;
        try
        {
            // An OS name containing XP counts as Windows with a sleep time of 5 and keeps the
            // current look and feel. Other names containing WINDOWS also switch to the system look
            // and feel. Everything else gets a sleep time of 35.
            if (osName.indexOf("XP") >= 0)
            {
                VideoImageView.SLEEP_TIME_ACTIVATED = 5;
                bWindows = true;
            }
            else if (osName.indexOf("WINDOWS") >= 0)
            {
                // If setting the look and feel throws, the empty catch below skips the sleep time
                // and the Windows flag, so bWindows stays false.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				VideoImageView.SLEEP_TIME_ACTIVATED = 5;
                bWindows = true;
            }
            else
                VideoImageView.SLEEP_TIME_ACTIVATED = 35;
        } catch (Exception ex)
        {
        }
		
        // vkvmInfo must exist before getParms, which stores every parsed setting into it, and
        // before the components, which read the video size, decimation and OEM flag from it.
        m_vkvmInfo = new vkvmInfo();
        m_vkvmInfo.setOSAsWindows(bWindows);
        // If starting the log throws, it is retried once with the same argument; a second failure
        // propagates out of init.
        try
        {
            Trace.startLogging((Properties) null);
        }
        catch(Exception ex)
        {
            Trace.startLogging((Properties) null);
        }
        // Bad or missing required parameters end init before any frame exists, so start later
        // reports status 3 and terminate only logs. A NumberFormatException from parsing in
        // application mode is a subclass of IllegalArgumentException and lands in the first catch
        // as well.
        try
        {
            getParms();
        }
        catch(IllegalArgumentException exIlg)
        {
            Trace.logInfo(TRACE_CONTEXT, "Applet illegal argument, exiting");
            reportJsStatus(3);
            return;
        }
        catch (AccessControlException exAcc)
        {
            Trace.logInfo(TRACE_CONTEXT, "Applet security exception, exiting");
            reportJsStatus(3);
            return;
        }

        Trace.logInfo(TRACE_CONTEXT, "Applet Init called");

        // The frame must be set before createComponents, whose layout code adds to its content
        // pane. The command control is then built from the video task created there, and the
        // communications object from the command control, so these steps cannot be reordered.
        setFrame(new JFrame(res.getString("IDS_Console_Redirect")));
        // Status 0 tells the page that initialisation reached the point of building the window.
        reportJsStatus(0);
        createComponents();

        //  Now get the static instance of the status message singleton class
        //  and pass it the status message output area.
        vkvmStatusMsgs.getInstance(m_mainFrame, m_jtStatusMsgOut);

        //  Create the command control thread
        m_cmdCtrl = new vkvmCommandControl(this, m_jpVideoTask, m_vkvmInfo);

        //  Create the communications class
        m_commThread = new vkvmCommunications(m_vkvmInfo, m_cmdCtrl);

        Trace.logInfo(TRACE_CONTEXT, "Applet Init exiting");
    }

    /**
     * In application mode, each argument is searched for every parameter name and the text after
     * the name plus one separator character is taken. In applet mode, IP address, port and session
     * number are required, and a missing or non-numeric value throws IllegalArgumentException with
     * the parameter name as its message.
     */
    protected void getParms()
    	throws IllegalArgumentException, AccessControlException
    {
        if (m_isApplication == true)
        {
            for (int i = 0; i < m_args.length; ++ i)
            {
                // Names are tested in a fixed order, and continue makes the first name found in an
                // argument win, so an argument is never applied to two settings.
                int nIndex = 0;

                //  Extract IP Address
                if ((nIndex = m_args[i].indexOf(IPADDRESS)) >= 0)
                {
                    // Example: with the name found at index 0 and 9 characters long, the value
                    // starts at index 10, skipping the separator; an argument holding only the
                    // name makes substring throw.
                    String str = m_args[i].substring(nIndex + IPADDRESS.length() + 1);
                    m_vkvmInfo.setIpAddress(str);
                    continue;
                }

                //  Extract Port
                if ((nIndex = m_args[i].indexOf(PORT)) >= 0)
                {
                    String str = m_args[i].substring(nIndex + PORT.length() + 1);
                    // A non-numeric value throws NumberFormatException straight out of the loop,
                    // which init treats like any other illegal argument.
                    m_vkvmInfo.setPort(Integer.parseInt(str));
                    continue;
                }

                //  Extract Session Number
                if ((nIndex = m_args[i].indexOf(SESSIONNO)) >= 0)
                {
                    String str = m_args[i].substring(nIndex + SESSIONNO.length() + 1);
                    m_vkvmInfo.setSessionNumber(Integer.parseInt(str));
                    continue;
                }

                //  Extract dvcSession id
                if ((nIndex = m_args[i].indexOf(VKVMSESSION)) >= 0)
                {
                    // The session id is stored as text, unparsed.
                    String str = m_args[i].substring(nIndex + VKVMSESSION.length() + 1);
                    m_vkvmInfo.setvKVMSessionId(str);
                    continue;
                }

                if ((nIndex = m_args[i].indexOf(HELPFILE)) >= 0)
                {
                    String str = m_args[i].substring(nIndex + HELPFILE.length() + 1);
                    m_vkvmInfo.setHelpFileName(str);
                    continue;
                }

                //  Will this access an active dvc?
                if ((nIndex = m_args[i].indexOf(REFERENCEDVC)) >= 0)
                {
                    // Only the presence of this argument matters; the extracted text is not used.
                    String str = m_args[i].substring(nIndex + REFERENCEDVC.length() + 1);
                    m_vkvmInfo.setReferenceDvc(true);
                    continue;
                }
            }

            //Turn on Native library support for the app application.
            m_vkvmInfo.setNativeLib(true);
            // Application mode always turns native library support on, regardless of the
            // arguments.
            return;
        }

        ///////////////////////////////////////////////////////////////////////
        //  This is an applet getParms()
        ///////////////////////////////////////////////////////////////////////
        String str;
        // The three required parameters are checked in order, so the first missing one names the
        // exception and later ones are not examined.
        if ((str = getParameter(IPADDRESS)) == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "No IP Address specified");
            throw new IllegalArgumentException(IPADDRESS);
        }
        else
            m_vkvmInfo.setIpAddress(str);


        // Null is the only case caught here; an empty or non-numeric value is caught by the
        // parseInt handler below.
        if ((str = getParameter(PORT)) == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Invalid Port specified : " + str);
            throw new IllegalArgumentException(PORT);
        }
        try
        {
            m_vkvmInfo.setPort(Integer.parseInt(str));
        }
        catch(NumberFormatException e)
        {
            Trace.logInfo(TRACE_CONTEXT, "Invalid Port specified : " + str);
            throw new IllegalArgumentException(PORT);
        }

        if ((str = getParameter(SESSIONNO)) == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Invalid Session ID : " + str);
            throw new IllegalArgumentException(SESSIONNO);
        }
        else
        {
            try
            {
                m_vkvmInfo.setSessionNumber(Integer.parseInt(str));
            }
            catch(NumberFormatException e)
            {
                Trace.logInfo(TRACE_CONTEXT, "Invalid Session ID : " + str);
                throw new IllegalArgumentException(SESSIONNO);
            }
        }

        // Extract dvcSession id
        if ((str = getParameter(VKVMSESSION)) != null)
        {
            // The optional parameters below leave vkvmInfo's defaults in place when absent.
            m_vkvmInfo.setvKVMSessionId(str);
        }

        // Get the help file name
        if ((str = getParameter(HELPFILE)) != null)
        {
            m_vkvmInfo.setHelpFileName(str);
        }

        // Will this access an active dvc?
        if ((str = getParameter(REFERENCEDVC)) != null)
        {
            // As in application mode, any value, even an empty one, marks the session as
            // referencing an active connection.
            m_vkvmInfo.setReferenceDvc(true);
        }

        // Will this be a localized version?
        if ((str = getParameter(LOCALE)) != null)
        {
            // The default locale and the shared bundle switch together, so messages built after
            // this point use the requested language.
            m_vkvmInfo.setLocale(str);
            Locale.setDefault(new Locale(str));
            res = ResourceBundle.getBundle("rmc.gui.advc.Res", new Locale(str));
        }
        // Will this be an OEM version?
        if ((str = getParameter(OEM)) != null)
        {
            // Only NO, in any case, clears the OEM flag. Any other value sets it, and an absent
            // parameter leaves vkvmInfo's default.
            if(str.compareToIgnoreCase("NO") == 0)
                m_vkvmInfo.setOemFlag(false);
            else
                m_vkvmInfo.setOemFlag(true);
        }

        //Get the native library flag.
        str = getParameter(NATIVELIB);
        // Native support defaults to on when the parameter is absent. When present, it stays on
        // only for YES in any case; for example, a value of true turns it off.
        boolean flag = true;
        if(str != null)
        {
            flag = (str.compareToIgnoreCase(YES) == 0);
        }
        m_vkvmInfo.setNativeLib(flag);

        // Echoes the resolved settings to the trace log for diagnosing a failed connection.
        Trace.logInfo(
            TRACE_CONTEXT,
            "Connecting to dvc at IP:  " +
            m_vkvmInfo.getIpAddress());
        Trace.logInfo(
            TRACE_CONTEXT,
            "                   PORT:  " +
            Integer.toString(m_vkvmInfo.getPort()));
        Trace.logInfo(
            TRACE_CONTEXT,
            "                SESSION:  " +
            Integer.toString(m_vkvmInfo.getSessionNumber()));
        Trace.logInfo(
            TRACE_CONTEXT,
            "           vKVM SESSION:  " +
            m_vkvmInfo.getvKVMSessionId());
        Trace.logInfo(
            TRACE_CONTEXT,
            "              Help File:  " +
            m_vkvmInfo.getHelpFileName());
        Trace.logInfo(
            TRACE_CONTEXT,
            "               OEM Flag:  " +
            m_vkvmInfo.getOemFlag());
        Trace.logInfo(
            TRACE_CONTEXT,
            "                 Locale:  " +
            m_vkvmInfo.getLocale());
        Trace.logInfo(
            TRACE_CONTEXT,
            "             Native Lib:  " +
            m_vkvmInfo.getNativeLib());
    }

    /**
     * This method logs into the dvc and, on success, registers the mouse
     * and keyboard listeners on the video view.  On failure the session is
     * terminated and the connect failure is flagged.
     */
    private void startConnections()
        throws SecurityException
    {
        //  log into the dvc
        if(m_commThread.dvcConnect())
        {
            //  Now register the mouse and keyboard listeners with the
            //  jpVideoTask itself and let the models fire up to the listeners.
            m_mouseListener = new vkvmMouseListener(m_jpVideoTask.getView());
            // The mouse listener needs the command control to send pointer packets, so it is
            // linked before any events can arrive.
            m_mouseListener.setCmdCtrlInterface(m_cmdCtrl);
            
            // The view feeds press, motion and wheel events to one listener, which is also
            // registered as a model listener of the video task.
            m_jpVideoTask.getView().addMouseListener(m_mouseListener);
            m_jpVideoTask.getView().addMouseMotionListener(m_mouseListener);
            m_jpVideoTask.getView().addMouseWheelListener(m_mouseListener);
            m_jpVideoTask.addModelListener(m_mouseListener);

            // Disabling focus traversal keys delivers Tab and Shift+Tab to the view as key events
            // instead of moving focus.
            m_jpVideoTask.getView().setFocusTraversalKeysEnabled(false);
            // The decimation factor from vkvmInfo is applied again now that the session is up,
            // matching the value given to initView.
            m_jpVideoTask.setDecimation(m_vkvmInfo.getDecimationFactor());

            //Set up the native keyboard code.
            NativeKeyboardSupport nks = null;
            // Native keyboard support is attempted only when the native library setting is on, and
            // it is attached to the window that contains the video view.
            if(m_vkvmInfo.getNativeLib() == true)
            {
                Window win = SwingUtilities.getWindowAncestor(
                    m_jpVideoTask.getView());
                nks = new NativeKeyboardSupport(this, win);
                m_nativeKeyboardSupport = nks;
            }
            else
            {
                System.out.println(
                    "  Keyboard native library support not enabled.");
            }

            // The Java key listener is the fallback when native support is off or its library
            // failed to load. It is seeded with the current checkbox states because the checkboxes
            // exist, and can be toggled, before the connection.
            if(nks == null || nks.isLibraryLoaded() == false)
            {
                Trace.logInfo(
                    KB_CONTEXT, " Native keyboard support not loaded.");
                m_keyListener = new vkvmKeyListener(m_cmdCtrl);
                m_jpVideoTask.getView().addKeyListener(m_keyListener);
                m_keyListener.setAltButtonState(m_jcAlt.isSelected());
                m_keyListener.setCtrlButtonState(m_jcControl.isSelected());
                m_keyListener.setSysReqButtonState(m_jcbSysReq.isSelected());
            }

            // Status 1 tells the page that the session connected.
            reportJsStatus(1);

            try
            {
                // Asks for a full screen refresh right after login; an IOException here is
                // discarded and does not fail the connection.
                m_cmdCtrl.cmdRefreshPane();
            }
            catch (java.io.IOException ex)
            {
            }
        }
        else
        {
            //  Did not connect log off and exit
            m_cmdCtrl.terminateSession();
            // start checks this flag after startConnections returns to show the failure dialog.
            m_bConnectFailed = true;
            m_strConnectFailedReason = "";
        }
    }

    /**
     * This method is the start method of the Applet.  By this time, the
     * applet will have had it's init method called which need to have already
     * successfully completed.
     */
    public void start()
    {
        // Without a frame, init returned early, so the page is told status 3 and nothing else
        // happens.
        if(m_mainFrame != null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Applet Start called, have frame");

            m_mainFrame.show();

            // The connecting message fills its two placeholders with the IP address and the port.
            Object[] args = {
                new String(m_vkvmInfo.getIpAddress()),
                new Integer(m_vkvmInfo.getPort())};

            vkvmStatusMsgs.sendMsg(
                MessageFormat.format(res.getString("IDS_Connecting_to_0_1_"), args));

            // Macro, snapshot and refresh stay disabled while logging in, and are enabled again
            // below whatever the outcome.
            enableButtons(false);

            try
            {
                this.startConnections();
            }
            catch (SecurityException secex)
            {
                // A SecurityException while connecting is treated like a refused login.
                Trace.logError(TRACE_CONTEXT, "Security exception on connect", secex);
                m_bConnectFailed = true;
            }

            if (m_bConnectFailed)
            {

                JOptionPane.showMessageDialog(
                    m_mainFrame,
                    res.getString("IDS_Unable_to_connect"), 
                    res.getString("IDS_Connection_Failed"), JOptionPane.ERROR_MESSAGE);

                // terminate releases the frame only after the modal dialog is dismissed.
                terminate();
            }

            enableButtons(true);

            Trace.logInfo(TRACE_CONTEXT, "Applet Start, done");
        }
        else
        {
            reportJsStatus(3);
        }
    }

    /**
     * Stop() is called by an external source when the applet/application is to be stopped.
     */
    public void stop()
    {
    	// stop and destroy both call terminate; whichever runs second only logs, because the frame
    	// is already null.
    	this.terminate();
    }
    
    /**  When the applet is terminated, this method is called */
    public void destroy()
    {
        this.terminate();
    }
    
    /**
     * This function is supplied to allow the applet/application to inform the page that the applet/application
     * has initialized or started successfully.  This will give the page the ability
     * to know of a successful launch.
     *
     */
    public void reportJsStatus(int nStatus)
	{
    	// Calls the page's statusCallback function with the status. The code sends 0 once init has
    	// built the frame, 1 after connecting, 2 from terminate and 3 when init or start gives up.
    	// Exceptions from reaching the page are only logged.
    	Trace.logInfo(TRACE_CONTEXT, "reportJsStatus, called : " + nStatus);
    	
		try
		{
			JSObject ow = JSObject.getWindow(this);
			String sHref = (String)((JSObject)((JSObject)ow.getMember("document")).getMember("location")).getMember("href"); 
			Object []oArgs={new Integer(nStatus)};
			ow.call("statusCallback",oArgs);
		}
		catch (JSException ex)
		{
			Trace.logInfo(TRACE_CONTEXT, "reportJsStatus, JSException : " + ex.getCause());
		}
		catch (Exception ex)
		{
			Trace.logInfo(TRACE_CONTEXT, "reportJsStatus, Exception : " + ex.getMessage());
		}
	}

    /**
     * This method shows the window and brings it to the front.
     */
    public void bringToFront()
    {
        // Does nothing once terminate has cleared the frame.
        if(this.m_mainFrame != null)
        {
            m_mainFrame.show();
            m_mainFrame.toFront();
        }
    }

    /**
     * A simple method to determine a window already exists.  All this does
     * is call getFrame().  If it returns null, this method will also return
     * false, otherwise this will return true.  There is no guarantee that
     * the frame will be visible, just that one exists.
     */
    public boolean doesFrameExist()
    {
        // terminate nulls the frame, so this turns false after shutdown.
        if (this.getFrame() == null)
            return false;
        return true;
    }
    /**
     * This is called for both the applet and application to create all of
     * the components and events.  It is shared by both the applet and
     * application.
     */
    private void createComponents()
    {
        //Disable native keyboard input processing.
        try
        {
            // Layout failures are printed and construction continues, so the frame may lack some
            // controls.
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // One listener serves all five buttons and dispatches by comparing the event source with
        // each button field.
        ActionListener actListener = new ActionListener()
		{
            public void actionPerformed(ActionEvent e)
            {
                Object obj = e.getSource();
                if (obj == m_jbSendMacro)
                    SendMacro(e);
                else
                if (obj == m_jbHelp)
                    HelpActionPerformed(e);
                else
                if (obj == m_jbClose)
                    CloseActionPerformed(e);
                else
                if (obj == m_jbCreateSnap)
                    CreateSnapActionPerformed(e);
                else
                if (obj == m_jbRefresh)
                    RefreshActionPerformed(e);
            }
        };
        m_jbSendMacro.addActionListener(actListener);
        m_jbHelp.addActionListener(actListener);
        m_jbClose.addActionListener(actListener);
        m_jbCreateSnap.addActionListener(actListener);
        m_jbRefresh.addActionListener(actListener);
        
        // Shared by the three prefix checkboxes and the mouse acceleration box, again dispatching
        // on the event source.
        ItemListener icListener = new ItemListener()
		{
            public void itemStateChanged(ItemEvent e)
            {
                Object obj = e.getSource();
                if (obj == m_jcControl)
                    CtrlButtonStateChanged(e);
                else
                if (obj == m_jcAlt)
                    AltButtonStateChanged(e);
                else
                if (obj == m_jcbSysReq)
                    SysReqButtonStateChanged(e);
                else
                if (obj == m_jcbxMouseAcc)
                    MouseAccItemStateChanged(e);
            }
        };
        m_jcControl.addItemListener(icListener);
        m_jcAlt.addItemListener(icListener);
        m_jcbSysReq.addItemListener(icListener);

        // Macro entries are added in iterator order; SendMacro casts the selected entry back to
        // KeyboardMacro.
        m_keyboardMacros = new vkvmKeyboardMacros(m_vkvmInfo);
        Iterator iter = m_keyboardMacros.getMacroIterator();
        while (iter.hasNext())
            m_jcbMacroList.addItem(iter.next());
        // The checkboxes start unselected, matching the false defaults of the mirrored flags.
        m_jcAlt.setSelected(false);
        m_jcControl.setSelected(false);
        m_jcbSysReq.setSelected(false);

        // The acceleration labels are added before the listener is attached, so the automatic
        // selection of the first item does not send a command before any connection exists.
        m_jcbxMouseAcc.addItem(res.getString("IDS_Windows"));
        m_jcbxMouseAcc.addItem(res.getString("IDS_Linux"));
        m_jcbxMouseAcc.addItem(res.getString("IDS_Netware"));
        m_jcbxMouseAcc.addItemListener(icListener);

        //  The video task for the main scroll pane            
        m_jpVideoTask = new VideoTask();
        // Wrapping the view in a GridBagLayout panel with default constraints centres it on a
        // black background when the viewport is larger than the video.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBackground(Color.BLACK);
        panel.add(m_jpVideoTask.getView(), new GridBagConstraints());
        m_jspMainScroll.setViewportView(panel);

        //  Initialize and start the JPVideoTask class for the video
        //  This is the constructed view on the canvas, or which ever
        //  view derived from it.
        m_jpVideoTask.initView(
            0, 
            0, 
            m_vkvmInfo.getVideoWidth(), 
            m_vkvmInfo.getVideoHeight(),
            m_vkvmInfo.getVideoWidth(), 
            m_vkvmInfo.getVideoHeight(),
            m_vkvmInfo.getDecimationFactor());

        m_jspMainScroll.invalidate();
        
        //  Add the window listener for this frame
        m_mainFrame.addWindowListener(new ConsoleWindowL());

        // Setup for video lost display
        m_jlVideoTextLabel.setForeground(Color.YELLOW);
        m_jlVideoTextLabel.setOpaque(false);
        // The video-lost label sits in the frame's drag layer, above the scroll pane, at a fixed
        // position and size, and stays hidden until displayStatusOnVideo(false) shows it.
        m_jlVideoTextLabel.setBounds(120, 120, 150, 40);
        m_jlVideoTextLabel.setVisible(false); // Turn off the message
        m_mainFrame.getLayeredPane().add(m_jlVideoTextLabel, JLayeredPane.DRAG_LAYER);


        // The window takes the screen size minus a title bar allowance, capped at the defaults;
        // for example, a 1920 by 1080 screen gives 1920 by 1032, capped to 1024 by 768.
        int nTitleBarHeight = 48;           //  this is only a guess
        int nNewWidth = 
            Toolkit.getDefaultToolkit().getScreenSize().width;
        int nNewHeight = 
            Toolkit.getDefaultToolkit().getScreenSize().height 
                - nTitleBarHeight;

        if(nNewWidth > DEFAULT_FRAME_WIDTH)
            nNewWidth = DEFAULT_FRAME_WIDTH;
        if(nNewHeight > DEFAULT_FRAME_HEIGHT)
            nNewHeight = DEFAULT_FRAME_HEIGHT;

        // The scroll pane's size leaves room for the vertical scroll bar width and, in height, for
        // the horizontal scroll bar plus the control panel. With 17 pixel scroll bars and a 100
        // pixel control panel, 1024 by 768 becomes 1007 by 651.
        int nScrollWidth = 
            (int) m_jspMainScroll.getVerticalScrollBar(
                ).getPreferredSize().getWidth();
        int nScrollHeight = 
            (int) m_jspMainScroll.getHorizontalScrollBar(
                ).getPreferredSize().getHeight() + 
                (int) m_jpControlPanel.getPreferredSize().getHeight();

        m_jspMainScroll.setPreferredSize(
            new Dimension(nNewWidth - nScrollWidth, 
                nNewHeight - nScrollHeight));
        
       
        // The component tree is refreshed to pick up a look and feel set in init, then the frame
        // is packed to the preferred sizes.
        SwingUtilities.updateComponentTreeUI(this.getFrame());
        getFrame().pack();

        Class clsApplet = vkvmApplet.class;
        java.net.URL resUrl;
        // Non-OEM sessions use the IDS_IMAGE_ICON resource and OEM sessions the IDS_DEFAULT_ICON
        // resource.
        if (!m_vkvmInfo.getOemFlag())
        {
            resUrl = clsApplet.getResource(res.getString("IDS_IMAGE_ICON"));
            
        }
        else                                         
        {
            resUrl = clsApplet.getResource(res.getString("IDS_DEFAULT_ICON"));
        }
        ImageIcon icContent;
        
        // If the icon cannot be built, icContent is null and the exception from setIconImage is
        // swallowed, so the frame keeps its default icon.
        try
        {
            icContent = new ImageIcon(resUrl);
        }
        catch (Exception ex)
        {
            icContent = null;
        }
    
        try
        {
            getFrame().setIconImage(icContent.getImage());
        }
        catch (Exception ex)
        {
        }
    }
    
    private void jbInit() throws Exception
    {
    	// Input methods are disabled on each container and control, so that typed keys are not
    	// diverted through an input method.
    	Trace.logInfo(TRACE_CONTEXT, "enableInputMethods = false");
        this.m_jpControlPanel.enableInputMethods(false);
        this.m_jbButtonPanel.enableInputMethods(false);
        this.jPanel3.enableInputMethods(false);
        this.jPanel5.enableInputMethods(false);
        this.jPanel2.enableInputMethods(false);
        this.jPanel6.enableInputMethods(false);
        this.jPanel4.enableInputMethods(false);
        this.m_jcAlt.enableInputMethods(false);
        this.m_jcControl.enableInputMethods(false);
        this.m_jcbSysReq.enableInputMethods(false);
        this.m_jcbMacroList.enableInputMethods(false);
        this.m_jbSendMacro.enableInputMethods(false);
        this.m_jbRefresh.enableInputMethods(false);
        this.m_jcbxMouseAcc.enableInputMethods(false);

        // Bevel, etched and titled borders for the prefix, macro and mouse acceleration groups,
        // with the titles read from the bundle.
        border1 =
            BorderFactory.createBevelBorder(
                BevelBorder.LOWERED,
                Color.white,
                Color.white,
                new Color(103, 101, 98),
                new Color(148, 145, 140));
        border2 =
            new TitledBorder(
                BorderFactory.createEtchedBorder(
                    Color.white,
                    new Color(148, 145, 140)),
                    res.getString("IDS_Keystroke_Prefix"));
        border3 =
            BorderFactory.createEtchedBorder(
                Color.white,
                new Color(148, 145, 140));
        titledBorder1 =
            new TitledBorder(border3, 
                res.getString("IDS_Keyboard_Macros"));
        border4 =
            BorderFactory.createEtchedBorder(
                Color.white,
                new Color(148, 145, 140));
        titledBorder2 =
            new TitledBorder(border4, 
                res.getString("IDS_Mouse_Acc"));
        // In the content pane, row 0 holds the video scroll pane, which takes nearly all extra
        // space; row 1 holds the control panel, whose 0.01 weight gives it almost no extra height.
        m_mainFrame.getContentPane().setLayout(gridBagLayout1);
        m_jpControlPanel.setLayout(gridBagLayout2);
        // The status line is read-only; vkvmStatusMsgs writes into it.
        m_jtStatusMsgOut.setEditable(false);
        m_jtStatusMsgOut.setText("");


        jPanel3.setLayout(gridBagLayout3);

        // Set up Encryption image icon
        try
        {
            // A missing clear.gif only logs an error, leaving the label without an icon but still
            // 32 by 32 pixels.
            final Class clsApplet = vkvmApplet.class;
            java.net.URL resUrl = clsApplet.getResource("clear.gif");
            ImageIcon icContent = new ImageIcon(resUrl);
            jLabelEncrypted.setIcon(icContent);
            jLabelEncrypted.setPreferredSize(new Dimension(32, 32));
        }
        catch (Exception ex)
        {
            Trace.logError(TRACE_CONTEXT, "Could not load clear icon");
        }

        m_jbButtonPanel.setLayout(gridBagLayout4);
        jPanel5.setLayout(gridBagLayout5);
        m_jcControl.setText(res.getString("IDS_Cntrl_"));
        m_jcAlt.setText(res.getString("IDS_Alt_"));
        m_jbButtonPanel.setBorder(null);
        jPanel5.setBorder(border2);
        jPanel2.setLayout(gridBagLayout6);
        m_jbClose.setText(res.getString("IDS_Close"));
        jPanel6.setLayout(gridLayout1);
        m_jbHelp.setText(res.getString("IDS_Help"));
        jPanel4.setLayout(gridBagLayout8);
        m_jbSendMacro.setText(res.getString("IDS_Send_Macro"));
        jPanel4.setBorder(titledBorder1);

        // The macro list is wider on Linux, 160 against 110 pixels.
        if (OS.isLinux())
            m_jcbMacroList.setPreferredSize(new Dimension(160, 24));
        else
            m_jcbMacroList.setPreferredSize(new Dimension(110, 24));
        m_jcbSysReq.setText(res.getString("IDS_SysReq"));
        m_jbRefresh.setText(res.getString("IDS_Refresh"));
        m_jbCreateSnap.setText(res.getString("IDS_Create_Snapshot"));
        // The four action buttons fill a 2 by 2 grid in add order: Refresh and Help on top, Create
        // Snapshot and Close below.
        gridLayout1.setColumns(2);
        gridLayout1.setHgap(5);
        gridLayout1.setRows(2);
        gridLayout1.setVgap(5);
        jPanel2.setBorder(titledBorder2);
        m_mainFrame.getContentPane().add(
            m_jspMainScroll,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5),
                0,
                0));
        m_mainFrame.getContentPane().add(
            m_jpControlPanel,
            new GridBagConstraints(
                0,
                1,
                1,
                1,
                1.0,
                0.01,
                GridBagConstraints.SOUTH,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0),
                0,
                0));
        // Control panel row 0 holds the button panel, whose columns from the left are macros,
        // keystroke prefix, mouse acceleration and action buttons; row 1 holds the status line and
        // the encryption icon.
        m_jpControlPanel.add(
            m_jbButtonPanel,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 0, 5),
                0,
                0));
        m_jbButtonPanel.add(
            jPanel5,
            new GridBagConstraints(
                1,
                0,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.NONE,
                new Insets(0, 5, 0, 5),
                0,
                3));
        m_jpControlPanel.add(
            jPanel3,
            new GridBagConstraints(
                0,
                1,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.SOUTH,
                GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 3, 3),
                0,
                0));
        jPanel3.add(
            m_jtStatusMsgOut,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(2, 2, 2, 2),
                0,
                0));
        // The icon column has zero weight, so the status field takes all extra width.
        jPanel3.add(
              jLabelEncrypted,
              new GridBagConstraints(
                  1,
                  0,
                  1,
                  1,
                  0.0,
                  0.0,
                  GridBagConstraints.WEST,
                  GridBagConstraints.HORIZONTAL,
                  new Insets(2, 4, 2, 0),
                  0,
                  0));

        jPanel5.add(
            m_jcControl,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 5, 0, 0),
                0,
                0));
        jPanel5.add(
            m_jcAlt,
            new GridBagConstraints(
                1,
                0,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 5, 0, 0),
                0,
                0));
        jPanel5.add(
            m_jcbSysReq,
            new GridBagConstraints(
                2,
                0,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.NONE,
                new Insets(0, 5, 0, 5),
                0,
                0));
        m_jbButtonPanel.add(
            jPanel2,
            new GridBagConstraints(
                2,
                0,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 0, 5),
                0,
                6));
        jPanel2.add(
            m_jcbxMouseAcc,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 10, 0, 10),
                0,
                0));
        m_jbButtonPanel.add(
            jPanel6,
            new GridBagConstraints(
                3,
                0,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.EAST,
                GridBagConstraints.NONE,
                new Insets(0, 5, 0 ,5),
                0,
                0));
        jPanel6.add(m_jbRefresh, null);
        jPanel6.add(m_jbHelp, null);
        jPanel6.add(m_jbCreateSnap, null);
        jPanel6.add(m_jbClose, null);
        // The macro panel is added last but placed in column 0, at the left.
        m_jbButtonPanel.add(
            jPanel4,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 0, 5),
                0,
                0));
        jPanel4.add(
            m_jbSendMacro,
            new GridBagConstraints(
                1,
                0,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.NONE,
                new Insets(0, 5, 3, 5),
                0,
                0));
        jPanel4.add(
            m_jcbMacroList,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 0, 5),
                0,
                0));
    }
    /**
     * This method is called when the log off communications thread reports
     * that the session is closing.
     */
    public void applianceSessionClosing()
    {
        // A modal dialog is shown before terminate, so shutdown waits until the user dismisses it.
        Trace.logInfo(TRACE_CONTEXT, "applianceSessionClosing ");
        vkvmStatusMsgs.sendMsg(res.getString("IDS_Remote_Connection"));

        JOptionPane.showMessageDialog(
            m_mainFrame,
            res.getString("IDS_Connection_closed"), 
            res.getString("IDS_Connection_Closed"), 
            JOptionPane.ERROR_MESSAGE);
        this.terminate();
    }

    /**
     * This method is called if the socket gets an IO error on sending or
     * receiving data from the dvc.  It only logs the event.
     */
    public void applianceSessionIoError()
    {
        Trace.logInfo(TRACE_CONTEXT, "applianceSessionIoError ");
    }
    /**
     * This is called when the send macro button is pressed
     */
    private void SendMacro(ActionEvent e)
    {
        // An empty macro list gives a null selection, and nothing is sent.
        KeyboardMacro macro = (KeyboardMacro)m_jcbMacroList.getSelectedItem();
        if (macro != null)
        {
            m_cmdCtrl.cmdSendMacroKeystrokes(macro);
            // Focus returns to the video view, so that typing keeps going to the remote console
            // after the button click.
            m_jpVideoTask.getView().requestFocus();
        }
    }
    private void HelpActionPerformed(ActionEvent e)
    {
		// Help works only in applet mode and when a help file name was given. A name such as
		// help.html becomes /help.html and is resolved on the code base's protocol, host and port,
		// at the server root rather than under the code base's directory.
		String helpFileName = m_vkvmInfo.getHelpFileName();
		if (helpFileName != null && m_appletContext != null)
		{
			if (!helpFileName.startsWith("/"))
				helpFileName = "/" + helpFileName;
			URL urlHelp;
			try
			{
				urlHelp = new URL(this.getCodeBase().getProtocol(),
					this.getCodeBase().getHost(),
					this.getCodeBase().getPort(), helpFileName);
				// The document opens in the browser target named by IDS_KVM_HELP; any failure,
				// including a malformed URL, is only logged.
				m_appletContext.showDocument(urlHelp, 
				    res.getString("IDS_KVM_HELP"));
			} catch (Exception ex)
			{
				Trace.logInfo(TRACE_CONTEXT, "HelpActionPerformed : could not open help : " + helpFileName);
			}
		}
    }
    /**
     * Use this method when you don't want controls to be in use or not in use.
     * @param enable		true - enable buttons, false - disable buttons and
     * 						don't allow input.<br>
     */
    public void enableButtons(boolean enable)
    {
    	// Help and Close are never disabled here, so they stay usable while a connection is being
    	// made.
    	m_jbSendMacro.setEnabled(enable);
    	m_jbCreateSnap.setEnabled(enable);
    	m_jbRefresh.setEnabled(enable);
    }
    /**
     * This method shows or hides the video lost message on the video window.<br>
     * @param invoked		Pass in false to reset the video and show the
     * 						message, true to hide it.
     */
    public void displayStatusOnVideo(boolean invoked)
    {
    	if (!invoked)
    	{
    		// Losing video also resets the video task before the overlay label appears.
    		m_jpVideoTask.reset();
    		m_jlVideoTextLabel.setVisible(true);
    	}
    	else
    	{
    		m_jlVideoTextLabel.setVisible(false);
    	}
    }
    /*  Close button has been hit, close the session.  */
    void CloseActionPerformed(ActionEvent e)
    {
    	this.terminate();
    }

    /**
     * This method is called during an applet stop() to terminate the session
     * normally and cleanly.  This will notify the dvc that this session is
     * going down.
     */
    public void terminate()
    {
        Trace.logInfo(TRACE_CONTEXT, "terminate ");
        
        // The frame check keeps terminate from touching m_cmdCtrl when init stopped early and
        // never created it.
        if (m_mainFrame != null)
		{
			// Status 2 goes to the page first. Logoff is sent only while the command control is
			// alive and reports a running session, so a failed login, which already called
			// terminateSession, is not logged off twice.
			reportJsStatus(2);
			// If the session is still running, do the normal logoff thing
			if (m_cmdCtrl.isAlive() && m_cmdCtrl.isSessionRunning())
				m_cmdCtrl.terminateSession();
        }
        // Nulling the frame makes every later call a no-op apart from the log line.
        if (m_mainFrame != null)
        {
            m_mainFrame.hide();
            m_mainFrame.dispose();
            m_mainFrame = null;
        }
    }

    /**
     * This method is called if the user pressed the Refresh button.
     */
    protected void RefreshActionPerformed(ActionEvent e)
    {
        Trace.logInfo(TRACE_CONTEXT, "RefreshActionPerformed entered ");

        // The refresh request goes through the command control; no state in this class changes.
        m_cmdCtrl.refreshVideo();
    }

    private void CreateSnapActionPerformed(ActionEvent e)
    {
        File outputFile = null;
        BufferedImage img;
        Graphics g;
        boolean done = false;

        try
        {        	
            // The current view image is copied into an RGB image without alpha, since JPEG has no
            // alpha channel. Any failure shows an error and returns before the save dialog opens.
            int width = m_jpVideoTask.getViewImage().getWidth(null);
            int height = m_jpVideoTask.getViewImage().getHeight(null);
            img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            g = img.getGraphics();
            g.drawImage(m_jpVideoTask.getViewImage(), 0, 0, null);
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(
                this,
                res.getString("IDS_Capture_Failed"),
                res.getString("IDS_Capture_Failed_Title"),	
                JOptionPane.ERROR_MESSAGE);

            return;
        }

        // The save dialog repeats until a file is written, the dialog is cancelled, or the user
        // declines to overwrite. A read-only target or a write error loops back to a new dialog.
        while (done == false)
        {
            JFileChooser dialog = new JFileChooser();
            dialog.setFileFilter(new ImageFilter("jpg"));
            dialog.setDialogTitle(res.getString("IDS_Save_Snapshot_Image"));
            dialog.setDialogType(JFileChooser.SAVE_DIALOG);
            dialog.setApproveButtonText(res.getString("IDS_Approve_Save"));

            if ((dialog.showSaveDialog(m_mainFrame) == JFileChooser.APPROVE_OPTION)
                && dialog.getSelectedFile() != null)
            {
                outputFile = dialog.getSelectedFile();
                // The wait cursor is set on the applet component and restored after the loop ends,
                // on every path except the early capture failure.
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // append the jpg extension unless the name already ends
                // with the jpg or jpeg extension.
                if (!outputFile.getName().endsWith(res.getString("IDS_jpg")) &&
                    !outputFile.getName().endsWith(res.getString("IDS_jpeg")))
                {
                    // Example: choosing shot gives shot followed by the IDS_jpg suffix, while a
                    // name already ending in either suffix is kept as is.
                    outputFile = new File(
                        outputFile.getPath() + res.getString("IDS_jpg"));
                }

                boolean fileOkToWrite = true;

                // see if the file exists and we can write to it
                if ((outputFile.exists() == true) &&
                    (outputFile.canWrite() == false))
                {
                    // For a read-only file, done stays false after the notice, so the dialog opens
                    // again.
                    fileOkToWrite = false;

                    Object[] args = {new String(outputFile.getName())};
                    String str =
                        MessageFormat.format(
                            res.getString("IDS_File_is_read_only"),
                            args);


                    JOptionPane.showConfirmDialog(
                        m_mainFrame,
                        str,
                        res.getString("IDS_File_read_only"),
                        JOptionPane.DEFAULT_OPTION);
                }

                // if the file exists and is writable
                if ((outputFile.exists() == true) &&
                    (outputFile.canWrite() == true))
                {
                    fileOkToWrite = false; // only overwrite if the user agrees
                    Object[] args =
                    {
                        new String(outputFile.getName())};

                    String str =
                        MessageFormat.format(
                            res.getString("IDS_File_already_exists"),
                            args);


                    if (JOptionPane.showConfirmDialog(
                        m_mainFrame,
                        str,
                        res.getString("IDS_Output_file_exists"),
                        JOptionPane.YES_NO_OPTION)
                        == JOptionPane.YES_OPTION)
                    {
                        fileOkToWrite = true;
                    }
                    else
                    {
                        // Declining the overwrite ends the loop without saving.
                        done = true;
                    }
                }

                // if everything is ok, go ahead and write the file
                if (fileOkToWrite == true)
                {
                    try
                    {
                        // ImageIO.write returns false when it has no writer for the format name;
                        // that result is turned into an exception so it shares the error dialog.
                        boolean b =
                            ImageIO.write(
                                img,
                                res.getString("IDS__jpg"),
                                outputFile);

                        if (b == false)
                        {
                            throw new Exception("ImageIO.write returned false");
                        }

                        // The graphics context is disposed only after a successful write.
                        g.dispose();

                        done = true;
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(
                            this,
                            res.getString(
                                "IDS_Could_Not_Write_File"),
                                res.getString(
                                    "IDS_Could_Not_Write_File_Title"),
                                    JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
            else
            {
                done = true;
            }
        }

        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * This is the Ctrl checkbox of the keystroke prefix panel.  Its state
     * is kept and passed on to the key listener, if there is one.
     */

    private void CtrlButtonStateChanged(ItemEvent e)
    {
        // A checkbox reports only SELECTED or DESELECTED. Either way the stored flag is pushed to
        // the Java key listener when one exists; with native support the flag is only stored.
        if (e.getStateChange() == e.SELECTED)
        {
            //  Ctrl checkbox selected.
            m_bCtrlButton = true;
        }
        else if (e.getStateChange() == e.DESELECTED)
        {
            //  Ctrl checkbox cleared.
            m_bCtrlButton = false;
        }

        if (m_keyListener != null)
            m_keyListener.setCtrlButtonState(m_bCtrlButton);
    }

    /**
     * This is the Alt checkbox of the keystroke prefix panel.  Its state
     * is kept and passed on to the key listener, if there is one.
     */
    private void AltButtonStateChanged(ItemEvent e)
    {
        // Same pattern as the Ctrl handler, for the Alt flag.
        if (e.getStateChange() == e.SELECTED)
        {
            //  Alt checkbox selected.
            m_bAltButton = true;
        }
        else if (e.getStateChange() == e.DESELECTED)
        {
            //  Alt checkbox cleared.
            m_bAltButton = false;
        }

        if (m_keyListener != null)
            m_keyListener.setAltButtonState(m_bAltButton);
    }

    /**
     * This is the SysReq checkbox of the keystroke prefix panel.  Its state
     * is kept and passed on to the key listener, if there is one.
     */
    private void SysReqButtonStateChanged(ItemEvent e)
    {
        // Same pattern as the Ctrl handler, for the SysReq flag.
        if (e.getStateChange() == e.SELECTED)
        {
            //  SysReq checkbox selected.
            m_bSysReqButton = true;
        }
        else if (e.getStateChange() == e.DESELECTED)
        {
            //  SysReq checkbox cleared.
            m_bSysReqButton = false;
        }

        if (m_keyListener != null)
            m_keyListener.setSysReqButtonState(m_bSysReqButton);
    }

    /**
     * These getters report the stored prefix states, which are kept whether or not a Java key
     * listener is installed.
     */
    public boolean getIsCtrlCheckboxSelected()
    {
    return(m_bCtrlButton);
    }

    public boolean getIsAltCheckboxSelected()
    {
    return(m_bAltButton);
    	}

    public boolean getIsSysReqCheckboxSelected()
    {
    return(m_bSysReqButton);
    	}

    public void setEncryptedIconVisible(boolean invoked)
    {
	    // true shows lock.gif and false shows clear.gif; a load failure is logged and the label
	    // keeps its previous icon.
	    if (invoked == true)
	    {
	        // Set up Encryption image icon
	        try
	        {
	        	Class clsApplet = vkvmApplet.class;
	            java.net.URL resUrl = clsApplet.getResource("lock.gif");
	            ImageIcon icContent = new ImageIcon(resUrl);
	            jLabelEncrypted.setIcon(icContent);
	            jLabelEncrypted.repaint();
	        }
	        catch (Exception ex)
	        {
	            Trace.logError(TRACE_CONTEXT, "Could not load lock icon");
	        }
	    }
	    else
	    {
	        // Set up Encryption image icon
	        try
	        {
	        	Class clsApplet = vkvmApplet.class;
	            java.net.URL resUrl = clsApplet.getResource("clear.gif");
	            ImageIcon icContent = new ImageIcon(resUrl);
	            jLabelEncrypted.setIcon(icContent);
	            jLabelEncrypted.repaint();
	        }
	        catch (Exception ex)
	        {
	            Trace.logError(TRACE_CONTEXT, "Could not load clear icon");
	        }
	    }
    }
    /** Window listening for the Console Redirect Frame (this applet) */
    private class ConsoleWindowL
        implements java.awt.event.WindowListener
    {
        /** User is closing this window */
        public void windowClosing(WindowEvent e)
        {
            // Closing the window goes through terminate, which sends the logoff and disposes the
            // frame.
            terminate();
        }
        /** Take corrective measures in window on activate */
        public void windowActivated(WindowEvent e)
        {
            // Activation restores the activated video sleep time, reports focus gain, asks for the
            // keyboard status and puts focus on the view, so that keys go to the remote console.
            Trace.logInfo(TRACE_CONTEXT, "(vkvmApplet windowActivated)");
            //  Restart the video thread with the normal sleep time.
            if (m_jpVideoTask != null)
            m_jpVideoTask.setInvokeLaterSleepTime(
                VideoImageView.SLEEP_TIME_ACTIVATED);

            // Report the focus gain to the command control
            try
            {
                if (m_cmdCtrl != null)
                    m_cmdCtrl.cmdFocusControl(true);
            }
            catch (java.io.IOException ioex)
            {
                Trace.logError(TRACE_CONTEXT, ioex.getMessage(), ioex);
            }

            // Request the keyboard status
            try
            {
                m_cmdCtrl.cmdKBStatusRequest();
            }
            catch (IOException ioex)
            {
                Trace.logError(TRACE_CONTEXT, ioex.getMessage(), ioex);
            }

            if (m_jpVideoTask != null)
            {
                m_jpVideoTask.getView().requestFocus();
            }
        }

        /** Logs that the window has been closed */
        public void windowClosed(WindowEvent e)
        {
            Trace.logInfo(TRACE_CONTEXT, "(JFrameViewer ConsoleWindowL windowClosed)");
        }

        public void windowDeactivated(WindowEvent e)
        {
            // Deactivation slows video updates to the deactivated sleep time, reports focus loss,
            // and notifies whichever keyboard path is present.
            Trace.logInfo(TRACE_CONTEXT, "(vkvmApplet windowDeactivated)");
            if (m_jpVideoTask != null)
            m_jpVideoTask.setInvokeLaterSleepTime(
                VideoImageView.SLEEP_TIME_DEACTIVATED);

            try
            {
                if (m_cmdCtrl != null)
                    m_cmdCtrl.cmdFocusControl(false);
            }
            catch (java.io.IOException ioex)
            {
                Trace.logError(TRACE_CONTEXT, ioex.getMessage(), ioex);
            }

            //Tell the key listener that the window is de-activated.
            if(m_keyListener != null)
                m_keyListener.listeningWindowDeactivated();

            if(m_nativeKeyboardSupport != null)
                m_nativeKeyboardSupport.clientWindowDeactivated();
        }

        /** what to do when window is de-iconified */
        public void windowDeiconified(WindowEvent e)
        {
        }
        /** what to do when window is iconified */
        public void windowIconified(WindowEvent e)
        {
        }
        /** what to do when window is opened */
        public void windowOpened(WindowEvent e)
        {
        }
    }

    /**
     * Only SELECTED events act, so the DESELECTED event for the previous item is ignored. The
     * chosen label is compared with the three resource strings and the matching acceleration code
     * is sent; IOExceptions are discarded.
     */
    void MouseAccItemStateChanged(ItemEvent e)
    {
        Trace.logInfo(TRACE_CONTEXT, "MouseAccItemStateChanged entered ");

        if( e.getStateChange() == e.SELECTED)
        {
            String val = (String) e.getItem();
            if( val == res.getString("IDS_Linux") )
            {
                try
                {
                    m_cmdCtrl.cmdMouseAcceleration(DSPacketMouse.MOUSE_ACC_LINUX);
                }
                catch (java.io.IOException ex)
                {
                    // Do nothing, just discard
                }
            }
            else if( val == res.getString("IDS_Windows") )
            {
                try
                {
                    m_cmdCtrl.cmdMouseAcceleration(DSPacketMouse.MOUSE_ACC_WINDOWS);
                }
                catch (java.io.IOException ex)
                {
                    // Do nothing, just discard
                }
            }
            else if( val == res.getString("IDS_Netware") )
            {
                try
                {
                    m_cmdCtrl.cmdMouseAcceleration(DSPacketMouse.MOUSE_ACC_NETWARE);
                }
                catch (java.io.IOException ex)
                {
                    // Do nothing, just discard
                }
            }
        }
    }

    /**
     * This method is called to change the selected value in the Mouse
     * Accelerations box.  It forces the settings so that it is correct
     */
    public void SetMouseAccSelect(short sValue)
    {
        // Force this to run on the AWT event dispatching thread
        javax.swing.SwingUtilities.invokeLater(new SetMouseAccRunable(sValue));
    }

    /**
     * Carries the mode code from the caller's thread to the event dispatch thread.
     */
    private class SetMouseAccRunable implements Runnable
    {
        // 1 = Windows, 8 = Linux, 9 = Netware
        private short m_currValue = DSPacketMouse.MOUSE_ACC_WINDOWS;

        public SetMouseAccRunable(short sCurrValue)
        {
            m_currValue = sCurrValue;
        }

        public void run()
        {
            // LINUX and NETWARE codes select their own labels, and any other code selects Windows.
            // Selecting a different item fires the item listener, which runs
            // MouseAccItemStateChanged.
            if( m_currValue == DSPacketMouse.MOUSE_ACC_LINUX )
                m_jcbxMouseAcc.setSelectedItem(res.getString("IDS_Linux"));
            else if( m_currValue == DSPacketMouse.MOUSE_ACC_NETWARE )
                m_jcbxMouseAcc.setSelectedItem(res.getString("IDS_Netware"));
            else
                m_jcbxMouseAcc.setSelectedItem(res.getString("IDS_Windows"));
        }
    }

    /**
     * Null before init has created the command control.
     */
    public vkvmCommandControl getCommandControl()
    {
        return this.m_cmdCtrl;
    }

    /**
     * Needs createComponents to have run, since it goes through the video task to reach the view.
     */
    public JPanel getVideoPanel()
    {
        return m_jpVideoTask.getView();
    }
    
    
}

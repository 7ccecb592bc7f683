/*
 * Holds the attributes of one vKVM session as private fields behind plain getters and setters,
 * with no checks and no synchronization. Fields start at values that mean "not yet set": port and
 * session number are -1, address and help file null, session ID and locale empty. The connection
 * code reads the address, port, session number, session ID and reference flag when it connects and
 * authenticates. Decimation and pane scaling have getters only, so they keep their initial values
 * unless changed inside the class.
 */
package rmc.gui.advc;

/**
* vKVM data structure used to hold the session attributes
*/
public class vkvmInfo
{

    /**
     * Video and paned sizes both start at 1024 by 768 from these two constants.
     */
    static public final int     DEF_VIDEO_WIDTH = 1024;
    static public final int     DEF_VIDEO_HEIGHT = 768;
    /**
     * A factor of 1 leaves mouse coordinates undecimated; getDecimationFactor returns it.
     */
    static public final int     DEF_DECIMATION_FACTOR = 1;

    // Target IP address
    private String              m_strIpAddress = null;

    // Target port
    private int                 m_iPort = -1;

    // vKVM session number
    private int                 m_iSessionNumber = -1;

    // vKVM session ID -- stored as a string
    private String              m_strvKVMSessionId = "";

    // Name of the source help file for this session
    private String              m_strHelpFileName = null;

    // Source language
    private String              m_strLocale = "";

    // Source OEM
    private boolean             m_bOemFlag = true;

    // REF OR ADVC; REF==true means we're the reference vKVM.        
    private boolean             m_bRefereceDvc = false;

    // Scaled panes?
    private boolean             m_bPaneScaled = false;

    // Video width, height       
    private int                 m_iVideoHeight = DEF_VIDEO_HEIGHT;
    private int                 m_iVideoWidth = DEF_VIDEO_WIDTH;

    // Paned width, height       
    private int                 m_iPanedHeight = DEF_VIDEO_HEIGHT;
    /**
     * The paned size is stored apart from the video size, and nothing here keeps the two
     * consistent.
     */
    private int                 m_iPanedWidth = DEF_VIDEO_WIDTH;

    // How much to decimate the mouse coordinates      
    private int                 m_iMouseDecimation = DEF_DECIMATION_FACTOR;

    // Should we use the native video library?
    protected boolean            m_nativeLib = false;

    // Did we detect Windows as the underlying OS?
    protected boolean            m_bWindowsOS = false;

    public void setIpAddress(String ipAddress)
    {
        m_strIpAddress = ipAddress;
    }

    /**
     * dvcConnect wraps this value in new String(...) for its status message, so a null address
     * throws there before any socket is opened.
     */
    public String getIpAddress()
    {
        return m_strIpAddress;
    }

    public void setPort(int port)
    {
        m_iPort = port;
    }

    public int getPort()
    {
        return m_iPort;
    }

    /**
     * Sent as the third int of the authentication message.
     */
    public void setSessionNumber(int iNumber)
    {
        m_iSessionNumber = iNumber;
    }

    public int getSessionNumber()
    {
        return m_iSessionNumber;
    }

    /**
     * sendDvcAuth hashes this ID twice with MD5 and adds its length to 12 for the packet size,
     * e.g. a 32-character ID gives 44, so it must not be null.
     */
    public void setvKVMSessionId(String sessionId)
    {
        m_strvKVMSessionId = sessionId;
    }

    public String getvKVMSessionId()
    {
        return m_strvKVMSessionId;
    }

    public void setHelpFileName(String helpfile)
    {
        m_strHelpFileName = helpfile;
    }

    public String getHelpFileName()
    {
        return m_strHelpFileName;
    }

    /**
     * When true, dvcConnect skips authentication and goes straight to starting video.
     */
    public void setReferenceDvc(boolean bRef)
    {
        m_bRefereceDvc = bRef;
    }

    public boolean isReferenceDvc()
    {
        return m_bRefereceDvc;
    }

    public void setLocale(String locale)
    {
        m_strLocale = locale;
    }

    public String getLocale()
    {
        return m_strLocale;
    }

    public void setOemFlag(boolean oemFlag)
    {
        m_bOemFlag = oemFlag;
    }

    public boolean getOemFlag()
    {
        return m_bOemFlag;
    }

    public int getDecimationFactor()
    {
        return m_iMouseDecimation;
    }

    public boolean isPaneScaled()
    {
        return m_bPaneScaled;
    }

    public int getVideoHeight()
    {
        return m_iVideoHeight;
    }

    public void setVideoHeight(int height)
    {
        m_iVideoHeight = height;
    }

    public void setVideoWidth(int width)
    {
        m_iVideoWidth = width;
    }

    public int getVideoWidth()
    {
        return m_iVideoWidth;
    }

    public int getPanedHeight()
    {
        return m_iPanedHeight;
    }
    
    public void setPanedHeight(int panedHeight)
    {
        m_iPanedHeight = panedHeight;
    }

    public void setPanedWidth(int panedWidth)
    {
        m_iPanedWidth = panedWidth;
    }

    public int getPanedWidth()
    {
        return m_iPanedWidth;
    }

    public void setNativeLib(boolean bVal)
    {
        m_nativeLib = bVal;
    }

    public boolean getNativeLib()
    {
        return m_nativeLib;
    }

    public void setOSAsWindows( boolean bVal )
    {
        m_bWindowsOS = bVal;
    }

    public boolean IsOSWindows( )
    {
        return m_bWindowsOS;
    }
}

package rmc.gui.advc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import rmc.gui.advc.io.DataInputStreamEndian;
import rmc.gui.advc.io.DataOutputStreamEndian;
import rmc.gui.advc.protocol.DSPacketIO;
import rmc.gui.advc.protocol.DSQueueAvailable;
import rmc.gui.advc.protocol.InterfaceNotifyOnClosing;
import rmc.gui.advc.protocol.ThreadDSDataInput;
import rmc.gui.advc.protocol.ThreadDSDataOutput;
import rmc.gui.advc.utils.Trace;

/**
* vkvmCommunications class handles the socket for the vKVM session.
* It connects to the unit, authenticates, and handles the 
* outbound & inbound command queues.
*/
public class vkvmCommunications extends Thread implements InterfaceNotifyOnClosing
{

    static ResourceBundle res = ResourceBundle.getBundle("rmc.gui.advc.Res");
    public static final String TRACE_CONTEXT = "vkvmCommunications";

    /** 
    * Base input buffer size; the socket receive buffer is four times this.
    */
    private static final int    INPUT_BUFFER_SIZE = 32768;

    // Authentication messages
    public final static int     RAC_DVC_AUTH_MSG = 0x3f;
    public final static int     RAC_ADVC_AUTH_OK = 1;
    public final static int     RAC_ADVC_AUTH_FAILED = 2;
    public final static int     RAC_ADVC_AUTH_TOO_MANY = 3;

    // Hold our connection attributes
    vkvmInfo                    m_vkvmInfo = null;

    // Hold our socket streams
    private DataOutputStreamEndian    m_dosvKVM;
    private DataInputStreamEndian     m_disvKVM;

    private DSPacketIO                  m_dsPktIO;
    DSQueueAvailable                    m_dsqAvailable;

    // Keep track of the running status
    private boolean                 m_isRunning = false;

    // Do we think we're running over PPP?
    private boolean                 m_bIsPPP = false;

    private ThreadDSDataInput       m_TdsDataInput;
    private ThreadDSDataOutput      m_TdsDataOutput;

    /** 
    * Flag that remembers whether a closing of the session has been handled. 
    * This is set to TRUE when we detect a closing in the session, so that 
    * a later closing notice is not passed on again.
    */
    private Boolean                m_detectClosing = false;

    /** Hold our vKVM socket */
    Socket                          m_socketVideo = null;

    /** Remember our parent so we can clean up */
    vkvmCommandControl              m_cmdCtrl;

    /** Our last error message */
    private String                  m_strLastErrorMsg = "";

    /** 
    * Class constructors 
    */
    public vkvmCommunications()
    {
    }

    public vkvmCommunications(vkvmInfo vInfo, vkvmCommandControl cmdCtrl)
    {
        m_vkvmInfo = vInfo;
        m_cmdCtrl = cmdCtrl;
        // Allocate a slot for our DS
        m_dsqAvailable = m_cmdCtrl.getAvailableQueue();

        m_isRunning = false;

        // Must be called before start(); setting it on a running thread throws
        // IllegalThreadStateException.
        setDaemon(true); // so that program exits if all other threads are daemons
    }

    /**
     * Primary method for handling traffic in the data input and data output classes.
     * Let's go.
     */
    public void run()
    {
        if (!m_isRunning)
        {
            // Create our inbound thread
            m_TdsDataInput = new ThreadDSDataInput(m_cmdCtrl.getInputQueue(),  m_dsPktIO, m_cmdCtrl, this);

            // Create our outbound thread
            m_TdsDataOutput = new ThreadDSDataOutput(m_cmdCtrl.getOutputQueue(), m_dsPktIO, m_cmdCtrl, this);

            // all is good so let's go.
            m_cmdCtrl.cmdExchangeCapabilities();
            vkvmStatusMsgs.sendMsg(res.getString("IDS_Ready"));
  
            // Loop until the IO queue stops or the command control dies
            while (m_cmdCtrl.isRunIOQueueSet() && m_cmdCtrl.isAlive())
            {
                try
                {
                    sleep(100);
                }
                catch (InterruptedException e)
                {
                } 
            }
         
            // Set the closing flag before closing the socket so the closing notice our own close
            // causes is not passed on to the command control.
            try{
            synchronized( m_detectClosing ) {
                m_detectClosing = true;
            }
            if( m_socketVideo != null )
                m_socketVideo.close();
            }catch( java.io.IOException e ){};

            m_isRunning = false;
        }
    }

    public boolean dvcConnect() throws SecurityException
    {
        boolean connected = true;
        
        try
        {
            Object[] params1 = {new String(m_vkvmInfo.getIpAddress()),
                            new Integer(m_vkvmInfo.getPort()),
                            };
    
            vkvmStatusMsgs.sendMsg(
                MessageFormat.format(res.getString("IDS_Connecting_to_0_1_"),
                                    params1));
                                
            m_socketVideo = new Socket(InetAddress.getByName(m_vkvmInfo.getIpAddress()), m_vkvmInfo.getPort());
            // Turns off Nagle's algorithm so small key and mouse packets go out at once.
            m_socketVideo.setTcpNoDelay(true);
            // 32768 * 4 = 131072 bytes.
            m_socketVideo.setReceiveBufferSize(INPUT_BUFFER_SIZE * 4);

            // Get the output stream
            BufferedOutputStream boStream = new BufferedOutputStream(
                                                m_socketVideo.getOutputStream());

            // Get the input stream
            BufferedInputStream bInStream = new BufferedInputStream(
                                                m_socketVideo.getInputStream());

            m_dosvKVM = new DataOutputStreamEndian(boStream);
            m_disvKVM = new DataInputStreamEndian(bInStream, m_socketVideo);

            NetworkInterface nif = NetworkInterface.getByInetAddress( m_socketVideo.getLocalAddress() );
            Trace.logInfo( TRACE_CONTEXT, " socket display name: " + nif.getDisplayName() );

            // Check to see if we're on a PPP interface
            if (nif.getDisplayName().indexOf("PPP") != -1 || nif.getDisplayName().indexOf("ppp") != -1)
                    m_bIsPPP = true;
        }
        catch(IOException e)
        {
            Trace.logInfo( TRACE_CONTEXT, "IO Exception on connect: " + e.getMessage() );
            vkvmStatusMsgs.sendMsg(
                                res.getString("IDS_Connection_refused_at"));
            closeSocket();
            connected = false;
            return false;
        }

        // If we're not reference dvc, then authenticate
        if (!m_vkvmInfo.isReferenceDvc())
        {
            int authResult;
            try
            {
                authResult = sendDvcAuth();
            }
            catch(Exception e) 
            {
                Trace.logInfo( TRACE_CONTEXT, "IO Exception on authentication: " + e.getMessage() );
                vkvmStatusMsgs.sendMsg(res.getString("IDS_Authentication_Failed"));
                closeSocket();
                connected = false;
                return false;
            }

            // Any code other than RAC_ADVC_AUTH_OK fails the connection, including unknown ones;
            // only RAC_ADVC_AUTH_TOO_MANY gets its own message.
            if (authResult != RAC_ADVC_AUTH_OK)
            {
                connected = false;
                if (authResult == RAC_ADVC_AUTH_TOO_MANY)
                    vkvmStatusMsgs.sendMsg(res.getString("IDS_Too_Many_Users"));
                else
                {
                    vkvmStatusMsgs.sendMsg(
                                res.getString("IDS_Authentication_Failed"));
                }
                closeSocket();
                return false;
            }
        }

        try
        {
            // Tell the dvc to start the video
            connectVideoDVC(m_bIsPPP);

            // Create the input and output channels
            m_dsPktIO = new DSPacketIO(
                            m_disvKVM, 
                            m_dosvKVM,
                            m_dsqAvailable);
        }
        catch(IOException e)
        {
            Trace.logInfo( TRACE_CONTEXT, "IO Exception on connect: " + e.getMessage() );
            vkvmStatusMsgs.sendMsg(res.getString("IDS_Connection_failed"));
            closeSocket();
            connected = false;
            return false;
        }

        Trace.logInfo( TRACE_CONTEXT, "Connected via socket: " + m_socketVideo );

        // Start only after m_dsPktIO is assigned: run() hands it to both IO threads, and no thread
        // starts if connecting or authenticating fails.
        start();
        m_cmdCtrl.startHeartBeat();

        return connected;
    }

    /**
    * Closes the socket of a connection that did not come about.
    */
    private void closeSocket()
    {
        // Close errors are ignored; the socket is null when its constructor threw.
        try
        {
            if (m_socketVideo != null)
                m_socketVideo.close();
        }
        catch (IOException e)
        {
        }
    }

    /**
    * Authenticate the ADVC session.
    **/
    public int sendDvcAuth() throws IOException
    {
        int ret = RAC_ADVC_AUTH_FAILED;

        try
        {
            // Generate MD5 from the passed in Session ID
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The ID is hashed twice with MD5, a digest of the digest, and only the final 16 bytes
            // are sent. getBytes() uses the platform default charset, so the far end must hash the
            // same bytes.
            md.update(m_vkvmInfo.getvKVMSessionId().getBytes());
            byte[] authmdmsg;
            authmdmsg = md.digest();

            // MD5 of the first digest
            md = MessageDigest.getInstance("MD5");
            md.update(authmdmsg);
            authmdmsg = md.digest();

            // Send the authentication message to the server
            m_dosvKVM.writeInt(12 + m_vkvmInfo.getvKVMSessionId().length());
            m_dosvKVM.writeInt(RAC_DVC_AUTH_MSG);
            m_dosvKVM.writeInt(m_vkvmInfo.getSessionNumber());
            m_dosvKVM.write(authmdmsg, 0, authmdmsg.length );

            m_dosvKVM.flush();
        }
        catch(NoSuchAlgorithmException e)
        {
            // MD5 not found
            throw new IOException("MD5 Algorithm not found");
        }

        // The reply is three ints. Size and command are read only to keep the stream aligned; the
        // third is the result code.
        try
        {
            // Read and discard the size
            m_disvKVM.readInt();

            // Read and discard the command
            m_disvKVM.readInt();

            // Receive the authentication result
            ret = m_disvKVM.readInt();
        }
        catch(IOException e)
        { 
            throw e; 
        }

        Trace.logInfo( TRACE_CONTEXT, "sendDvcAuth auth ret code: " + ret );

        return ret;
    }

    public void connectVideoDVC(boolean ud) throws IOException
    {
        Trace.logInfo( TRACE_CONTEXT, "connectVideoDVC DIALUP : " + ud );
        // Three four-byte ints, 12 bytes in all: size, dial-up flag (1 or 0), and a zero.
        m_dosvKVM.writeInt(12); // Send out packet size
        m_dosvKVM.writeInt(ud ? 1 : 0);  // tell the application to use dial-up-specific settings
        m_dosvKVM.writeInt(0);
        m_dosvKVM.flush();
        
    }
    
    public void applianceSessionClosing()
    {
        synchronized( m_detectClosing ) {
            Trace.logInfo( TRACE_CONTEXT, "applianceSessionClosing : " + m_detectClosing.toString() );
            // Passes the closing on only once; later notices, including those after run() has
            // ended, are logged and dropped.
            if( !m_detectClosing.booleanValue() ) {
                m_cmdCtrl.applianceSessionClosing();
                m_detectClosing = true;
            }
        }
    }
    
    public void applianceSessionIoError()
    {
        Trace.logInfo( TRACE_CONTEXT, "applianceSessionClosing : " + m_detectClosing.toString() );
        // Not guarded by the closing flag; every IO error reaches decodeError.
        m_cmdCtrl.decodeError();
    }
    
    public String getLastErrorMsg()
    {
        return m_strLastErrorMsg;
    }
}

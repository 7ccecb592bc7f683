package rmc.gui.advc.protocol;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;

import rmc.gui.advc.io.DataInputStreamEndian;
import rmc.gui.advc.io.DataOutputStreamEndian;
import rmc.gui.advc.utils.Trace;

/**
 * This class abstracts the raw packet communications between the ADVC client and
 * the server.  It does the reading and writing of the raw packets so that
 * higher level components need not deal with packets in dealing with data
 * that's exchanged with the server.  Given the data input and output streams,
 * and a queue of raw packets (buffers) the objects can handle the packets
 * purely in a byte[] context which are used by the keyboard, mouse and video
 * objects for reading and writing to the DSQueue objects.
 * 
 * 
 */
public class DSPacketIO {
	private static final String TRACE_CONTEXT = "DSPacketIO";

    private static int m_lastDataLength = 0;
	// DataInputStreamEndian is used for reading
	private DataInputStreamEndian m_dis;
	/** DataOutputStreamEndian is used for writing */
	private DataOutputStreamEndian m_dos;
	/** Queue of available raw DSData buffers */
	private DSQueue m_queueAvailable;
	/** True, so long as I/O should still be running. */
	private boolean m_bRunPacketIO;
	/** Used to synchronize access to the m_bRunPacketIO state variable */
	private Object m_syncPacketIO = new Object();

	/**
	 * Constructor
	 * 
	 * @param p_dis
	 *            DataInputStreamEndian as stream to read from
	 * @param p_dos
	 *            DataOutputStreamEndian as stream to write to
	 * @param p_qAvailable
	 *            DSQueue as queue of allocated (recycled) DSData objects
	 */
	public DSPacketIO(DataInputStreamEndian p_dis,
			DataOutputStreamEndian p_dos, DSQueue p_qAvailable)
			throws IOException {
		m_dis = p_dis;
		m_dos = p_dos;
		m_queueAvailable = p_qAvailable;
		m_bRunPacketIO = true;
	}

    /**
     * Takes a buffer from the pool. On success the caller owns it; on any exception, or when I/O
     * is stopped, it goes back to the pool here.
     */
    protected DSData readDSData(
    ) throws
        IOException, Exception,
        SocketException
    {
         DSData dsData = m_queueAvailable.getData();
         
 
         int nRead = 0;
         byte []baData = dsData.getData();
         int nPacketLen = 0;
        // The run flag is checked once before reading, so a stop requested while blocked in read()
        // is only seen on the next call.
        if( isRunPacketIOSet() )
        {
                try {

               // read header
                nRead = 0;
             // read() may return fewer bytes than asked, so it loops until all 8 header bytes are
             // in. A negative count means end of stream.
             while ( nRead < DSPacket.PKT_HDR_LEN ) { 
    			int n = m_dis.read( baData, nRead, DSPacket.PKT_HDR_LEN - nRead ) ;
    			if (n < 0) {
    				Trace.logInfo( TRACE_CONTEXT, "readDSData read error:" + n );
    				throw new EOFException( "end of stream" );
    			}
    			nRead += n;
              }

            // read payload
            nPacketLen = dsData.getPacketLength();
            // The length field includes the header. A total below 8 gives a negative count and no
            // payload is read. A total beyond the buffer makes read() throw
            // IndexOutOfBoundsException, which is caught below.
            int nDataLength = nPacketLen - DSPacket.PKT_HDR_LEN;
            if (m_lastDataLength != nDataLength)
                m_lastDataLength = nDataLength;

          nRead = 0;
            while( nRead < nDataLength ) 
            {
                int n = m_dis.read( baData, DSPacket.PKT_HDR_LEN + nRead, nDataLength - nRead );
                if (n < 0) {
                	Trace.logInfo( TRACE_CONTEXT, "(readDSData) read error:" + n );
                	throw new EOFException( "end of stream" );
                }
                nRead += n;
            }
            
            return dsData;
        }
        // on an error the buffer goes back to the pool
        catch ( SocketException se )
            { errorMsg( "(DSData readDSData)IOException: ", se, baData, nPacketLen ); m_queueAvailable.put( dsData ); throw se;}
        catch ( IOException ioe )
            { errorMsg( "(DSData readDSData)IOException: ", ioe, baData, nPacketLen ); m_queueAvailable.put( dsData ); throw ioe;}
        catch ( IndexOutOfBoundsException oobe )
            { errorMsg( "(DSData readDSData)IndexOutOfBoundsException: ", oobe, baData, nPacketLen ); m_queueAvailable.put( dsData ); throw oobe;}
        catch ( Exception e )
            { errorMsg( "(DSData readDSData)Exception: ", e, baData, nPacketLen ); m_queueAvailable.put( dsData ); throw e;}
    }
 
        // Packet I/O is stopped, so the unused buffer returns to the pool and null tells the
        // caller to stop.
        m_queueAvailable.put( dsData );
        return null; // packet I/O has been stopped
    }

	protected void writeDSData(DSData p_dsData) throws IOException, SocketException {
			// Sends exactly the used length, then flushes so the packet is not held in the
			// stream's buffer.
			m_dos.write( p_dsData.getData(), 0, p_dsData.getUsedLength() );
			m_dos.flush();
			// The buffer is recycled here, so the caller must not touch it after this call. If
			// write or flush throws, this line is skipped and the buffer stays with the caller.
			m_queueAvailable.put( p_dsData );
	}
	
	protected void setRunPacketIO( boolean p_bState )
	{
		// The lock makes a stop set on one thread visible to the reader thread.
		synchronized( m_syncPacketIO )
		{
			m_bRunPacketIO = p_bState;
		}
	}
	
	public boolean isRunPacketIOSet( )
	{
		boolean bState = false;
		
		synchronized( m_syncPacketIO ) 
		{
			bState = m_bRunPacketIO; 
		}
		
		return bState;
	}
	
	private void errorMsg( String heading, Exception e , byte [] baData, int nPacketLength)
	{
		// Header bytes are logged as signed decimals, so 0xFF shows as -1.
		Trace.logError( TRACE_CONTEXT, heading + e.getMessage() + 
				" Packet data: " + baData[0] + " " + baData[1] + " " + baData[2] + " " + baData[3] + " " +
				baData[4] + " " + baData[5] + " " + baData[6] + " " + baData[7] +
				" Packet length: " + nPacketLength + " Socket Port: " + m_dis.getSocket().getPort(), e);		
	}

}

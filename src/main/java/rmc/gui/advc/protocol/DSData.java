package rmc.gui.advc.protocol;

import java.io.IOException;

/**File specifies the Class Data object that is exchanged between threads.
 * Resource enscapsulates the basic byte[] for reading/writting to the
 * DataInputOutputStreams
 *
 */
public class DSData {
	/**
	 * Every buffer holds 1458 bytes, so the 8-byte header plus the payload must fit in that.
	 */
	private static final int MAX_DATA_SIZE = 1458;
	//length of data
	byte[] m_baData = new byte[MAX_DATA_SIZE];
    
    // Some video packet types require a byte[] before
    // they get passed to the GUI.  This provides a buffer
    // to avoid creating byte[]'s for each data packet.
    byte[] m_baPayload = new byte[MAX_DATA_SIZE];
	//amount of m_baData used
	int m_nUsedLength = 0;
	/**setUsedLength() sets the amount of the internal m_baData byte[] in use
	 *@param p_nNewLength as new used size in bytes
	 */
	public void setUsedLength( int p_nNewLength ) throws IOException
	{
		// Checks against the live array length rather than the constant, because setData() can
		// swap in an array of another size.
		if( p_nNewLength <= m_baData.length )
			m_nUsedLength = p_nNewLength;
		else
			throw new IOException("Used length > length of buffer");
	}
	/**getUsedLength() returns the used internal m_baData byte[] size
	 *@return int as new used size in bytes
	 */
	public int getUsedLength()
	{
		return m_nUsedLength;
	}
	/**getData() returns the internal byte[] (m_baData)
	 *@return byte[] of used data
	 */
	public byte[] getData()
	{
		return m_baData;
	}
    
    public byte[] getPayload() {
        // The copy reuses m_baData's partner buffer, so the next call overwrites the returned
        // array. Only the first getPacketLength() - 24 bytes are meaningful. A length below 24
        // makes arraycopy throw.
        int nTotalLength = getPacketLength();
        // the payload starts after the first 24 bytes of the packet
        System.arraycopy(m_baData, 24, m_baPayload, 0, nTotalLength - 24);
        
        return m_baPayload;
    }
	/**setData() replaces the internal m_baData byte[] with the passed in byte[]
	 *@param p_baData byte[] of new byte[] to set as the m_baData.
	 */
	public void setData( byte[] p_baData )
	{
		m_baData = p_baData;
	}
	
	public int getPacketLength() 
	{
		// Big-endian 32-bit total length from bytes 0-3; bytes 00 00 05 B4 give 1460.
		return ( ( ( int ) ( ( short ) ( ( m_baData[ 0 ] << 8 & 0xFF00 ) | ( m_baData [ 1 ] & 0xFF ) ) ) << 16 ) & 0xFFFF0000) | 
			   ( ( int ) ( ( short ) ( ( m_baData[ 2 ] << 8 & 0xFF00 ) | ( m_baData [ 3 ] & 0xFF ) ) ) & 0xFFFF);
	}
	
	/**
	 * Clears the header content
	 */
	public void clearHeaderAndCommand()
	{
		// Zeroes only the 8 header bytes; the payload is left as it was.
		for (int i = 0; i < DSPacket.PKT_HDR_LEN; i++)
			m_baData[i] = 0;
	}

}

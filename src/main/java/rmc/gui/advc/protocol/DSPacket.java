package rmc.gui.advc.protocol;

import java.io.IOException;

/**File holds information about an MB Packet, which holds the Command and Data
 */
public class DSPacket {
    /**
     * Header layout: bytes 0-3 hold the big-endian total length including these 8 bytes, and the
     * low 6 bits of byte 7 hold the type.
     */
    public static final int PKT_HDR_LEN = 8;
	/** header  and payload (command/data) */
	protected DSData m_dsData = null;	//byte[] of data
	/** DSPacket constructor, initializes data as new DSData
	 */
	public DSPacket( )
	{
		m_dsData = new DSData( );
	}
	
	/** DSPacket constructor, identical to setData( DSData...)
	*@param p_DSData as DSData to set
	*/
	public DSPacket( DSData p_DSData, short sType, int nDataLen )
	{
		// Writes type and length into the supplied buffer's header but leaves its used length
		// alone; subclasses set that afterwards.
		m_dsData = p_DSData;
        setPacketType(sType);
        setPacketLength(nDataLen);		
	}
	/**getData() returns the DSData using with this packet
	 *@return DSData as current byte[]
	 */
	public DSData getData()
	{
		return m_dsData;
	}	
	/**setData() replaces the internal m_dsData DSData with the passed in DSData
	 *@param p_DSData DSData of new DSData to set as the m_dsData.
	 */
	public void setData( DSData p_DSData )
	{
		m_dsData = p_DSData;
	}
    
    public void setDataAndType(DSData dsData, short sType, int nPayloadLen) throws IOException
    {
        setData(dsData);
        setPacketType(sType);
        // The length counts the header, so an 8-byte payload gives 16. The used length must match
        // it, because writeDSData sends exactly that many bytes.
        setPacketLength((short) (PKT_HDR_LEN + nPayloadLen));
        getData().setUsedLength(PKT_HDR_LEN + nPayloadLen);
    }
    
	
	// This method will tranfer the underlying DSData from one packet to 
	// another.  This should only be used when you are sure you don't want
	// want the original data anymore.
	public void transferDataObject(DSPacket otherPacket) {
		// Afterwards otherPacket holds null, and any accessor on it throws NullPointerException
		// until setData() is called.
		m_dsData = otherPacket.m_dsData;
		otherPacket.m_dsData = null;
	}
	
	/**getPacketType() returns the packet type from within the DSData byte[]
	 *@return short as the type
	 */
	public short getPacketType()
	{
		// Only types 0-63 fit; the top two bits of byte 7 are ignored on read and cleared on
		// write.
		return ( short ) ( m_dsData.getData()[ 7 ] & 0x3f );
	}
	/**setPacketType() sets the packet type within the DSData byte[]
	 *@param p_sType as short type to set
	 */	
	public void setPacketType( short p_sType )
	{
		m_dsData.getData()[ 7 ] = ( byte ) ( p_sType & 0x3f ); 
	}
	
	/**getPacketLength() returns the four byte int from within the DSData byte[] 
	*/
	public int getPacketLength()
	{
		return m_dsData.getPacketLength();
	}
	/**setPacketLength() sets the four byte int witin the DSData byte[]
	*@param p_nLength as int total length to set
	*/	
	public void setPacketLength( int p_nLength )
	{
		byte[] ba = m_dsData.getData();
		// Split into two 16-bit halves written big-endian: 20 becomes 00 00 00 14.
		short nHighWord = ( short ) ( p_nLength >> 16 );
		short nLowWord =  ( short ) p_nLength;
		
		ba[ 0 ] = ( byte ) ( nHighWord >> 8 & 0xFF );
		ba[ 1 ] = ( byte ) ( nHighWord & 0xFF );
		ba[ 2 ] = ( byte ) ( nLowWord >> 8 & 0xFF );
		ba[ 3 ] = ( byte ) ( nLowWord & 0xFF );
    }
    
    public int getHeaderLength()
    {
        return PKT_HDR_LEN;
    }	
} // class

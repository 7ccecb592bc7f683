/*
 * Wraps a buffer to read a disconnect reason from byte 8.
 */
package rmc.gui.advc.protocol;

import java.io.IOException;

public class DSPacketUserDisconnect extends DSPacket
{

	static final short RESPONSE_USERDISCONNECT_PENDING = (short) 0x8301;
    
	public DSPacketUserDisconnect( ) {
		super( );
	}

	/**
	 * Overwrites the header with type 0 and length 16.
	 */
	public DSPacketUserDisconnect( DSData p_dsData )
		throws IOException
	{
		super( p_dsData, (byte)0, DSPacket.PKT_HDR_LEN + 8);
        getData().setUsedLength(getPacketLength());
	}
	
	public int getDisconnectReason() throws IOException
	{
		// The byte is sign-extended, so 0xFF returns -1.
		return (m_dsData.getData()[ 8 ]);
	}

}

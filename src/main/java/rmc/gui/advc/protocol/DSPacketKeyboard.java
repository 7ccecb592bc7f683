/*
 * Builds keyboard command packets inside a pooled DSData buffer: an action packet with an 8-byte
 * payload, and header-only keyboard state and focus-lost packets. Callers first bind a buffer
 * through the DSData constructor or setKeyboardData, which writes type 50 and a total length of
 * 16. They then fill the payload with setKeyboardCommand.
 */
package rmc.gui.advc.protocol;

import java.io.IOException;

import rmc.gui.advc.utils.Resource;
import rmc.gui.advc.utils.Trace;

/** This class represent the packets for keyboard commands.  There are different
 * packets for keyboard command types, such as keys pressed, keys released, and
 * LED state.
 *
 */
public class DSPacketKeyboard extends DSPacket
{
	private static final String TRACE_CONTEXT = "DSPacketKeyboard";

	public static final int PAYLOAD_LENGTH = 8;

	private static final short CMD_KEYBOARD_ACTION	= 50;
	private static final short CMD_KEYBOARD_STATE   = 9;
	private static final short CMD_FOCUS_LOST		= 40;

	private static final byte KEYPRESSED	= 10;
	private static final byte KEYRELEASED	= 11;
		
	/** default constructor
	*/
	public DSPacketKeyboard( )
	{
		super( );
	}
	
	public DSPacketKeyboard( DSData p_ds ) throws IOException
	{
		super( p_ds, CMD_KEYBOARD_ACTION,  DSPacket.PKT_HDR_LEN + PAYLOAD_LENGTH );
        getData().setUsedLength(getPacketLength());
	}
	
	/**
	 * Sets the packet as a keyboard data packet.
	 * @param p_ds DSData
	 * @exception IOException 
	 */
    public void setKeyboardData( DSData p_ds ) throws IOException
    {
        setDataAndType(p_ds, CMD_KEYBOARD_ACTION, PAYLOAD_LENGTH);
    }
	public void setKeyboardState(DSData p_ds) throws IOException
	{
		setDataAndType(p_ds, CMD_KEYBOARD_STATE, 0);
	}
	
	/**
	 * Writes only the payload and relies on the header being set already. Bytes 8-10 are cleared,
	 * and byte 11 holds 10 for pressed or 11 for released. Bytes 12-15 hold the key code
	 * big-endian, so code 0x41 gives 00 00 00 41.
	 */
	public boolean setKeyboardCommand( boolean p_bDown, int virtKeyCode, int modifiers )
	{
		boolean bResult = false;
		byte[] baData = m_dsData.getData();
		if( baData != null )
		{	baData[ 10 ] = ( byte ) 0;
			baData[ 9 ] = ( byte ) 0;
			baData[ 8 ] = ( byte ) 0;
			if( p_bDown )
			{
				baData[ 11 ] = KEYPRESSED;
			}
			else
			{	baData[ 11 ] = KEYRELEASED;
			}
 			
			short nShortVirtCode = ( short ) virtKeyCode;
 			short nShortVirtCodeHigh = ( short ) ( virtKeyCode >> 16 );
 			
 			baData[ 12 ] = ( byte ) ( nShortVirtCodeHigh >> 8 & 0xFF );
 			baData[ 13 ] = ( byte ) nShortVirtCodeHigh;
 			baData[ 14 ] = ( byte ) ( nShortVirtCode >> 8 & 0xFF );
 			baData[ 15 ] = ( byte ) nShortVirtCode;
 			
 			bResult = true;
		}
		
		// The header plus 12 bytes, 20 in all starting at offset 0, are handed to the trace log.
		Trace.logInfo( TRACE_CONTEXT, "setKeyboardCommand: " + 
				Resource.toString(baData, 0, DSPacket.PKT_HDR_LEN + 12) );
		return bResult;
	}

	public void setFocusLost(DSData p_ds) throws IOException {
		setDataAndType(p_ds, CMD_FOCUS_LOST, 0);
	}
	
} // class

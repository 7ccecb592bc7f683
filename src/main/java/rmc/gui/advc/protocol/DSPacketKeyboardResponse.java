package rmc.gui.advc.protocol;

import java.io.IOException;

/** This class represent the packets for keyboard responses from the server.  For
 *  keyboard, it supports only the LED status packet
 *
 */
public class DSPacketKeyboardResponse extends DSPacket
{
	/* Response codes from server */
	public static final short RESPONSE_KEYBOARD_LEDSTATUS = 9;
	
	/**
	 * default constructor
	 */
	public DSPacketKeyboardResponse( )
	{
		super( );
	}

	/**
	 * Writes type 0 and length 16 into the supplied buffer's header, replacing what it held.
	 */
	public DSPacketKeyboardResponse( DSData p_dsData ) throws IOException
	{
		super( p_dsData, (short) 0, DSPacket.PKT_HDR_LEN + 8) ;
        getData().setUsedLength(getPacketLength());
	}
	
	/**
	 * isLEDStatusScrollLock() is test for LED status for scroll lock.
	 * This method assumes the underlying data was filled and verified prior to this call
	 * @return boolean value indicating if scoll lock led is on
	 */
	public boolean isLEDStatusScrollLock() throws IOException
	{
		// Byte 11 holds the LED bits: 0x01 scroll, 0x02 num, 0x04 caps, 0x08 kana. A value of 0x06
		// means num and caps are on.
		return ( m_dsData.getData()[ 11 ] & 0x01 ) != 0;
	}
	/**
	 * isLEDStatusNumLock() is test for LED status for num lock.
	 * This method assumes the underlying data was filled and verified prior to this call
	 * @return boolean value indicating if numlock led is on
	 */
	public boolean isLEDStatusNumLock() throws IOException
	{
		return ( m_dsData.getData()[ 11 ] & 0x02 ) != 0;
	}
	
	/**
	 * isLEDStatusCapsLock() is test for LED status for caps lock.
	 * This method assumes the underlying data was filled and verified prior to this call
	 * @return boolean value indicating if capslock led is on
	 */ 
	public boolean isLEDStatusCapsLock() throws IOException
	{
		return ( m_dsData.getData()[ 11 ] & 0x04 ) != 0;
	}

	/**
	 * isLEDStatusKanaLock() is test for LED status for kana lock.
	 * This method assumes the underlying data was filled and verified prior to this call
	 * @return boolean value indicating if kanalock led is on
	 */ 
	public boolean isLEDStatusKanaLock() throws IOException
	{
		return ( m_dsData.getData()[ 11 ] & 0x08 ) != 0;
	}

}

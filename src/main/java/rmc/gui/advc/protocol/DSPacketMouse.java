/*
 * Fills a DSData buffer with mouse action packets, all of type 14, that differ in the subtype at
 * byte 11 and in payload size: 12 bytes for moves, wheel and frame entry, 8 for buttons and
 * acceleration, and 4 for frame exit. Each setter first calls setDataAndType to bind the buffer
 * and write length and type. It then clears bytes 4-6 and 8-10 and writes its fields big-endian
 * after the header. One object can be reused for any subtype, since every setter rewrites the
 * header.
 */
package rmc.gui.advc.protocol;

import java.io.IOException;

/** This class represent the packets for mouse commands.  
 * 
 */
public class DSPacketMouse extends DSPacket
{
    // Properties...
	private static final byte CMD_MOUSE_ACTION = 14;

	private static final byte SUBTYPE_MOVED				= 0;
	private static final byte SUBTYPE_BUTTON_PRESSED	= 1;
	private static final byte SUBTYPE_BUTTON_RELEASED	= 2;
	private static final byte SUBTYPE_ENTERED_FRAME		= 3;
	private static final byte SUBTYPE_EXITED_FRAME		= 4;
	private static final byte SUBTYPE_MOUSE_WHEEL		= 7;
    private static final byte SUBTYPE_MOUSE_ACC         = 8;

	/**
	 * Button bits are ORed into byte 15 of a button packet; left and right together give 0x14.
	 */
	private static final byte MOUSE_LEFT_DOWN = 0x10;
	private static final byte MOUSE_MIDDLE_DOWN = 0x08;
	private static final byte MOUSE_RIGHT_DOWN = 0x04;

    /**
     * setCmdMouseAcc sends these modes as the low byte at offset 15.
     */
    public static final byte MOUSE_ACC_WINDOWS      = 0x1;
    public static final byte MOUSE_ACC_LINUX        = 0x8;
    public static final byte MOUSE_ACC_NETWARE      = 0x9;
    
    // Constructors...
    
	/**
	 * default constructor, sets type
	 */
	public DSPacketMouse( )
	{
		super( );
		setPacketType( CMD_MOUSE_ACTION );		
	}
	/**
	 * Rewrites the header of the given buffer to type 14 and total length 20, and marks all 20
	 * bytes used.
	 */
	public DSPacketMouse( DSData dsData ) throws IOException
	{
		super( dsData, CMD_MOUSE_ACTION, DSPacket.PKT_HDR_LEN + 12 );
        getData().setUsedLength(getPacketLength());
	}
	
	public void setCmdMoved( DSData p_ds, int x, int y ) throws IOException
	{
        setDataAndType(p_ds, CMD_MOUSE_ACTION, 12);
		byte[] baData = m_dsData.getData();
		
		// Clears bytes 4-6 and 8-10, leaving the type at byte 7 and the subtype at byte 11 to be
		// set separately.
		for( int i = 4; i < 7; i++ )
			baData[ i ] = baData[ i + 4] = 0;
		baData[ 11 ] = SUBTYPE_MOVED;
		// Each coordinate is split into high and low 16-bit words and stored big-endian, X at
		// 12-15 and Y at 16-19; x = 300 gives 00 00 01 2C.
		short nXHighWord = ( short ) ( x >> 16 );
		short nXLowWord = ( short ) x;
		short nYHighWord = ( short ) ( y >> 16 );
		short nYLowWord = ( short ) y;
		
		baData[ 12 ] = ( byte ) ( nXHighWord >> 8 & 0xFF );
		baData[ 13 ] = ( byte ) ( nXHighWord & 0xFF );
		baData[ 14 ] = ( byte ) ( nXLowWord >> 8 & 0xFF );
		baData[ 15 ] = ( byte ) ( nXLowWord & 0xFF );
		baData[ 16 ] = ( byte ) ( nYHighWord >> 8 & 0xFF );
		baData[ 17 ] = ( byte ) ( nYHighWord & 0xFF );
		baData[ 18 ] = ( byte ) ( nYLowWord >> 8 & 0xFF );
		baData[ 19 ] = ( byte ) ( nYLowWord & 0xFF );
	}

	/**
	 * Only the rotation is written, at bytes 12-15, so a rotation of -1 becomes FF FF FF FF.
	 */
	public void setCmdMoved( DSData p_ds, int x, int y, int wheelRotation ) throws IOException
	{
        setDataAndType(p_ds, CMD_MOUSE_ACTION, 12);
		byte[] baData = m_dsData.getData();
		
		for( int i = 4; i < 7; i++ )
			baData[ i ] = baData[ i + 4] = 0;
		baData[ 11 ] = SUBTYPE_MOUSE_WHEEL;
		short nWheelHighWord = ( short ) ( wheelRotation >> 16 );
		short nWheelLowWord = ( short ) wheelRotation;
		baData[ 12 ] = ( byte ) ( nWheelHighWord >> 8 & 0xFF );
		baData[ 13 ] = ( byte ) ( nWheelHighWord & 0xFF );
		baData[ 14 ] = ( byte ) ( nWheelLowWord >> 8 & 0xFF );
		baData[ 15 ] = ( byte ) ( nWheelLowWord & 0xFF );
	}
	
	public void setCmdButtonPressed( DSData p_ds, boolean left, boolean middle, boolean right, short wheel ) throws IOException
	{
		setCmdButton( p_ds, true, SUBTYPE_BUTTON_PRESSED, left, middle, right, wheel );
	}

	public void setCmdButtonReleased( DSData p_ds, boolean left, boolean middle, boolean right, short wheel ) throws IOException
	{
		setCmdButton( p_ds, false, SUBTYPE_BUTTON_RELEASED, left, middle, right, wheel );
	}

	public void setCmdEnteredFrame( DSData p_ds, int x, int y ) throws IOException
	{
        setDataAndType(p_ds, CMD_MOUSE_ACTION, 12);
		byte[] baData = m_dsData.getData();
		
		for( int i = 4; i < 7; i++ )
			baData[ i ] = baData[ i + 4] = 0;
		baData[ 11 ] = SUBTYPE_ENTERED_FRAME;		
		short nXHighWord = ( short ) ( x >> 16 );
		short nXLowWord = ( short ) x;
		short nYHighWord = ( short ) ( y >> 16 );
		short nYLowWord = ( short ) y;
		
		baData[ 12 ] = ( byte ) ( nXHighWord >> 8 & 0xFF );
		baData[ 13 ] = ( byte ) ( nXHighWord & 0xFF );
		baData[ 14 ] = ( byte ) ( nXLowWord >> 8 & 0xFF );
		baData[ 15 ] = ( byte ) ( nXLowWord & 0xFF );
		baData[ 16 ] = ( byte ) ( nYHighWord >> 8 & 0xFF );
		baData[ 17 ] = ( byte ) ( nYHighWord & 0xFF );
		baData[ 18 ] = ( byte ) ( nYLowWord >> 8 & 0xFF );
		baData[ 19 ] = ( byte ) ( nYLowWord & 0xFF );
	}
	
	/**
	 * Frame exit carries no coordinates, so the payload is 4 bytes and the total length is 12.
	 */
	public void setCmdExitedFrame( DSData p_ds ) throws IOException
	{
        setDataAndType(p_ds, CMD_MOUSE_ACTION, 4);
		byte[] baData = m_dsData.getData();
		
		for( int i = 4; i < 7; i++ )
			baData[ i ] = baData[ i + 4] = 0;
		baData[ 11 ] = SUBTYPE_EXITED_FRAME;		
	}
    
    /**
     * The mode's low byte lands at byte 15 with bytes 12-14 zeroed, so a mode of 0x109 would be
     * sent as 0x09.
     */
    public void setCmdMouseAcc(DSData p_ds, int nAccMode) throws IOException
    {
        setDataAndType(p_ds, CMD_MOUSE_ACTION, 8);
        
        byte[] baData = m_dsData.getData();
        
        for (int i = 4; i < 7; i++)
            baData[ i ] = baData[i + 4] = 0;
        
        baData[ 10 ] = 0;
        baData[ 9 ] = 0;
        baData[ 8 ] = 0;    
        
        baData[11] = SUBTYPE_MOUSE_ACC;
        
        baData[14] = 0;
        baData[13] = 0;
        baData[12] = 0;
        baData[15] = (byte)nAccMode;
    }

	/**
	 * Shared by the pressed and released setters, which pass different subtypes. This loop also
	 * clears bytes 12-14, so byte 15 alone carries the button mask.
	 */
	private void setCmdButton( DSData p_ds, boolean bDown, byte subType, boolean left, boolean middle, boolean right, short wheel  ) throws IOException
	{
        setDataAndType(p_ds, CMD_MOUSE_ACTION, 8);
		byte[] baData = m_dsData.getData();
		
		for( int i = 4; i < 7; i++ )
			baData[ i ] = baData[ i + 4] = baData[ i + 8 ] = 0;
		baData[ 11 ] = subType;		
		baData[ 15 ] = ( byte ) ( ( left ? MOUSE_LEFT_DOWN : 0 ) | ( middle ? MOUSE_MIDDLE_DOWN : 0 ) | ( right ? MOUSE_RIGHT_DOWN : 0 ) );
	}
	
} // class

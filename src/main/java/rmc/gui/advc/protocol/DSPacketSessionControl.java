/*
 * Builds session control packets in a DSData buffer: a header-only heartbeat, a bit-rate packet, a
 * capability request and an encryption key packet. Each calls setDataAndType to write type and
 * length, then fills the payload big-endian from byte 8. getDataAsInt reads a capability word back
 * from a bound buffer, and setDataAsInt is its inverse.
 */
package rmc.gui.advc.protocol;

import java.io.IOException;

/** This class represents the DSPacket for a session control packet
 *
 */
public class DSPacketSessionControl extends DSPacket {

    public static final short CMD_SESSCNTRL_HEARTBEAT = 12;
    public static final short CMD_SESSCNTRL_BITRATE = 10;
    public static final short CMD_EXCHANGE_CAPABILITIES = 0x21;
    public static final byte INITIALIZE_ENCRYPTION = 0x22;
    
    /**
     * Capability flags are single bits of one int and combine with OR; ALL_CAPABILITIES is the OR
     * of the four.
     */
    public static final int VIDEO_ENCRYPTION_RC4 = 0x01;
    public static final int VERSION_2_MESSAGES = 0x02;
    public static final int VIDEO_HANDSHAKE = 0x04;
    public static final int SHORT_VIDEO_PACKETS = 0x08;
    public static final int ALL_CAPABILITIES = 0x0F;
    public static final int MAX_RECEIVE_SIZE = 32768;
    
    /**
     * default constructor
     */
    public DSPacketSessionControl() {
        super();
    }

    /**
     * Writes type 0 and length 8 into the given buffer's header and marks 8 bytes used.
     */
    public DSPacketSessionControl(DSData ds) throws IOException {
        super(ds, (byte)0, 8);
        getData().setUsedLength(8);
    }

    public void setCmdHeartbeat(DSData p_dsSession) throws IOException 
    {
        setDataAndType(p_dsSession, CMD_SESSCNTRL_HEARTBEAT, 0);
    }
    
    public void setBitRate(DSData p_dsSession, int p_nBRate) 
        throws IOException 
    {
        // The rate goes to bytes 8-11, so 1000000 (0x000F4240) is sent as 00 0F 42 40.
        setDataAndType(p_dsSession, CMD_SESSCNTRL_BITRATE, 4);
        
        byte[] ba = p_dsSession.getData();
        short nHighWord = (short) (p_nBRate >> 16);
        short nLowWord = (short) p_nBRate;
        ba[8] = (byte) (nHighWord >> 8 & 0xFF);
        ba[9] = (byte) (nHighWord & 0xFF);
        ba[10] = (byte) (nLowWord >> 8 & 0xFF);
        ba[11] = (byte) (nLowWord & 0xFF);
    }
    
    public void getServerCapabilities(DSData p_dsSession, boolean useEncryption) 
        throws IOException 
    {
        setDataAndType(p_dsSession, CMD_EXCHANGE_CAPABILITIES, 8);
        int nCapabilities = 0;
        // Version 2 messages are always requested and RC4 only on request, giving 0x03 or 0x02.
        // Bytes 12-13 are zero, and 14-15 carry 32768 as 80 00.
        if (useEncryption) {
            nCapabilities |= VIDEO_ENCRYPTION_RC4;
        }
        nCapabilities |= VERSION_2_MESSAGES;
        
        byte[] ba = p_dsSession.getData();
        short nHighWord = (short) (nCapabilities >> 16);
        short nLowWord =(short) nCapabilities;
        ba[8] = (byte) (nHighWord >> 8 & 0xFF);
        ba[9] = (byte) (nHighWord & 0xFF);
        ba[10] = (byte) (nLowWord >> 8 & 0xFF);
        ba[11] = (byte) (nLowWord & 0xFF);
        ba[12] = (byte) (0 >> 8) & 0xFF;
        ba[13] = (byte) (0 & 0xFF);
        ba[14] = (byte) (MAX_RECEIVE_SIZE >> 8 & 0xFF);
        ba[15] = (byte) (MAX_RECEIVE_SIZE & 0xFF);
    }

    /**
     * Reads the word at bytes 8-11 of the current buffer. Any exception, such as an unbound
     * buffer, yields false instead of propagating.
     */
    public boolean isCapabilitySet(int p_capability) {
        boolean bCapabilitySet = false;
        
        try {
            int capabilities = getDataAsInt(8);
            bCapabilitySet = ((capabilities & p_capability) != 0);
        }
        catch (Exception e) {
        }
        
        return bCapabilitySet;
    }
    
    public int getDataAsInt(int off) throws IOException {
        byte[] byteData = m_dsData.getData();
        
        // Each byte is masked after shifting so that sign extension cannot spill into higher bits;
        // bytes 80 00 00 01 give a negative int.
        int nValue = (((int)byteData[off] << 24) & 0xFF000000) | (((int)byteData[off + 1] << 16) & 0x00FF0000) |
            (((int)byteData[off + 2] << 8) & 0x0000FF00) | ((int)byteData[off + 3] & 0x000000FF);
        
        return nValue;
    }
    
    public void setDataAsInt(int off, int value) throws IOException {
        byte[] byteData = m_dsData.getData();
        
        byteData[off + 0] = (byte)((value >> 24) & 0xFF);
        byteData[off + 1] = (byte)((value >> 16) & 0xFF);
        byteData[off + 2] = (byte)((value >> 8) & 0xFF);
        byteData[off + 3] = (byte)(value & 0xFF);
    }
    
    public void setInitEncryptKey(DSData p_dsSession, byte[] key) throws IOException {
        // The payload is a 4-byte key length at bytes 8-11 followed by the key from byte 12, so a
        // 16-byte key gives a total length of 28. If the total exceeds the buffer, setDataAndType
        // throws IOException before any key byte is copied.
        setDataAndType(p_dsSession, INITIALIZE_ENCRYPTION, key.length + 4);
        setDataAsInt(8, key.length); // write the length of the key data
        
        byte[] byteData = m_dsData.getData();
        
        for (int nIndex = 0; nIndex < key.length; nIndex++) {
            byteData[nIndex + 12] = key[nIndex];
        }
    }


} // class

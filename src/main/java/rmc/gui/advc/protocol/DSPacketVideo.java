package rmc.gui.advc.protocol;

import java.awt.Dimension;

/**
 * Data Service packet class for video related operations It can also be used
 * for Video-Initial packet.
 * 
 */
public class DSPacketVideo extends DSPacket {
	// ################ Possible PacketType Constants ######################
	// Video resolution settings
	public final static byte CMD_1024X768 = 2;
	public final static byte CMD_800X600 = 3;
	public final static byte CMD_640X480 = 4;

	public final static byte CMD_640X400 = 23;
	public final static byte CMD_656X496 = 62;
	// ##########################################################

	// ################## VideoPacketFlag Constants #####################
	protected final static int PACKET_FLAG_OFFSET = 4;
	// Beginning of frame flag, version 1
	public final static int MASK_BEG_OF_FRAME_V1 = 0x0040;
	// End of frame flag, version 1
	public final static int MASK_END_OF_FRAME_V1 = 0x0080;
	// Beginning of frame flag
	public final static int MASK_BEG_OF_FRAME = 0x0100;
	// End of frame flag
	public final static int MASK_END_OF_FRAME = 0x0200;
	public final static int MASK_VIDEO_ENCRYPTED = 0x0400;
	public final static int MASK_SHORT_VIDEO_PACKET = 0x0800;
	public final static int MASK_SEQ_NUMBER_RECV_ENABLE = 0x00010000;
	public final static int MASK_SEQ_NUMBER_SENT_ENABLE = 0x00020000;
	public final static int MASK_SEQ_NUMBER_RECV = 0x001c0000;
	public final static int MASK_SEQ_NUMBER_SENT = 0x00e00000;
	// #########################################################
	
	public static final byte RSP_LOST_SYNC 	 = 6;

	/** Holds size of target's video */
	public static Dimension m_targetSize = new Dimension();

	/**
	 * Gets the size of a video frame
	 * @return Dimension 
	 * Note: the returned Dimension object is a global object and will be 
	 *       modified by the next usage of this function.
	 */
	public Dimension getResolution() {
		// Unknown packet types leave the shared size as it was, so the last known resolution is
		// returned, or 0x0 if none has been set yet.
		switch (getPacketType()) {
		case CMD_1024X768:
			m_targetSize.setSize(1024, 768);
			break;
		case CMD_800X600:
			m_targetSize.setSize(800, 600);
			break;
		case CMD_640X480:
			m_targetSize.setSize(640, 480);
			break;
		case CMD_640X400:
			m_targetSize.setSize(640, 400);
			break;
		case CMD_656X496:
			m_targetSize.setSize(656, 496);
			break;
		default:
			break;
		}
		return m_targetSize;
	}

	/**
	 * Used by packet consumer to retrieve video packet frame number 
	 * @return Short containing frame number.
	 */
	public short getFrameNumber() {

		byte[] b = m_dsData.getData();
		// Bytes 8 and 9 form a big-endian value; the masks stop sign extension of the low byte.
		// For example 0x01,0xFF gives 511, and values above 0x7FFF come back negative.
		return (short) (((b[8] << 8) & 0xff00) | (b[9] & 0x00ff));
	}

	/**
	 * Used by Video packet consumer to retrieve video packet frame sequence number 
	 * @return short containing frame sequence number.
	 */
	public short getSequenceNumber() {
		byte[] b = m_dsData.getData();
		return (short) (((b[10] << 8) & 0xff00) | (b[11] & 0x00ff));
	}

	/**
	 * Used by Video packet consumers to retrieve video packet payload
	 * @return an int with the offset in pixels from the beginning of frame.
	 */
	public int getPixelStartOffset() {
		byte[] b = m_dsData.getData();
		// Bytes 12 to 15 form a big-endian int built from two 16-bit halves. The low-half mask
		// undoes the sign extension of the short cast, so 00 01 00 02 gives 65538.
		return (int) ((((short) (((b[12] << 8) & 0xff00) | (b[13] & 0x00ff))) << 16) & 0xffff0000)
				| (int) (((short) (((b[14] << 8) & 0xff00) | (b[15] & 0x00ff))) & 0x0000ffff);
	}

	/**
	 * Used by Video packet consumers to retrieve video packet payload information
	 * @return an int with the number of pixels in this packet. 
	 */
	public int getPixelCount() {
		byte[] b = m_dsData.getData();
		return (int) ((((short) (((b[16] << 8) & 0xff00) | (b[17] & 0x00ff))) << 16) & 0xffff0000)
				| (int) (((short) (((b[18] << 8) & 0xff00) | (b[19] & 0x00ff))) & 0x0000ffff);
	}

	/**
	 * Used by Video packet consumers to retrieve video packet timestamp  
	 * @return an int with the packet timestamp.  
	 */
	public int getTimeStamp() {
		byte[] b = m_dsData.getData();
		return (int) ((((short) (((b[20] << 8) & 0xff00) | (b[21] & 0x00ff))) << 16) & 0xffff0000)
				| (int) (((short) (((b[22] << 8) & 0xff00) | (b[23] & 0x00ff))) & 0x0000ffff);
	}

	public boolean isBOF() {
		byte[] b = m_dsData.getData();
		boolean bStatus = false;

		// Bit 0 of byte 6 is bit 0x0100 of the int at PACKET_FLAG_OFFSET, so this matches
		// isFlagSet(MASK_BEG_OF_FRAME). EOF's bit 2 matches MASK_END_OF_FRAME the same way.
		if ((b[6] & 1) != 0) {
			bStatus = true;
		}
		return bStatus;
	}

	public boolean isEOF() {
		byte[] b = m_dsData.getData();
		boolean bStatus = false;

		if ((b[6] & 2) != 0) {
			bStatus = true;
		}
		return bStatus;
	}
	
	public int getXPixelStart() {
		// Converts the linear offset to a column and a row, so width 1024 and offset 2050 give x=2
		// and y=2. If no resolution is known, the width is 0 and this throws ArithmeticException.
		return getPixelStartOffset() % getResolution().width;
	}
	
	public int getYPixelStart() {
		return getPixelStartOffset() / getResolution().width;
	}
	
	public int getXPixelEnd() {
		// The end position is one past the last pixel. With width 1024, offset 1020 and count 8,
		// it is x=4 on the next row.
		return (getPixelStartOffset() + getPixelCount()) % getResolution().width;
	}
	
	public int getYPixelEnd() {
		return (getPixelStartOffset() + getPixelCount()) / getResolution().width;
	}
	/**
	 * Retrieves the packet data framed by begin and end of packet markers
	 * @param nHdrSize : header size of packet
	 * @return short[] containing the packet data
	 */
	public short[] getPayloadBofEof(int nHdrSize) {
		byte[] b = m_dsData.getData();
		// The payload is clamped to both the declared length and the buffer, and is never
		// negative. Length 100 with header 24 gives 76 bytes and a 78-element result.
		int cbDataSize = Math.max(0, Math.min(getPacketLength(), b.length) - nHdrSize);
		short[] shData = new short[cbDataSize + 2];

		// Put in the begining of packet flag
		if (isBOF())
			shData[0] = 0x1100;
		else
			shData[0] = 0x1000;

		for (int cIndex = 0; cIndex < cbDataSize; cIndex++) {
			// Each byte is widened unsigned to 0..255, so it can never equal a marker value of
			// 0x1000 or more.
			shData[cIndex + 1] = (short) (b[cIndex + nHdrSize] & 0xff);
		}
		// Put in the end of packet flag
		if (isEOF())
			shData[cbDataSize + 1] = (short) 0x2100;
		else
			shData[cbDataSize + 1] = (short) 0x2000;

		return shData;
	}
	
	public int getDataAsInt(int nOffset) {
		byte[] b = m_dsData.getData();
		// Reads a big-endian int and needs 4 bytes from nOffset, otherwise it throws
		// ArrayIndexOutOfBoundsException.
		return (b[nOffset] << 24) & 0xff000000 | (b[nOffset + 1] << 16)
				& 0x00ff0000 | (b[nOffset + 2] << 8) & 0x0000ff00
				| b[nOffset + 3] & 0x000000ff;
	}

	public boolean isFlagSet(int nFlag) {
		boolean bStatus = false;

		// Any exception, including a buffer too short for the flag field, reads as "flag not set".
		try {
			bStatus = (getDataAsInt(PACKET_FLAG_OFFSET)
					& nFlag) != 0;
		} catch (Exception e) {
		}
		return bStatus;
	}

	public int getEncryptionSeqCtr() {
		// The counter is the big-endian int in bytes 24 to 27.
		return getDataAsInt(24);
	}
}

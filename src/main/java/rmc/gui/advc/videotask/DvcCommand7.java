package rmc.gui.advc.videotask;

import java.util.Arrays;

import rmc.gui.advc.utils.Trace;

/**
 * Holds one command's pixel byte and up to seven most significant flag bits. It also builds the
 * fixed 128-entry palette in three forms: Java ARGB, hardware order and 15-bit.
 */
public class DvcCommand7 extends DvcCommand {
	private byte    m_bPixel;       // pixel data sent with this command
	private boolean[] m_baMSFlags = new boolean[7];  // most significant flags for pixel data sent with the command
	private int     m_nMSIndex;     // most significant index; could be 4 or 7 depending on command
	private int[  ] m_nJavaColors;  // the color array indexes are the pixel byte value
	private int[  ] m_nHardwareColors; // the hardware color array is needed for setting proper colors
	private short[] m_s15BitColors;
	private int     m_nNumColorBits;

	private static final String TRACE_CONTEXT = "VideoViewerTrace"; // Logging key

	private final int[] colorMap=new int[] {0,70,127,191,255};

	// maps hardware palette indexes to java palette indexes
	private final byte hardwareMap[] =new byte[] {
		0, 25, 50, 75, 5, 30, 55, 80,10,35,60,85,15,40,65,90,
		1, 26, 51, 76, 6, 31, 56, 81,11,36,61,86,16,41,66,91,
		2, 27, 52, 77, 7, 32, 57, 82,12,37,62,87,17,42,67,92,
		3, 28, 53, 78, 8, 33, 58, 83,13,38,63,88,18,43,68,93,

		100,101,102,103,105,106,107,108,110,111,112,113,115,116,117,118,
		20,45,70,95,21,46,71,96,22,47,72,97,23,48,73,98,
		4, 29, 54, 79, 9, 34, 59, 84,14,39,64,89,19,44,69, 94,
		120,121,122,123,104,109,114,119,24,49,74,99,124,125,126,127 };

	public DvcCommand7 () {
		clear();
		m_nNumColorBits = 0;

		m_nJavaColors = new int[128];
		// Entries 0 to 124 form a 5x5x5 cube, index = 25*b + 5*g + r, with each of b, g, r in 0..4
		// picking a colorMap level. For example index 27 is blue 70, green 0, red 127, so
		// 0xFF7F0046.
		for (int i = 0; i<125; i+=25) {
			for (int j = 0; j<25; j+=5) {
				for (int k = 0; k<5; k++) {
					// fill in value
					// flip these values so it does indexed to color the other way
					m_nJavaColors[i+j+k] = 0xFF000000 | (colorMap[i/25] << 0)
					                                        | (colorMap[j  /  5] << 8)
					                                        | (colorMap[k      ] << 16);
				}
			}
		}
		//note java doesn't have unsigned so these are signed hex numbers.
		m_nJavaColors[125] = 0xFF5f5f5f;
		m_nJavaColors[126] = 0xFF9f9f9f;
		m_nJavaColors[127] = 0xFFdfdfdf;

		m_nHardwareColors  = new int [128];

		for (int index1=0;index1<128;index1++) {
			// Every hardwareMap value lies in 0..127, so the signed byte is never negative and
			// always indexes m_nJavaColors.
			m_nHardwareColors[index1]=m_nJavaColors[hardwareMap[index1]];
		}
		m_s15BitColors  = new short[128];
		byte byRed, byGreen, byBlue;
		for (int index1 = 0; index1<128; index1++) {

			// The byte casts make channels of 128 or more negative. The shift then sign-extends,
			// but & 0x1F keeps just the top five bits of the original value: 191 becomes -65, -65
			// >> 3 is -9, and -9 & 0x1F is 23, the same as 191 >> 3.
			byRed   = (byte) ((m_nHardwareColors[index1] & 0x00FF0000) >> 16);
			byGreen = (byte) ((m_nHardwareColors[index1] & 0x0000FF00) >> 8);
			byBlue  = (byte) ((m_nHardwareColors[index1] & 0x000000FF) >> 0);

			// Red goes to bits 10-14, green to 5-9 and blue to 0-4; bit 15 stays clear.
			m_s15BitColors[index1] =  (short) ((byte) ((byRed   >> 3) & 0x1F) << 10 | 
					(byte) ((byGreen >> 3) & 0x1F) << 5  | 
					(byte) ((byBlue  >> 3) & 0x1F));
		}
	}

	public void clear () {
		super.clear();

		Arrays.fill(m_baMSFlags, false);
		m_nMSIndex = 0;
	}
	// short commands have pixel data in them. So this method exposes that.
	public void setPixel (byte bPixel) {
		m_bPixel = bPixel;
	}
	// returns true if the last bit is set, meaning there are more msPixel4Data commands
	public boolean setMSPixel7ValidBits (byte bData) {
		// Bits 6 down to 0 fill flags 0 to 6, most significant first, and bit 7 is the
		// continuation flag. For example 0x85 sets flags 4 and 6 and returns true.
		m_nMSIndex = 0;
		// set up the most significan bits of pixel data
		for (int i=6; i>=0; i--) {
			m_baMSFlags[m_nMSIndex++] = (((bData >> i) & 0x01) != 0);
		}
		return ((bData & 0x80) != 0);
	}
	// returns true if the last bit is set, meaning there are more msPixel4Data commands
	public boolean setMSPixel4ValidBits (byte bData) {
		// Only flags 0 to 3 are written, from bits 3 down to 0; flags 4 to 6 keep their earlier
		// values. Bit 4 is the continuation flag.
		m_nMSIndex = 0;
		// set up the most significan bits of pixel data
		for (int i=3; i>=0; i--) {
			m_baMSFlags[m_nMSIndex++] = (((bData >> i) & 0x01) != 0);
		}
		return ((bData & 0x10) != 0);
	}

	public boolean isLastColorPixel (int nNumMSDataBytes) {
		return false;
	}
	// get the pixel data
	public byte getPixel () {
		return m_bPixel;
	}
	// set both
	public void setCommandAndPixel (int nCommand, byte bPixel) {
		m_bPixel = bPixel;
		super.setCommand(nCommand);
	}

	public void setCommandAndRepeatCount (int nCommand, int nRepeatCount) {
		// the repeat count passed on is offset by 2
		nRepeatCount += 2;
		super.setCommandAndRepeatCount(nCommand, nRepeatCount);
	}

	public void setNumMSBits (int nColorBits) {
		m_nNumColorBits = nColorBits;
	}

	/**
	 * This is how many flags the last setMS call filled (7, 4, or 0 after clear), not the value
	 * given to setNumMSBits.
	 */
	public int getNumMSBits () {
		return m_nMSIndex;
	}

	public boolean getMSBit (int nIndex) {
		// nIndex must be 0 to 6.
		return m_baMSFlags[nIndex];
	}

	private void printColorPalette () {
		Trace.logInfo(TRACE_CONTEXT,"(DvcCommand7 printColorArray) Graphical Console Server Custom 128 Color Palette");
		Trace.logInfo(TRACE_CONTEXT,"(DvcCommand7 printColorArray) Index   Red     Green   Blue");
		for (int i = 0; i < m_nHardwareColors.length; i++) {
			Trace.logInfo(TRACE_CONTEXT,"(DvcCommand7 printColorArray)  " + i + "    " +
					((m_nHardwareColors[i] & 0x00FF0000) >> 16) + "     " +
					((m_nHardwareColors[i] & 0x0000FF00) >>  8) + "     " +
					((m_nHardwareColors[i] & 0x000000FF)      ));
		}
	}

	private void print15bitColorPalette () {
		Trace.logInfo(TRACE_CONTEXT,"(DvcCommand7 print15bitColorArray) Graphical Console Server Custom 128 Color Palette");
		Trace.logInfo(TRACE_CONTEXT,"(DvcCommand7 print15bitColorArray) Index   Red     Green   Blue");
		for (int i = 0; i < m_s15BitColors.length; i++) {
			Trace.logInfo(TRACE_CONTEXT,"(DvcCommand7 print15bitColorArray)  " + i + "    " +
					((m_s15BitColors[i] & 0x7C00) >> 10) + "     " +
					((m_s15BitColors[i] & 0x03E0) >> 5) + "     " +
					((m_s15BitColors[i] & 0x001F)      ));
		}
	}

}

/*
 * Holds one decoded command code with a repeat count assembled from 5-bit run-length fields;
 * subclasses supply the pixel and bit-field data.
 */
package rmc.gui.advc.videotask;

public abstract class DvcCommand {

    /* Representation of a single command, and its data */
    public static final int DVC_COMMAND_NONE         = 65535;       /* no valid command */
    public static final int DVC_COMMAND_MP           = 128;         /* 0x80 */
    public static final int DVC_COMMAND_MS           = 96;          /* 0x60 */
    public static final int DVC_COMMAND_NC           = 0x00;        /* 0x00 */
    public static final int DVC_COMMAND_CL           = 32;         /* 0x20 */
    public static final int DVC_COMMAND_CA           = 64;         /* 0x40 */

    protected int m_nCommand;
    private int m_nRepeatCount;
    private int m_nRunLengthCount;

    public void setCommand( int nCommand ) {
        m_nCommand = nCommand;
    }

    /**
     * Unlike incrementRepeatCount, this overwrites the count and leaves the field shift as it was.
     */
    public void setCommandAndRepeatCount( int nCommand, int nRepeatCount ) {
        m_nCommand = nCommand;
        m_nRepeatCount = nRepeatCount;
    }

    public int getCommand() {
        return m_nCommand;
    }

    /**
     * The low 5 bits of each call are placed above the earlier ones, so fields 0x03 then 0x01 give
     * 3 | (1 << 5) = 35; m_nRunLengthCount tracks the shift.
     */
    public void incrementRepeatCount( int nRepeatCount ) {
        // each run length byte adds 5 more bits to the count
        m_nRepeatCount = m_nRepeatCount | ((nRepeatCount & 0x1f) << (m_nRunLengthCount * 5));
        m_nRunLengthCount++;
    }

    public void add2RepeatCount() {
        m_nRepeatCount += 2;
    }

    public int getRepeatCount() {
        return m_nRepeatCount;
    }

    public void clear() {
        // DVC_COMMAND_NONE is 65535, outside any byte value, so an empty slot cannot be mistaken
        // for a real command.
        m_nCommand = DVC_COMMAND_NONE;
        m_nRepeatCount = 0;
        m_nRunLengthCount = 0;
    }

    public abstract byte getPixel();

    public abstract void setCommandAndPixel( int nCommand, byte nData );

    public abstract boolean isLastColorPixel(int nIndex);

    public abstract int getNumMSBits();

    public abstract boolean getMSBit( int nIndex );
}

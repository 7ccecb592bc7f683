package rmc.gui.advc.utils;

/**
 * This class transform the endian value to display the appropriate data.
 * Big Endian - already aligned for data converting.
 * Little Endian - need to be manually transformmed
 */
public class EndianXForm {

    private static final String TRACE_CONTEXT = "EndianXForm";

    private EndianXForm() {
    }

    /**
     * Transform the short value.
     */
    public static short transForm(short value) {
        // Swaps the two bytes, so 0x1234 becomes 0x3412.
        return (short) ((short) (value & 0xFF) << 8 | (short) ((value & 0xFF00) >> 8 & 0xFF));

    }

    /**
     * Transform the integer value
     */
    public static int transForm(int value) {
        // Each 16-bit half is byte-swapped and the halves trade places, so 0x11223344 becomes
        // 0x44332211. The & 0xFFFF stops a negative swapped short from filling the upper half with
        // sign bits.
        return transForm((short) value) << 16 | (int) transForm((short) (value >> 16)) & 0xFFFF;

    }

    /**
     * Transform the long value
     */
    public static long transForm(long value) {
        // Same as the int case one size up, so the whole long is byte-reversed. The mask on the
        // low half removes sign extension.
        return ((long) EndianXForm.transForm((int) value) << 32 | (long) EndianXForm.transForm((int) (value >> 32)) & 0xFFFFFFFFL);
    }

    /**
     * Transform the byte array in reverse order
     */
    public static byte[] transForm(byte[] abyValues) {
        // A null array is logged and gives null. An empty array gives an empty array.
        byte[] abyResult = null;
        try {
            abyResult = new byte[abyValues.length];

//Swap the bytes...
            for (int i = 0, j = abyValues.length - 1; i < abyValues.length; i++, j--) {
                abyResult[i] = abyValues[j];
            }
        } catch (NullPointerException e) {
            Trace.logError(TRACE_CONTEXT, "(EndianXForm transform) abyValues null", e);
        }
        return abyResult;
    }


    /**
     * Transform the short value reading data from the byte array.
     */
    public static short transFormShort(byte[] abyValues, int nOffset) throws ArrayIndexOutOfBoundsException {
        short nByte1 = 0;
        short nByte2 = 0;
        try {

            // Reads two bytes little-endian: {0x34, 0x12} gives 0x1234. The masks drop the sign
            // bits of Java's signed bytes. A null array is logged and gives 0, but an offset past
            // the end still throws.
            nByte1 = (short) (abyValues[nOffset] & 0xFF);
            nByte2 = (short) ((short) (abyValues[nOffset + 1] << 8) & 0xFF00);
        } catch (NullPointerException e) {
            Trace.logError(TRACE_CONTEXT, "(EndiaXForm transFormShort) abyValues null", e);
        }
        return (short) (nByte1 | nByte2);
    }

    /**
     * Returns a byte array of the passed integer with each byte occupying one array element.
     */
    public static byte[] transFormArray(int nValue) {
        byte[] abyResult = new byte[4];

        // Least significant byte first, so 0x11223344 gives {0x44, 0x33, 0x22, 0x11}.
        abyResult[0] = (byte) (nValue & 0xFF);
        abyResult[1] = (byte) ((nValue >> 8) & 0xFF);
        abyResult[2] = (byte) ((nValue >> 16) & 0xFF);
        abyResult[3] = (byte) ((nValue >> 24) & 0xFF);


        return abyResult;
    }

    /**
     * Returns a byte array of the passed short value with each byte occupying one array element.
     */
    public static byte[] transFormArray(short nValue) {
        byte[] abyResult = new byte[2];

        // Low byte first, so 0x1234 gives {0x34, 0x12}.
        abyResult[0] = (byte) (nValue & 0xFF);
        abyResult[1] = (byte) ((nValue >> 8) & 0xFF);


        return abyResult;
    }


}

package rmc.gui.advc.utils;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Class: Resource
 * Base class: none
 * <P>
 * <P>
 * Resource is a helper class that manages multiple resources.
 */
public class Resource {
    // used for trace prints
    public static final String TRACE_CONTEXT = "Resource.utils";

    /**
     * Hex digit characters used to build hex strings.
     */
    static String m_aszHexChars[] =
            {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
                    "A", "B", "C", "D", "E", "F"};

    /**
     * Utility method to lay traffic on the swing thread
     *
     * @param component - the runnable to execute
     * @param wait - true to block until the runnable has finished
     */
    public static void runInSwingThread(Runnable component, boolean wait) {
        try {
            // Runs directly on the event thread, where invokeAndWait would throw. On that thread
            // the wait flag has no effect.
            if (SwingUtilities.isEventDispatchThread()) {
                Trace.logInfo(TRACE_CONTEXT, "inSwing ");
                component.run();
            } else if (wait) {
                SwingUtilities.invokeAndWait(component);
            } else {
                Trace.logInfo(TRACE_CONTEXT, "invokeLater ");
                SwingUtilities.invokeLater(component);
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
        }
    }


    public static Object getResource(String resPath, Class loaderClass) {
        // A path without a leading "/" is resolved relative to loaderClass's package. The result
        // is a URL, or null if nothing is found.
        return loaderClass.getResource(resPath);
    }

    /**
     * A static method to generate a String representation of one
     * byte.
     *
     * @param nValue - the byte value to serialize.
     * @return the two-character hex string
     */
    public static String toString(int nValue) {
        if (nValue < 0) {
            // Maps a sign-extended byte into 0..255: ~n + 1 is -n, so this is 0x100 + n, and -1
            // becomes 255, giving "FF". Values outside -256..255 index past the table.
            nValue = 0x100 - (~(nValue) + 1);
        }
        return new StringBuffer().append(m_aszHexChars[nValue / 16]).append(m_aszHexChars[nValue % 16]).toString();
    }

    /**
     * A static method to generate a String representation of a byte array.
     *
     * @param abyData - array of bytes to be converted to a hex string
     * @param nOffset - offset into buffer for data
     * @param nLength - number of bytes of data to convert into string
     * @return the string representation of hex data in byte buffer
     */
    public static String toString(byte[] abyData, int nOffset, int nLength) {
        StringBuffer szBuf = new StringBuffer();
        int nIdx = nOffset;
        // Converts abyData[nOffset] through abyData[nOffset + nLength - 1], so {0x0A, (byte) 0xFF}
        // gives "0AFF". A length of zero or less gives "".
        while (nLength-- > 0) {
            szBuf.append(toString(abyData[nIdx++]));
        }
        return szBuf.toString();
    }

}

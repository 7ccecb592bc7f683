/*
 * Writes int, short, long and byte array values by first passing each through
 * EndianXForm.transForm and then writing the result with DataOutputStream's normal big-endian
 * writers.
 */
package rmc.gui.advc.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import rmc.gui.advc.utils.EndianXForm;
import rmc.gui.advc.utils.Trace;

public class DataOutputStreamEndian extends DataOutputStream
{
    //--- for trace logging
    private static final String TRACE_CONTEXT = "VideoViewer";

    public DataOutputStreamEndian(OutputStream out)
    {
        super(out);
    }
    public void writeIntEndian(int i) throws IOException
    {
        super.writeInt(EndianXForm.transForm(i));
    }
    public void writeShortEndian(short s) throws IOException
    {
        super.writeShort(EndianXForm.transForm(s));
    }
    public void writeLongEndian(long l) throws IOException
    {
        super.writeLong(EndianXForm.transForm(l));
    }
    public void writeByteArrayEndian(byte[] abyValues) throws IOException
    {
        try
        {
            // Any NullPointerException from the transform or the write, such as one caused by a
            // null array, is logged under TRACE_CONTEXT and swallowed, so the caller never sees an
            // exception.
            super.write(EndianXForm.transForm(abyValues));
        }
        catch (NullPointerException e)
        {
            Trace.logError(TRACE_CONTEXT, "abyValues null", e);
        }
    }
}

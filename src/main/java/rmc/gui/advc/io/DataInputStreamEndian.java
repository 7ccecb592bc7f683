/*
 * Reads int, short and long values with DataInputStream's usual big-endian reads and passes each
 * one through EndianXForm.transForm before returning it. It also carries the Socket the stream
 * belongs to, so readers can reach it.
 */
package rmc.gui.advc.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import rmc.gui.advc.utils.EndianXForm;

public class DataInputStreamEndian extends DataInputStream
{
    //--- member varibles
    Socket m_socket = null;

    //--- constructor
    public DataInputStreamEndian(InputStream in, Socket socket)
    {
        super(in);

        // The socket is only held for getSocket; all reads go through the stream given to super.
        m_socket = socket;
    }

    //--- for byte reversal
    public int readIntEndian() throws IOException
    {
        return EndianXForm.transForm(super.readInt());
        
    }
    public short readShortEndian() throws IOException
    {
        return EndianXForm.transForm(super.readShort());
        
    }
    public long readLongEndian() throws IOException
    {
        return EndianXForm.transForm(super.readLong());
        
    }
    public Socket getSocket()
    {
        return m_socket;
    }
}

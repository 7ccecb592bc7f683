/*
 * Reads the mouse acceleration mode from byte 11 of a session response buffer.
 */
package rmc.gui.advc.protocol;

import java.io.IOException;

public class DSPacketSessionResponse extends DSPacket {

    public static final short RESPONSE_SESSION_MOUSE_ACC = 30;


    public DSPacketSessionResponse() {
        super();
    }

    /**
     * The constructor overwrites the header with type 0 and length 16.
     */
    public DSPacketSessionResponse(DSData ds) throws IOException {
        super(ds, (byte)0, 16);
        getData().setUsedLength(16);
    }

    public short getMouseAccMode() throws IOException
    {
        return ((short) m_dsData.getData()[ 11 ]);
    }

}

/*
 * Builds a hash key for a keyboard key. Keys with a positive key code are identified by code and
 * location, and all others by the typed character; hashCode, equals and toString all follow this
 * split. For example, code 16 at location 2 hashes as the string "16-2", while code 0 with char 97
 * hashes as 97 and prints as 97(a).
 */
package rmc.gui.advc.keyboard;

import java.awt.event.KeyEvent;

public class KeyIdentifier
{
    protected int m_nKeyCode;
    protected int m_nKeyChar;
    protected int m_nKeyLocation;

    public KeyIdentifier ( int keyCode, int keyChar, int keyLocation )
    {
        m_nKeyCode = keyCode;

        // Treat an unknown key location (zero) the same as the
        // standard location (one).
        m_nKeyLocation =
            ( keyLocation==KeyEvent.KEY_LOCATION_UNKNOWN? KeyEvent.KEY_LOCATION_STANDARD: keyLocation);

        // CHAR_UNDEFINED is represented as '65535', so we use a zero instead for uniformity
        m_nKeyChar =
            ( keyChar==KeyEvent.CHAR_UNDEFINED? 0: keyChar );
    }


    public int hashCode ()
    {
        if ( m_nKeyCode > 0 )
        {
            return new String("" + m_nKeyCode + "-" + m_nKeyLocation ).hashCode();
        } else {
            return new Integer(m_nKeyChar).hashCode();
        }
    }

    public boolean equals ( Object obj )
    {
        if ( obj instanceof KeyIdentifier )
        {
            KeyIdentifier other = (KeyIdentifier) obj;

            if ( m_nKeyCode > 0 )
            {
                return this.m_nKeyCode == other.m_nKeyCode &&
                       this.m_nKeyLocation == other.m_nKeyLocation;
            } else {
                // The other key's code must also be non-positive, so a char-only key never equals
                // a coded key and equals stays symmetric.
                return other.m_nKeyCode <= 0 && m_nKeyChar == other.m_nKeyChar;
            }
        }

        return false;
    }

    public String toString()
    {
        if ( m_nKeyCode > 0 )
        {
            return "" + m_nKeyCode + "-" + m_nKeyLocation;
        } else {
            return "" + m_nKeyChar + "(" + (char)m_nKeyChar + ")";
        }
    }

    public int getKeyCode()
    {
        return m_nKeyCode;
    }

    public int getKeyChar()
    {
        return m_nKeyChar;
    }
}

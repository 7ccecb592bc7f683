package rmc.gui.advc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The console's RC4 over 4-byte words: the keystream's bytes go to each
 * word's bytes 3, 2, 1, 0, and a partial last word takes a whole word.
 */
public class Rc4Test
{
    /** The RC4 keystream of the key "Key" begins EB 9F 77 81 B7 34 CA 72 A7. */
    @Test
    public void xorsTheKeystreamIntoWordsFromTheirLastByte()
    {
        vkvmRc4Encrypt rc4 = new vkvmRc4Encrypt("Key".getBytes());
        byte[] buf = new byte[16];
        buf[0] = 0x55;
        rc4.encrypt(buf, 13, 2);
        assertEquals(3, rc4.getByteCount());
        // The keystream starts at buf[2]: EB 9F 77 81 fill buf[5] down to buf[2], B7 34 CA 72 fill
        // buf[9] down to buf[6], and A7 lands in buf[13].
        assertArrayEquals(new byte[] {0x55, 0, (byte) 0x81, 0x77, (byte) 0x9F, (byte) 0xEB, 0x72, (byte) 0xCA,
            0x34, (byte) 0xB7}, Arrays.copyOf(buf, 10));
        assertEquals((byte) 0xA7, buf[13]);
        assertArrayEquals(new byte[2], Arrays.copyOfRange(buf, 14, 16));

        // The same key gives the same keystream, and XOR applied twice restores the buffer.
        vkvmRc4Encrypt again = new vkvmRc4Encrypt("Key".getBytes());
        again.encrypt(buf, 13, 2);
        byte[] clear = new byte[16];
        clear[0] = 0x55;
        assertArrayEquals(clear, buf);
    }
}

/*
 * Implements the RC4 stream cipher. The key schedule fills a 256-byte permutation from a key,
 * normally the MD5 digest of a string, and each encrypt or rc4 call draws further keystream bytes
 * using the indices x and y and XORs them into the caller's buffer in place. Because state, x and
 * y carry over between calls, all three methods advance one shared keystream. Since XOR is its own
 * inverse, the same calls also decrypt, provided both ends consume keystream in the same order and
 * amount.
 */
package rmc.gui.advc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import rmc.gui.advc.utils.Trace;

public class vkvmRc4Encrypt {
    public static final String TRACE_CONTEXT = "vkvmRc4Encrypt";
    /**
     * Each method advances this differently: once per byte in rc4, once per four-byte group in the
     * byte-array encrypt, and not at all in the int-array encrypt.
     */
    int byteCount = 0;
    byte[] state = new byte[256];
    byte[] m_digestKey;
    int x;
    int y;

    /**
     * Leaves the permutation unset; setHashKey must be called before any encrypt or rc4 call.
     */
    public vkvmRc4Encrypt() {
    }

    public vkvmRc4Encrypt(byte[] key) {
        setKey(key);
    }

    public vkvmRc4Encrypt(String szKey) {
        setHashKey(szKey);
    }

    /**
     * getBytes uses the platform default charset. If MD5 is unavailable, the raw string bytes
     * become the key, and setKey then needs them to be non-empty; an MD5 digest is always 16
     * bytes.
     */
    public void setHashKey(String _key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(_key.getBytes());
            this.m_digestKey = md.digest();
        } catch (NoSuchAlgorithmException e) {
            Trace.logError(TRACE_CONTEXT, "Unable to create security key, using original", e);
            this.m_digestKey = _key.getBytes();
        }
        setKey(this.m_digestKey);
    }

    private void setKey(byte[] key) {
        this.x = 0;
        this.y = 0;


        for (int i = 0; i < 256; i++) {
            this.state[i] = (byte) i;
        }

        int keyIndex = 0;
        int stateIndex = 0;

        for (int i = 0; i < 256; i++) {
            int a = this.state[i];
            // The signed key and state bytes are summed and masked to 0..255, which gives the same
            // index as adding them as unsigned values.
            stateIndex = stateIndex + key[keyIndex] + a & 0xFF;
            int b = this.state[stateIndex];


            this.state[stateIndex] = (byte) (a & 0xFF);
            this.state[i] = (byte) (b & 0xFF);

            keyIndex++;
            if (keyIndex >= key.length) {
                keyIndex = 0;
            }
        }
    }

    public void encrypt(int[] _buffer, int _startpos) {
        for (int cnt = _startpos; cnt < _buffer.length; cnt++) {
            for (int i = 0; i < 4; i++) {
                this.x = this.x + 1 & 0xFF;
                this.y = this.state[this.x] + this.y & 0xFF;
                byte tmp = this.state[this.x];
                this.state[this.x] = this.state[this.y];
                this.state[this.y] = tmp;
                int z = (this.state[this.x] & 0xFF) + (this.state[this.y] & 0xFF) & 0xFF;
                // Keystream byte i lands in bits 8*i, so the first byte drawn affects the
                // lowest-order byte of each int.
                int r = (this.state[z] & 0xFF) << 8 * i;
                _buffer[cnt] ^= r;
            }
        }
    }

    public void encrypt(byte[] _buffer, int _count, int _startpos) {
        for (int buf = _startpos; buf < _count; buf += 4) {
            for (int i = 0; i < 4; i++) {
                this.x = this.x + 1 & 0xFF;
                this.y = this.state[this.x] + this.y & 0xFF;
                byte tmp = this.state[this.x];
                this.state[this.x] = this.state[this.y];
                this.state[this.y] = tmp;
                int z = (this.state[this.x] & 0xFF) + (this.state[this.y] & 0xFF) & 0xFF;
                int r = this.state[z] & 0xFF;
                // Keystream byte i is written to offset 3-i, so the first byte drawn lands on the
                // last byte of each group, matching the int version for big-endian packed ints.
                // The span from _startpos to _count should be a whole number of four-byte groups.
                _buffer[buf + (3 - i)] = (byte) (_buffer[buf + (3 - i)] ^ r);
            }
            this.byteCount++;
        }
    }

    void rc4(byte[] buf, int startPos, int endPos) {
        for (int i = startPos; i < endPos; i++) {
            this.x = this.x + 1 & 0xFF;
            this.y = this.state[this.x] + this.y & 0xFF;

            byte tmp = this.state[this.x];
            this.state[this.x] = this.state[this.y];
            this.state[this.y] = tmp;
            int z = (this.state[this.x] & 0xFF) + (this.state[this.y] & 0xFF) & 0xFF;
            byte xorValue = this.state[z];
            buf[i] = (byte) (buf[i] ^ xorValue);

            this.byteCount++;
        }
    }

    public int getByteCount() {
        return this.byteCount;
    }
}

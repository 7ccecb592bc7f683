/*
 * Stand-in for the remote access appliance, a device that is not rebuilt here.
 * It speaks ../shared/PROTOCOL.md on 127.0.0.1 to one console at a time: it
 * checks the login (session number and MD5(MD5(id))), draws a plain screen of
 * its own showing what it received, sends it as DVC video (MP and CL runs),
 * grants RC4 video encryption unless ENCRYPT=NO, answers the LED request and
 * the mouse acceleration, and prints one line per packet received.
 *
 *   java -cp target/vkvm.jar stubs.DvcAppliance PORT=5900 SESSIONNO=1 VKVMSESSION=id
 *        [RESOLUTION=800x600] [ENCRYPT=NO] [REFERENCEDVC=YES]
 *
 * Lines on standard input: "lost" sends lost sync and stops the video until
 * "video"; "disconnect" sends the user-disconnect packet and closes the
 * connection.
 */
package stubs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rmc.gui.advc.videotask.IIndexColorModel;

/**
 * The appliance stand-in: a server for one console session at a time.
 */
public class DvcAppliance
{
    private static final int MAX_PACKET = 1458;
    private static final int[][] RESOLUTIONS = {
        {2, 1024, 768}, {3, 800, 600}, {4, 640, 480}, {23, 640, 400}, {62, 656, 496}};
    private static final String SHIFTED_DIGITS = "!@#$%^&*()";

    private final Map<String, String> m_args = new HashMap<String, String>();
    private final List<String> m_log = new ArrayList<String>();
    private ServerSocket m_server;
    private Socket m_console;
    private DataOutputStream m_out;
    private int m_nType = 3, m_nWidth = 800, m_nHeight = 600;
    private BufferedImage m_screen;
    private byte[] m_frame;
    private boolean m_bVideoStarted, m_bPaused, m_bLost, m_bFrameWanted;
    private int m_nFrameNumber;
    private int[] m_rc4;
    private int m_rc4i, m_rc4j, m_nWordsEncrypted;
    private boolean m_bEncryptGranted;
    // what the screen shows
    private final StringBuilder m_typed = new StringBuilder();
    private String m_lastKey = "none", m_mouse = "none";
    private int m_nLeds, m_nAccMode = 1;
    private boolean m_bShift;

    /**
     * Makes the stand-in from NAME=value arguments.
     * @param args PORT, SESSIONNO, VKVMSESSION, RESOLUTION, ENCRYPT, REFERENCEDVC
     */
    public DvcAppliance(String[] args)
    {
        for (String arg : args)
        {
            int n = arg.indexOf('=');
            if (n > 0)
                m_args.put(arg.substring(0, n).toUpperCase(), arg.substring(n + 1));
        }
        String res = m_args.getOrDefault("RESOLUTION", "800x600");
        for (int[] r : RESOLUTIONS)
        {
            if (res.equals(r[1] + "x" + r[2]))
            {
                m_nType = r[0];
                m_nWidth = r[1];
                m_nHeight = r[2];
            }
        }
        try
        {
            Constructor<?> ctor = Class.forName("rmc.gui.advc.videotask.DVCIndexColorModel").getDeclaredConstructor();
            ctor.setAccessible(true);
            IndexColorModel icm = ((IIndexColorModel) ctor.newInstance()).getIndexColorModel();
            m_screen = new BufferedImage(m_nWidth, m_nHeight, BufferedImage.TYPE_BYTE_INDEXED, icm);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("no DVC palette", e);
        }
        drawScreen();
    }

    /**
     * Starts a stand-in and reads commands from standard input.
     * @param args NAME=value arguments
     */
    public static void main(String[] args) throws IOException
    {
        DvcAppliance appliance = new DvcAppliance(args);
        int port = appliance.start();
        appliance.log("appliance stand-in listening on 127.0.0.1:" + port + " at " + appliance.m_nWidth + "x" + appliance.m_nHeight);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null)
            appliance.command(line.trim());
        // stdin closed: keep serving until killed
        synchronized (appliance)
        {
            try
            {
                appliance.wait();
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /**
     * Listens on 127.0.0.1 at PORT (0: a free port).
     * @return the port listened on
     */
    public int start() throws IOException
    {
        m_server = new ServerSocket(Integer.parseInt(m_args.getOrDefault("PORT", "5900")), 5,
            InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread("appliance accept")
        {
            public void run()
            {
                while (!m_server.isClosed())
                {
                    try
                    {
                        final Socket s = m_server.accept();
                        new Thread("appliance session")
                        {
                            public void run()
                            {
                                session(s);
                            }
                        }.start();
                    }
                    catch (IOException e)
                    {
                        return;
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
        Thread video = new Thread("appliance video")
        {
            public void run()
            {
                while (!m_server.isClosed())
                {
                    sendFrameIfWanted();
                    try
                    {
                        Thread.sleep(200);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
            }
        };
        video.setDaemon(true);
        video.start();
        return m_server.getLocalPort();
    }

    /** Stops listening and closes the console's connection. */
    public void stop() throws IOException
    {
        m_server.close();
        closeConsole();
    }

    /** @return the lines printed so far */
    public synchronized List<String> getLog()
    {
        return new ArrayList<String>(m_log);
    }

    /**
     * Waits until a printed line contains the text.
     * @return true if one did within the time
     */
    public boolean waitFor(String text, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        do
        {
            for (String line : getLog())
                if (line.contains(text))
                    return true;
            Thread.sleep(20);
        }
        while (System.currentTimeMillis() < end);
        return false;
    }

    /** @return the palette indices of the screen last sent, row by row */
    public synchronized byte[] getFrame()
    {
        return m_frame;
    }

    /**
     * Acts on a command line: lost, video or disconnect.
     * @param cmd the command
     */
    public void command(String cmd) throws IOException
    {
        if (cmd.equals("lost"))
        {
            synchronized (this)
            {
                m_bLost = true;
            }
            send(header(8, 0, 6));
            log("sent lost sync");
        }
        else if (cmd.equals("video"))
        {
            synchronized (this)
            {
                m_bLost = false;
                m_bFrameWanted = true;
            }
            log("video back");
        }
        else if (cmd.equals("disconnect"))
        {
            byte[] p = header(16, 0x83, 0x01);
            p[8] = 1;
            send(p);
            log("sent user disconnect");
            closeConsole();
        }
        else if (cmd.length() > 0)
            log("unknown command: " + cmd + " (lost, video, disconnect)");
    }

    private void log(String line)
    {
        synchronized (this)
        {
            m_log.add(line);
        }
        System.out.println(line);
        System.out.flush();
    }

    private void session(Socket s)
    {
        try
        {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            boolean busy;
            synchronized (this)
            {
                busy = m_console != null;
            }
            if (!"YES".equalsIgnoreCase(m_args.get("REFERENCEDVC")))
            {
                in.readInt();
                int nCmd = in.readInt();
                int nSession = in.readInt();
                byte[] digest = new byte[16];
                in.readFully(digest);
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] want = md.digest(md.digest(m_args.getOrDefault("VKVMSESSION", "").getBytes()));
                int result = busy ? 3 : (nCmd == 0x3f && nSession == Integer.parseInt(m_args.getOrDefault("SESSIONNO", "1"))
                    && Arrays.equals(digest, want)) ? 1 : 2;
                out.writeInt(12);
                out.writeInt(0x3f);
                out.writeInt(result);
                out.flush();
                log("login session " + nSession + ": " + (result == 1 ? "accepted" : result == 2 ? "refused" : "too many users"));
                if (result != 1)
                {
                    s.close();
                    return;
                }
            }
            else if (busy)
            {
                log("second console refused");
                s.close();
                return;
            }
            synchronized (this)
            {
                m_console = s;
                m_out = out;
                m_bVideoStarted = m_bPaused = m_bLost = m_bEncryptGranted = false;
                m_rc4 = null;
            }
            log("console connected");
            send(mouseAccPacket());
            readPackets(in);
        }
        catch (Exception e)
        {
            // the connection ended
        }
        synchronized (this)
        {
            if (m_console != s)
                return;
            m_console = null;
            m_out = null;
        }
        log("connection closed");
    }

    private void readPackets(DataInputStream in) throws IOException
    {
        byte[] p = new byte[MAX_PACKET];
        while (true)
        {
            in.readFully(p, 0, 8);
            int len = getInt(p, 0);
            if (len < 8 || len > MAX_PACKET)
                throw new IOException("bad packet length " + len);
            in.readFully(p, 8, len - 8);
            handlePacket(p[7] & 0x3f, p);
        }
    }

    private void handlePacket(int type, byte[] p) throws IOException
    {
        switch (type)
        {
            case 0:
            case 1:
                log("video start (" + (type == 0 ? "LAN" : "dial-up") + ")");
                synchronized (this)
                {
                    m_bVideoStarted = true;
                    m_bFrameWanted = true;
                }
                break;
            case 5:
                log("video NAK");
                synchronized (this)
                {
                    m_bFrameWanted = true;
                }
                break;
            case 7:
                log("video pause");
                synchronized (this)
                {
                    m_bPaused = true;
                }
                break;
            case 8:
                log("video resume");
                synchronized (this)
                {
                    m_bPaused = false;
                    m_bFrameWanted = true;
                }
                break;
            case 12:
                log("heartbeat");
                break;
            case 10:
                log("bit rate " + getInt(p, 8));
                break;
            case 0x21:
            {
                int offered = getInt(p, 8);
                int granted = offered & ("NO".equalsIgnoreCase(m_args.get("ENCRYPT")) ? 0x02 : 0x03);
                log("capabilities offered 0x" + Integer.toHexString(offered) + ", granted 0x" + Integer.toHexString(granted)
                    + (getInt(p, 0) >= 16 ? ", max receive size " + ((p[14] & 0xff) << 8 | (p[15] & 0xff)) : ""));
                byte[] answer = header(12, 0, 0x21);
                putInt(answer, 8, granted);
                send(answer);
                synchronized (this)
                {
                    m_bEncryptGranted = (granted & 1) != 0;
                }
                break;
            }
            case 0x22:
            {
                int n = getInt(p, 8);
                log("encryption key, " + n + " bytes");
                synchronized (this)
                {
                    if (m_bEncryptGranted)
                        initRc4(Arrays.copyOfRange(p, 12, 12 + n));
                }
                break;
            }
            case 50:
                keyboard(p[11] == 10, getInt(p, 12));
                break;
            case 9:
                log("LED status request");
                send(ledPacket());
                break;
            case 40:
                log("focus lost");
                break;
            case 14:
                mouse(p);
                break;
            default:
                log("packet type " + type + ", " + getInt(p, 0) + " bytes");
                break;
        }
    }

    private void keyboard(boolean press, int usb)
    {
        log("key " + (press ? "press" : "release") + " 0x" + hex(usb));
        boolean leds = false;
        synchronized (this)
        {
            m_lastKey = (press ? "press" : "release") + " 0x" + hex(usb);
            if (usb == 225 || usb == 229)
                m_bShift = press;
            else if (press && (usb == 0x53 || usb == 0x39 || usb == 0x47))
            {
                m_nLeds ^= usb == 0x53 ? 0x02 : usb == 0x39 ? 0x04 : 0x01;
                leds = true;
            }
            else if (press && usb >= 4 && usb <= 29)
            {
                char c = (char) ('a' + usb - 4);
                m_typed.append(m_bShift ^ (m_nLeds & 0x04) != 0 ? Character.toUpperCase(c) : c);
            }
            else if (press && usb >= 30 && usb <= 39)
                m_typed.append(m_bShift ? SHIFTED_DIGITS.charAt(usb - 30) : "1234567890".charAt(usb - 30));
            else if (press && usb == 44)
                m_typed.append(' ');
            else if (press && usb == 42 && m_typed.length() > 0)
                m_typed.setLength(m_typed.length() - 1);
            screenChanged();
        }
        if (leds)
        {
            try
            {
                send(ledPacket());
            }
            catch (IOException e)
            {
            }
        }
    }

    private void mouse(byte[] p) throws IOException
    {
        String line;
        int sub = p[11];
        switch (sub)
        {
            case 0:
                line = "mouse moved x=" + getInt(p, 12) + " y=" + getInt(p, 16);
                break;
            case 1:
            case 2:
                line = "mouse " + (sub == 1 ? "pressed" : "released") + " buttons=0x" + hex(p[15] & 0xff);
                break;
            case 3:
                line = "mouse entered x=" + getInt(p, 12) + " y=" + getInt(p, 16);
                break;
            case 4:
                line = "mouse exited";
                break;
            case 7:
                line = "mouse wheel rotation=" + getInt(p, 12);
                break;
            case 8:
                line = "mouse acceleration " + p[15];
                synchronized (this)
                {
                    m_nAccMode = p[15];
                }
                send(mouseAccPacket());
                break;
            default:
                line = "mouse subtype " + sub;
                break;
        }
        log(line);
        synchronized (this)
        {
            m_mouse = line;
            screenChanged();
        }
    }

    private synchronized byte[] ledPacket()
    {
        byte[] p = header(16, 0, 9);
        p[11] = (byte) m_nLeds;
        return p;
    }

    private synchronized byte[] mouseAccPacket()
    {
        byte[] p = header(16, 0, 30);
        p[11] = (byte) m_nAccMode;
        return p;
    }

    private void screenChanged()
    {
        drawScreen();
        m_bFrameWanted = true;
    }

    private synchronized void drawScreen()
    {
        Graphics2D g = m_screen.createGraphics();
        g.setColor(new Color(0, 0, 128));
        g.fillRect(0, 0, m_nWidth, m_nHeight);
        Color[] bars = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.WHITE, Color.BLACK};
        for (int i = 0; i < bars.length; i++)
        {
            g.setColor(bars[i]);
            g.fillRect(i * m_nWidth / bars.length, 0, m_nWidth / bars.length, 60);
        }
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 16));
        String[] lines = {
            "DvcAppliance - remote access appliance stand-in, " + m_nWidth + "x" + m_nHeight,
            "Typed: " + m_typed,
            "Last key: " + m_lastKey,
            "Mouse: " + m_mouse,
            "Mouse acceleration: " + m_nAccMode,
            "LEDs: Num " + onOff(0x02) + "  Caps " + onOff(0x04) + "  Scroll " + onOff(0x01)};
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], 20, 100 + 24 * i);
        g.dispose();
    }

    private String onOff(int bit)
    {
        return (m_nLeds & bit) != 0 ? "on" : "off";
    }

    private void sendFrameIfWanted()
    {
        byte[] pixels;
        synchronized (this)
        {
            if (m_out == null || !m_bVideoStarted || m_bPaused || m_bLost || !m_bFrameWanted
                || (m_bEncryptGranted && m_rc4 == null))
                return;
            m_bFrameWanted = false;
            pixels = ((DataBufferByte) m_screen.getRaster().getDataBuffer()).getData().clone();
            m_frame = pixels;
        }
        try
        {
            sendFrame(pixels);
        }
        catch (IOException e)
        {
            // the session reader notices the closed connection
        }
    }

    /** Encodes the pixels as MP and CL commands and sends them as one frame. */
    private void sendFrame(byte[] pixels) throws IOException
    {
        ByteArrayOutputStream dvc = new ByteArrayOutputStream();
        int[] firstPixel = new int[pixels.length * 2 + 1];
        int i = 0;
        while (i < pixels.length)
        {
            firstPixel[dvc.size()] = i;
            dvc.write(0x80 | pixels[i]);
            int run = 0;
            while (i + 1 + run < pixels.length && pixels[i + 1 + run] == pixels[i])
                run++;
            i++;
            if (run >= 2)
            {
                // copy left: the count less 2, five bits a byte, least significant first
                int n = run - 2;
                do
                {
                    firstPixel[dvc.size()] = i;
                    dvc.write(0x20 | (n & 0x1f));
                    n >>>= 5;
                }
                while (n != 0);
                i += run;
            }
        }
        firstPixel[dvc.size()] = pixels.length;
        byte[] data = dvc.toByteArray();
        boolean encrypt;
        synchronized (this)
        {
            encrypt = m_rc4 != null;
        }
        int hdr = encrypt ? 28 : 24;
        int chunk = encrypt ? 1428 : MAX_PACKET - 24;
        int nPacket = 0;
        synchronized (this)
        {
            m_nFrameNumber++;
        }
        for (int off = 0; off < data.length; off += chunk)
        {
            int n = Math.min(chunk, data.length - off);
            byte[] p = new byte[hdr + ((n + 3) & ~3)];
            int flags = (off == 0 ? 0x01 : 0) | (off + n >= data.length ? 0x02 : 0) | (encrypt ? 0x04 : 0);
            byte[] h = header(hdr + n, flags, m_nType);
            System.arraycopy(h, 0, p, 0, 8);
            p[8] = (byte) (m_nFrameNumber >> 8);
            p[9] = (byte) m_nFrameNumber;
            p[10] = (byte) (nPacket >> 8);
            p[11] = (byte) nPacket++;
            putInt(p, 12, firstPixel[off]);
            putInt(p, 16, firstPixel[off + n] - firstPixel[off]);
            putInt(p, 20, (int) System.currentTimeMillis());
            System.arraycopy(data, off, p, hdr, n);
            synchronized (this)
            {
                if (m_out == null)
                    return;
                if (encrypt)
                {
                    putInt(p, 24, m_nWordsEncrypted);
                    encryptWords(p, 28);
                }
                m_out.write(p, 0, hdr + n);
                m_out.flush();
            }
        }
    }

    private void initRc4(byte[] key)
    {
        m_rc4 = new int[256];
        for (int i = 0; i < 256; i++)
            m_rc4[i] = i;
        for (int i = 0, j = 0; i < 256; i++)
        {
            j = (j + m_rc4[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = m_rc4[i];
            m_rc4[i] = m_rc4[j];
            m_rc4[j] = t;
        }
        m_rc4i = m_rc4j = m_nWordsEncrypted = 0;
    }

    /** RC4 over 4-byte words: the keystream's bytes go to each word's bytes 3, 2, 1, 0. */
    private void encryptWords(byte[] p, int start)
    {
        for (int w = start; w < p.length; w += 4)
        {
            for (int b = 3; b >= 0; b--)
            {
                m_rc4i = (m_rc4i + 1) & 0xff;
                m_rc4j = (m_rc4j + m_rc4[m_rc4i]) & 0xff;
                int t = m_rc4[m_rc4i];
                m_rc4[m_rc4i] = m_rc4[m_rc4j];
                m_rc4[m_rc4j] = t;
                p[w + b] ^= m_rc4[(m_rc4[m_rc4i] + m_rc4[m_rc4j]) & 0xff];
            }
            m_nWordsEncrypted++;
        }
    }

    private void send(byte[] p) throws IOException
    {
        synchronized (this)
        {
            if (m_out == null)
                return;
            m_out.write(p, 0, getInt(p, 0));
            m_out.flush();
        }
    }

    private void closeConsole() throws IOException
    {
        Socket s;
        synchronized (this)
        {
            s = m_console;
        }
        if (s != null)
            s.close();
    }

    private static byte[] header(int len, int flags, int type)
    {
        byte[] p = new byte[len];
        putInt(p, 0, len);
        p[6] = (byte) flags;
        p[7] = (byte) type;
        return p;
    }

    private static int getInt(byte[] p, int off)
    {
        return (p[off] & 0xff) << 24 | (p[off + 1] & 0xff) << 16 | (p[off + 2] & 0xff) << 8 | (p[off + 3] & 0xff);
    }

    private static void putInt(byte[] p, int off, int v)
    {
        p[off] = (byte) (v >> 24);
        p[off + 1] = (byte) (v >> 16);
        p[off + 2] = (byte) (v >> 8);
        p[off + 3] = (byte) v;
    }

    private static String hex(int v)
    {
        return (v < 16 ? "0" : "") + Integer.toHexString(v).toUpperCase();
    }
}

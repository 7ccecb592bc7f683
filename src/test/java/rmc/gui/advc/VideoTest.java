package rmc.gui.advc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

import rmc.gui.advc.protocol.DSData;
import rmc.gui.advc.videotask.IIndexColorModel;
import rmc.gui.advc.videotask.VideoImageView;
import rmc.gui.advc.videotask.VideoModel;
import stubs.BrowserPage;
import stubs.DvcAppliance;

/**
 * Jobs 3, 4 and 5: the remote screen, encrypted or not, and video lost; then
 * the rules they rest on.
 */
public class VideoTest
{
    private DvcAppliance m_appliance;

    @After
    public void stopAppliance() throws Exception
    {
        Consoles.cleanUp(m_appliance);
    }

    /** The description of the status icon, the file it was loaded from. */
    private static String icon(Container c)
    {
        // Depth first; the first label with an ImageIcon wins, and null means none was found.
        for (Component child : c.getComponents())
        {
            if (child instanceof JLabel && ((JLabel) child).getIcon() instanceof ImageIcon)
                return ((ImageIcon) ((JLabel) child).getIcon()).getDescription();
            if (child instanceof Container && icon((Container) child) != null)
                return icon((Container) child);
        }
        return null;
    }

    /** Whether the picture that the view shows has the appliance's colour at (x, y). */
    private boolean shows(VideoImageView view, int x, int y) throws Exception
    {
        // Drawing into an RGB image compares colours whatever the view's own image type is.
        BufferedImage shown = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        shown.getGraphics().drawImage(view.getViewImage(), 0, 0, null);
        Field f = VideoImageView.class.getDeclaredField("m_model");
        f.setAccessible(true);
        Method m = VideoModel.class.getDeclaredMethod("getColorModel");
        m.setAccessible(true);
        IndexColorModel colours = ((IIndexColorModel) m.invoke(f.get(view))).getIndexColorModel();
        // Only for an 800-pixel-wide screen, since the index is y * 800 + x; & 0xff turns the
        // signed byte into a palette index 0 to 255.
        return shown.getRGB(x, y) == colours.getRGB(m_appliance.getFrame()[y * 800 + x] & 0xff);
    }

    /** Job 3: the appliance's screen decoded at its resolution. */
    @Test
    public void showsTheRemoteScreen() throws Exception
    {
        m_appliance = Consoles.appliance("ENCRYPT=NO");
        JFrame frame = Consoles.application(Consoles.args());
        Consoles.showsScreen(frame, m_appliance);
        VideoImageView view = Consoles.find(frame.getContentPane(), VideoImageView.class);
        assertEquals(new Dimension(800, 600), view.getPreferredSize());
        assertTrue(icon(frame.getContentPane()).endsWith("clear.gif"));
        // The last column and the last row, so the whole width and height must have been decoded.
        Consoles.waitFor(() -> shows(view, 799, 300) && shows(view, 400, 599));
        Consoles.close(frame, m_appliance);
    }

    /** Job 4: RC4-encrypted video still decodes, and the icon turns to the lock. */
    @Test
    public void decodesEncryptedVideo() throws Exception
    {
        m_appliance = Consoles.appliance();
        JFrame frame = Consoles.application(Consoles.args());
        Consoles.received(m_appliance, "capabilities offered 0x3, granted 0x3, max receive size 32768");
        Consoles.received(m_appliance, "encryption key, 16 bytes");
        Consoles.showsScreen(frame, m_appliance);
        Consoles.waitFor(() -> icon(frame.getContentPane()).endsWith("lock.gif"));
        Consoles.close(frame, m_appliance);
    }

    /** Job 5: lost sync shows Video Lost until the video comes again. */
    @Test
    public void showsVideoLost() throws Exception
    {
        m_appliance = Consoles.appliance();
        JFrame frame = Consoles.application(Consoles.args());
        Consoles.showsScreen(frame, m_appliance);
        JLabel lost = Consoles.label(frame, "Video Lost");
        // Hidden before lost sync arrives.
        assertTrue(!lost.isVisible());
        m_appliance.command("lost");
        Consoles.waitFor(() -> lost.isVisible());
        m_appliance.command("video");
        Consoles.waitFor(() -> !lost.isVisible());
        // The screen must be drawn again once the video comes back.
        Consoles.showsScreen(frame, m_appliance);
        Consoles.close(frame, m_appliance);
    }

    /** The view takes the resolution that the video packets' type gives. */
    @Test
    public void followsTheResolution() throws Exception
    {
        m_appliance = Consoles.appliance("RESOLUTION=656x496");
        JFrame frame = Consoles.application(Consoles.args());
        Consoles.showsScreen(frame, m_appliance);
        VideoImageView view = Consoles.find(frame.getContentPane(), VideoImageView.class);
        assertEquals(656, view.getPixelArrayWidth());
        assertEquals(496, view.getPixelArrayHeight());
        assertEquals(new Dimension(656, 496), view.getPreferredSize());
        Consoles.close(frame, m_appliance);
    }

    /**
     * A frame that does not cover the screen is a decode error: the console
     * asks for the whole screen again (NAK), and a packet of a type it does
     * not know is given back to the pool.
     */
    @Test
    public void asksForTheScreenAgainOnADecodeError() throws Exception
    {
        m_appliance = Consoles.appliance("ENCRYPT=NO");
        BrowserPage page = Consoles.page(Consoles.args("NATIVELIB=NO"));
        vkvmApplet applet = Consoles.applet;
        JFrame frame = applet.getFrame();
        Consoles.showsScreen(frame, m_appliance);
        // Exactly one more NAK is expected.
        int naks = Consoles.count(m_appliance.getLog(), "video NAK");
        vkvmCommandControl cmdCtrl = applet.getCommandControl();
        // Both packets taken below must be returned to this queue.
        int free = cmdCtrl.getAvailableQueue().getUsedElements();

        DSData unknown = cmdCtrl.getAvailableQueue().getData();
        unknown.getData()[3] = 8;
        // Length 8 and type 63.
        unknown.getData()[7] = 63;
        cmdCtrl.getInputQueue().put(unknown);

        DSData video = cmdCtrl.getAvailableQueue().getData();
        byte[] b = video.getData();
        // Length 25, a 24-byte header and one data byte; flags 0x03 and type 3 are what
        // DvcAppliance.sendFrame gives a frame's only packet at 800x600.
        b[3] = 25;
        b[6] = 0x03;
        b[7] = 3;
        // 0x80 | 5 is a single MP pixel, so the frame covers one pixel, not the screen.
        b[24] = (byte) 0x85;
        cmdCtrl.getInputQueue().put(video);

        Consoles.receivedTimes(m_appliance, "video NAK", naks + 1);
        Consoles.showsScreen(frame, m_appliance);
        Consoles.waitFor(() -> cmdCtrl.getAvailableQueue().getUsedElements() >= free);
        page.leave();
        Consoles.received(m_appliance, "connection closed");
    }
}

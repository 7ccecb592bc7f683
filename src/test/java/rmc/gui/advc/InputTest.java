package rmc.gui.advc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rmc.gui.advc.protocol.DSData;
import stubs.BrowserPage;
import stubs.DvcAppliance;

/**
 * Jobs 6, 7, 9, 10, 11 and 12: keyboard and mouse from the console's window
 * (the Java key listener, NATIVELIB=NO) to the appliance stand-in.
 */
public class InputTest
{
    private DvcAppliance m_appliance;
    private BrowserPage m_page;
    private vkvmApplet m_applet;
    private Robot m_robot;

    @Before
    public void open() throws Exception
    {
        m_appliance = Consoles.appliance("ENCRYPT=NO");
        m_page = Consoles.page(Consoles.args("NATIVELIB=NO"));
        m_applet = Consoles.applet;
        Consoles.showsScreen(m_applet.getFrame(), m_appliance);
        m_robot = new Robot();
        // 30 ms between robot events gives the console time to handle each one.
        m_robot.setAutoDelay(30);
    }

    @After
    public void leave() throws Exception
    {
        m_page.leave();
        Consoles.received(m_appliance, "connection closed");
        m_appliance.stop();
    }

    /** The appliance's lines from the index on that start with the prefix. */
    private List<String> lines(int from, String prefix)
    {
        List<String> all = m_appliance.getLog();
        List<String> lines = new ArrayList<String>();
        // Only lines at or after the index count, so events from earlier steps never match.
        for (String line : all.subList(from, all.size()))
            if (line.startsWith(prefix))
                lines.add(line);
        return lines;
    }

    private void type(int... codes)
    {
        for (int code : codes)
        {
            m_robot.keyPress(code);
            m_robot.keyRelease(code);
        }
        // Returns only once the event queue has handled the typed keys.
        m_robot.waitForIdle();
    }

    private void keysArrive(int from, String... keys) throws Exception
    {
        try
        {
            // On timeout the start index and the whole log are reported instead of a bare failure.
            Consoles.waitFor(() -> Consoles.keys(m_appliance, from).size() >= keys.length);
        }
        catch (AssertionError e)
        {
            throw new AssertionError(from + " " + m_appliance.getLog());
        }
        assertEquals(Arrays.asList(keys), Consoles.keys(m_appliance, from));
    }

    /** Focuses another window, as a user switching away from the console. */
    private JFrame other() throws Exception
    {
        JFrame other = new JFrame("other");
        JTextField field = new JTextField(10);
        SwingUtilities.invokeAndWait(() ->
        {
            other.add(field);
            other.setBounds(0, 700, 200, 60);
            other.setVisible(true);
            field.requestFocus();
        });
        // Waits until the field holds the focus, so the console has lost it.
        Consoles.waitFor(() -> field.hasFocus());
        return other;
    }

    /** Job 6: typed keys arrive as USB codes. */
    @Test
    public void typedKeysArriveAsUsbCodes() throws Exception
    {
        // Clicking the video gives it the focus the typed keys go to.
        Consoles.click(m_applet.getVideoPanel());
        int from = m_appliance.getLog().size();
        type(KeyEvent.VK_A, KeyEvent.VK_1);
        // A is 0x04 and 1 is 0x1E.
        keysArrive(from, "press 0x04", "release 0x04", "press 0x1E", "release 0x1E");
    }

    /** Job 7: the Ctrl, Alt and SysReq boxes wrap the next typed key. */
    @Test
    public void prefixBoxesWrapTheNextKey() throws Exception
    {
        wraps(m_applet.m_jcControl, "0xE0");
        wraps(m_applet.m_jcAlt, "0xE2");
        wraps(m_applet.m_jcbSysReq, "0x46");
    }

    /** Ticks the box, types C into the video, and clears the box again. */
    private void wraps(JCheckBox box, String usb) throws Exception
    {
        Consoles.click(box);
        Consoles.click(m_applet.getVideoPanel());
        int from = m_appliance.getLog().size();
        type(KeyEvent.VK_C);
        // The prefix is pressed before C (0x06) and released after it.
        keysArrive(from, "press " + usb, "press 0x06", "release 0x06", "release " + usb);
        // Unticked again so the next box's key is not wrapped by this one too.
        Consoles.click(box);
    }

    /** Job 9: on activation the remote Caps Lock is made to match the local one. */
    @Test
    public void locksAreBroughtInStepOnActivation() throws Exception
    {
        JFrame other = other();
        try
        {
            // Caps Lock is turned on while another window has the focus, so the console sees no
            // key, only the changed state on activation.
            type(KeyEvent.VK_CAPS_LOCK);
            Consoles.waitFor(() -> Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK));
            int from = m_appliance.getLog().size();
            Consoles.click(m_applet.getVideoPanel());
            // The appliance's LED status is asked for first; only then is the Caps Lock toggle
            // (0x39) sent.
            Consoles.waitFor(() -> lines(from, "LED status request").size() > 0);
            keysArrive(from, "press 0x39", "release 0x39");
            // the appliance reports Caps Lock on; it now matches, and nothing more is sent
            Thread.sleep(500);
            assertEquals(2, Consoles.keys(m_appliance, from).size());
        }
        finally
        {
            // Caps Lock is turned off again in the other window, restoring the local state without
            // a key reaching the console.
            SwingUtilities.invokeAndWait(() -> other.getContentPane().getComponent(0).requestFocus());
            Thread.sleep(300);
            type(KeyEvent.VK_CAPS_LOCK);
            other.dispose();
        }
    }

    /** Job 10: losing the focus sends focus lost, and a held Alt is released. */
    @Test
    public void losingTheFocusReleasesAlt() throws Exception
    {
        Consoles.click(m_applet.getVideoPanel());
        int from = m_appliance.getLog().size();
        // Alt is held while the focus moves and released only in the other window.
        m_robot.keyPress(KeyEvent.VK_ALT);
        keysArrive(from, "press 0xE2");
        JFrame other = other();
        m_robot.keyRelease(KeyEvent.VK_ALT);
        Consoles.waitFor(() -> lines(from, "focus lost").size() > 0);
        // After the held Alt's press the console sends a release, then one more press and release,
        // as the listener does on deactivation.
        keysArrive(from, "press 0xE2", "release 0xE2", "press 0xE2", "release 0xE2");
        other.dispose();
    }

    /** Job 11: the mouse over the video, in remote pixels. */
    @Test
    public void mouseEventsArriveInRemotePixels() throws Exception
    {
        Point p = m_applet.getVideoPanel().getLocationOnScreen();
        m_robot.mouseMove(p.x + 100, p.y + 50);
        Consoles.received(m_appliance, "mouse entered");
        // Positions are in remote pixels: 100, 50 from the panel's corner.
        Consoles.received(m_appliance, "mouse moved x=100 y=50");
        int from = m_appliance.getLog().size();
        m_robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        m_robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        m_robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        m_robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
        m_robot.mouseWheel(2);
        Consoles.waitFor(() -> lines(from, "mouse wheel").size() > 0);
        // Left button is 0x10, right is 0x04; two wheel notches arrive as rotation -1. Only the
        // first five mouse lines are compared.
        assertEquals(Arrays.asList("mouse pressed buttons=0x10", "mouse released buttons=0x10",
            "mouse pressed buttons=0x04", "mouse released buttons=0x04", "mouse wheel rotation=-1"),
            lines(from, "mouse ").subList(0, 5));
        // released: the moves that follow carry no held button
        assertFalse(m_applet.m_mouseListener.m_bMouseButtonLeftDown || m_applet.m_mouseListener.m_bMouseButtonRightDown);
        // 50 pixels left of the panel takes the pointer out of it.
        m_robot.mouseMove(p.x - 50, p.y + 50);
        Consoles.received(m_appliance, "mouse exited");

        // positions past the picture's edges are held to them
        SwingUtilities.invokeAndWait(() -> m_applet.m_mouseListener.mouseMoved(
            new MouseEvent(m_applet.getVideoPanel(), MouseEvent.MOUSE_MOVED, 0, 0, -5, 900, 0, false)));
        // x = -5 is held to 0, and y = 900 to 600, the picture's height.
        Consoles.received(m_appliance, "mouse moved x=0 y=600");
    }

    /** Job 12: the acceleration box sends its mode, and follows the appliance's without sending again. */
    @Test
    public void accelerationFollowsTheBoxAndTheAppliance() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> m_applet.m_jcbxMouseAcc.setSelectedItem("Linux"));
        Consoles.received(m_appliance, "mouse acceleration 8");
        SwingUtilities.invokeAndWait(() -> m_applet.m_jcbxMouseAcc.setSelectedItem("Windows"));
        Consoles.received(m_appliance, "mouse acceleration 1");
        // the appliance's answers to both come back first
        Thread.sleep(500);

        vkvmCommandControl cmdCtrl = m_applet.getCommandControl();
        // A free packet from the available queue is filled and put on the input queue, to be
        // handled as an answer from the appliance.
        DSData answer = cmdCtrl.getAvailableQueue().getData();
        // Bytes 3, 7 and 11 carry the values the console reads as Netware.
        answer.getData()[3] = 16;
        answer.getData()[7] = 30;
        answer.getData()[11] = 9;
        cmdCtrl.getInputQueue().put(answer);
        Consoles.waitFor(() -> "Netware".equals(m_applet.m_jcbxMouseAcc.getSelectedItem()));
        Thread.sleep(300);
        // Following the appliance's mode sends nothing back: the count stays at the two sent by
        // the box.
        assertEquals(2, Consoles.count(m_appliance.getLog(), "mouse acceleration"));
    }
}

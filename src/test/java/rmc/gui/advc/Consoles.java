package rmc.gui.advc;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import rmc.gui.advc.videotask.VideoImageView;
import stubs.BrowserPage;
import stubs.DvcAppliance;

/**
 * Test helper: the appliance stand-in on a free loopback port, and consoles
 * joined to it as the program joins them (vkvmApplet.main, or a page).
 */
class Consoles
{
    static final String ID = "secret";

    /** The port of the appliance started last */
    static int port;

    /** The applet of the page opened last */
    static vkvmApplet applet;

    /**
     * After a test: closes the dialogs and console windows that it left
     * open, so that they cover no window of the next test, then stops the
     * appliance.
     */
    static void cleanUp(DvcAppliance appliance) throws Exception
    {
        // Windows are closed on the event thread. JFrames get WINDOW_CLOSING so they run their own
        // closing.
        for (final Window w : Window.getWindows())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    if (w instanceof JDialog && w.isShowing())
                        w.dispose();
                    else if (w instanceof JFrame && w.isShowing())
                        w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                }
            });
        }
        // Gives the event thread time to close the windows before the appliance stops.
        Thread.sleep(300);
        if (appliance != null)
            appliance.stop();
    }

    /** Starts the appliance stand-in on a free port. */
    static DvcAppliance appliance(String... args) throws Exception
    {
        // The fixed arguments go after the caller's. PORT=0 lets the system pick a free port,
        // which start returns. For example, appliance("REFERENCEDVC=YES") passes 4 arguments,
        // REFERENCEDVC=YES first.
        String[] all = Arrays.copyOf(args, args.length + 3);
        all[args.length] = "PORT=0";
        all[args.length + 1] = "SESSIONNO=1";
        all[args.length + 2] = "VKVMSESSION=" + ID;
        DvcAppliance appliance = new DvcAppliance(all);
        port = appliance.start();
        return appliance;
    }

    /** The arguments that point a console at the appliance started last. */
    static String[] args(String... more)
    {
        // The 4 fixed arguments come first and the caller's extras follow, so
        // args("REFERENCEDVC=YES") gives 5.
        String[] all = Arrays.copyOf(new String[] {"IPADDRESS=127.0.0.1", "PORT=" + port, "SESSIONNO=1",
            "VKVMSESSION=" + ID}, 4 + more.length);
        System.arraycopy(more, 0, all, 4, more.length);
        return all;
    }

    /**
     * Starts the application (vkvmApplet.main) on a thread of its own, and
     * returns its window.
     */
    static JFrame application(final String... args) throws Exception
    {
        // Reset before main starts, so the new console makes its own status line.
        freshStatusLine();
        // The new window is the first showing JFrame that was not open before main started.
        final Set<Frame> before = new HashSet<Frame>(Arrays.asList(Frame.getFrames()));
        Thread main = new Thread("vkvmApplet.main")
        {
            public void run()
            {
                vkvmApplet.main(args);
            }
        };
        main.start();
        return waitFor(new Callable<JFrame>()
        {
            public JFrame call()
            {
                for (Frame f : Frame.getFrames())
                    if (!before.contains(f) && f instanceof JFrame && f.isShowing())
                        return (JFrame) f;
                return null;
            }
        });
    }

    /** Opens a page that hosts the applet with these parameters. */
    static BrowserPage page(String... params) throws Exception
    {
        freshStatusLine();
        BrowserPage page = new BrowserPage(params);
        applet = page.open();
        return page;
    }

    /** vkvmStatusMsgs keeps the first status line of the JVM; each console gets its own. */
    private static void freshStatusLine() throws Exception
    {
        Field f = vkvmStatusMsgs.class.getDeclaredField("m_ourInstance");
        f.setAccessible(true);
        // Relies on the field name m_ourInstance. A rename fails here at run time with
        // NoSuchFieldException.
        f.set(null, null);
    }

    /** Clicks a button of the console's window with the mouse, as a user does. */
    static void press(JFrame frame, String text) throws Exception
    {
        click(button(frame.getContentPane(), text));
    }

    /** Clicks the middle of a component with the mouse. */
    static void click(Component c) throws Exception
    {
        Point p = c.getLocationOnScreen();
        Robot robot = new Robot();
        // 20 ms between Robot events, so the press and release reach the button as separate
        // events.
        robot.setAutoDelay(20);
        robot.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }

    /**
     * Presses Close and waits for the appliance to see the connection close,
     * so that stopping the appliance does not end the session first.
     */
    static void close(JFrame frame, DvcAppliance appliance) throws Exception
    {
        // Counts before pressing, then waits for one more, so earlier closes in the log do not
        // count.
        int closed = count(appliance.getLog(), "connection closed");
        press(frame, "Close");
        receivedTimes(appliance, "connection closed", closed + 1);
    }

    private static JButton button(Container c, String text)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof JButton && text.equals(((JButton) child).getText()))
                return (JButton) child;
            if (child instanceof Container && button((Container) child, text) != null)
                return button((Container) child, text);
        }
        return null;
    }

    /** Finds the label with the text in the window's layers. */
    static JLabel label(JFrame frame, String text)
    {
        // Looks only at direct children of the layered pane.
        for (Component child : frame.getLayeredPane().getComponents())
            if (child instanceof JLabel && text.equals(((JLabel) child).getText()))
                return (JLabel) child;
        return null;
    }

    /** Waits up to 20 s for a non-null, non-false answer. */
    static <T> T waitFor(Callable<T> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end)
        {
            T t = condition.call();
            // Boolean.FALSE keeps waiting, and any other non-null value is returned. After 20000
            // ms it throws AssertionError. An exception from the condition ends the wait at once.
            if (t != null && !Boolean.FALSE.equals(t))
                return t;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the appliance stand-in to print a line containing the text. */
    static void received(DvcAppliance appliance, String text) throws Exception
    {
        assertTrue("appliance did not print " + text + ": " + appliance.getLog(), appliance.waitFor(text, 20000));
    }

    /** Waits for the number of lines containing the text to reach n. */
    static void receivedTimes(final DvcAppliance appliance, final String text, final int n) throws Exception
    {
        waitFor(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return count(appliance.getLog(), text) >= n;
            }
        });
    }

    /** The keys the appliance received from the line index on, as "press 0x04" and "release 0x04". */
    static List<String> keys(DvcAppliance appliance, int from)
    {
        List<String> all = appliance.getLog();
        List<String> keys = new ArrayList<String>();
        // Lines before index from are skipped. A line "key press 0x04" gives "press 0x04".
        for (String line : all.subList(from, all.size()))
            if (line.startsWith("key "))
                keys.add(line.substring(4));
        return keys;
    }

    static int count(List<String> lines, String text)
    {
        int n = 0;
        for (String line : lines)
            if (line.contains(text))
                n++;
        return n;
    }

    /** Finds the first component of a type in a window. */
    static <T> T find(Container c, Class<T> type)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Container)
            {
                T t = find((Container) child, type);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /** The text of the window's status line. */
    static String status(JFrame frame)
    {
        // The first JTextField in the content pane is taken as the status line.
        return find(frame.getContentPane(), JTextField.class).getText();
    }

    /** Waits for the status line to read the text. */
    static void status(final JFrame frame, final String text) throws Exception
    {
        waitFor(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return text.equals(status(frame));
            }
        });
    }

    /** The palette indices the console decoded, row by row, for the width and height it shows. */
    static byte[] pixels(JFrame frame) throws Exception
    {
        VideoImageView view = find(frame.getContentPane(), VideoImageView.class);
        Field f = VideoImageView.class.getDeclaredField("m_model");
        f.setAccessible(true);
        Object model = f.get(view);
        Method m = model.getClass().getDeclaredMethod("getPixelData");
        m.setAccessible(true);
        byte[] all = (byte[]) m.invoke(model);
        // Keeps only width times height bytes, so 640x480 gives 307200, and the bytes past that do
        // not affect the comparison.
        return Arrays.copyOf(all, view.getPixelArrayWidth() * view.getPixelArrayHeight());
    }

    /** Waits until the console shows the appliance's last frame. */
    static void showsScreen(final JFrame frame, final DvcAppliance appliance) throws Exception
    {
        waitFor(new Callable<Boolean>()
        {
            public Boolean call() throws Exception
            {
                // getFrame is null until the appliance has sent a frame, and that keeps the wait
                // going.
                return appliance.getFrame() != null && Arrays.equals(appliance.getFrame(), pixels(frame));
            }
        });
    }

    /** Waits for a message dialog with the title, presses OK, and returns its message. */
    static String closeDialog(String title) throws Exception
    {
        return answer(title, JOptionPane.OK_OPTION);
    }

    /**
     * Waits for an option dialog with the title, answers it as a user does
     * (JOptionPane.YES_OPTION, NO_OPTION, OK_OPTION), and returns its message.
     */
    static String answer(final String title, final int value) throws Exception
    {
        final JDialog dialog = waitFor(new Callable<JDialog>()
        {
            public JDialog call()
            {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                        return (JDialog) w;
                return null;
            }
        });
        final JOptionPane pane = find(dialog.getContentPane(), JOptionPane.class);
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                // Setting the value on the event thread closes the option dialog, as pressing its
                // button does.
                pane.setValue(Integer.valueOf(value));
            }
        });
        return String.valueOf(pane.getMessage());
    }
}

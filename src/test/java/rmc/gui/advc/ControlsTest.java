/*
 * Drives the console end to end against a DvcAppliance. Each test opens a session, either as a
 * browser page through page() or as an application frame. It then acts through buttons, file and
 * message dialogs, the command control or a child JVM, and checks the appliance's log, the files
 * written or the windows left showing. m_appliance is the state a test shares with the @After
 * hook. Tests that use page() finish through leave(), so they pass only once the appliance has
 * logged the connection's close.
 */
package rmc.gui.advc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import rmc.gui.advc.keyboard.KeyStroke;
import rmc.gui.advc.utils.Trace;
import stubs.BrowserPage;
import stubs.DvcAppliance;

/**
 * Jobs 13, 14, 15, 17, 18, 19 and 22: the console's controls, the end of a
 * session from either side, the heartbeat and the trace log.
 */
public class ControlsTest
{
    /**
     * The running test's appliance, set by the test or by page() and handed to Consoles.cleanUp
     * after every test.
     */
    private DvcAppliance m_appliance;

    /**
     * JUnit runs this after failing tests too, so a session an assertion left open still reaches
     * Consoles.cleanUp.
     */
    @After
    public void stopAppliance() throws Exception
    {
        Consoles.cleanUp(m_appliance);
    }

    private BrowserPage page() throws Exception
    {
        // The appliance is made before the page that connects to it, and the page is returned only
        // after Consoles.showsScreen has checked the applet's frame against that appliance.
        m_appliance = Consoles.appliance("ENCRYPT=NO");
        BrowserPage page = Consoles.page(Consoles.args("NATIVELIB=NO"));
        Consoles.showsScreen(Consoles.applet.getFrame(), m_appliance);
        return page;
    }

    private void leave(BrowserPage page) throws Exception
    {
        page.leave();
        // A test ending here fails unless leaving the page makes the appliance log "connection
        // closed".
        Consoles.received(m_appliance, "connection closed");
    }

    /** Job 13: Send Macro sends Ctrl-Alt-Del's strokes in order; a shifted stroke goes inside Shift. */
    @Test
    public void sendsMacroStrokesInOrder() throws Exception
    {
        BrowserPage page = page();
        assertEquals("Ctrl-Alt-Del", Consoles.applet.m_jcbMacroList.getSelectedItem().toString());
        Consoles.press(Consoles.applet.getFrame(), "Send Macro");
        // Key lines are counted from index 0 and awaited until six arrive: left Ctrl (0xE0), left
        // Alt (0xE2) and Delete (0x4C) in USB HID usages, pressed in that order and released in
        // reverse.
        Consoles.waitFor(() -> Consoles.keys(m_appliance, 0).size() >= 6);
        assertEquals(Arrays.asList("press 0xE0", "press 0xE2", "press 0x4C", "release 0x4C", "release 0xE2",
            "release 0xE0"), Consoles.keys(m_appliance, 0));

        // Later key lines are read from this index, so the macro's six lines are left out of the
        // next comparison.
        int from = m_appliance.getLog().size();
        Consoles.applet.getCommandControl().cmdSendKeystrokes(new KeyStroke[] {
            new KeyStroke(true, KeyEvent.VK_A, true), new KeyStroke(false, KeyEvent.VK_A, true),
            new KeyStroke(true, KeyEvent.VK_F1, true)});
        Consoles.waitFor(() -> Consoles.keys(m_appliance, from).size() >= 7);
        // In the expected trace each A stroke sits inside a left Shift (0xE1) press and release,
        // both for A's press (0x04) and for its release, while F1 (0x3A) is sent alone.
        assertEquals(Arrays.asList("press 0xE1", "press 0x04", "release 0xE1", "press 0xE1", "release 0x04",
            "release 0xE1", "press 0x3A"), Consoles.keys(m_appliance, from));
        leave(page);
    }

    /** Job 14: Refresh clears the picture, sends a NAK, and the whole screen comes again. */
    @Test
    public void refreshAsksForTheWholeScreen() throws Exception
    {
        BrowserPage page = page();
        JFrame frame = Consoles.applet.getFrame();
        // Counting the NAKs first lets the wait below require exactly one more after Refresh.
        int naks = Consoles.count(m_appliance.getLog(), "video NAK");
        m_appliance.command("lost");
        Consoles.press(frame, "Refresh");
        Consoles.receivedTimes(m_appliance, "video NAK", naks + 1);
        // The cleared picture is expected as 800 × 600 = 480,000 bytes from Consoles.pixels, every
        // one 0xff.
        byte[] cleared = new byte[800 * 600];
        Arrays.fill(cleared, (byte) 0xff);
        Consoles.waitFor(() -> Arrays.equals(cleared, Consoles.pixels(frame)));
        // After the video command the frame must pass showsScreen again, meaning the whole screen
        // was redrawn.
        m_appliance.command("video");
        Consoles.showsScreen(frame, m_appliance);
        leave(page);
    }

    /** Answers the snapshot's file chooser with a name, or cancels it when the name is null. */
    private static void choose(File file) throws Exception
    {
        // Scans every window for a showing JDialog titled "Save Snapshot Image"; the lambda gives
        // null until one is found.
        JDialog dialog = Consoles.waitFor(() ->
        {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && "Save Snapshot Image".equals(((JDialog) w).getTitle()))
                    return (JDialog) w;
            return null;
        });
        JFileChooser chooser = Consoles.find(dialog.getContentPane(), JFileChooser.class);
        // The chooser is answered on the Swing thread, and invokeAndWait makes choose return only
        // after the answer is given.
        SwingUtilities.invokeAndWait(() ->
        {
            if (file == null)
                chooser.cancelSelection();
            else
            {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
    }

    private void snapshot(JFrame frame, File file) throws Exception
    {
        // Create Snapshot is pressed from another thread so this thread stays free to answer the
        // chooser in choose. Any exception from the press is dropped.
        new Thread(() ->
        {
            try
            {
                Consoles.press(frame, "Create Snapshot");
            }
            catch (Exception e)
            {
            }
        }).start();
        choose(file);
    }

    /** Job 15: a JPEG of the picture; .jpg appended; overwriting only after a yes; cancel writes nothing. */
    @Test
    public void writesSnapshots() throws Exception
    {
        BrowserPage page = page();
        JFrame frame = Consoles.applet.getFrame();
        // A fresh folder, so the listing at the end holds only the files this test writes.
        File dir = Files.createTempDirectory("snap").toFile();

        // A name with no extension is saved as screen.jpg, then read back to check the 800 × 600
        // size.
        snapshot(frame, new File(dir, "screen"));
        File jpg = new File(dir, "screen.jpg");
        Consoles.waitFor(() -> jpg.length() > 0);
        BufferedImage image = ImageIO.read(jpg);
        assertEquals(800, image.getWidth());
        assertEquals(600, image.getHeight());

        // A name already ending in .jpeg is kept as given; the final listing shows no other file
        // for it.
        snapshot(frame, new File(dir, "screen.jpeg"));
        Consoles.waitFor(() -> new File(dir, "screen.jpeg").length() > 0);

        // The three bytes "old" stand in screen.jpg. After a No to the replace question and 500
        // ms, they must still be there unchanged.
        byte[] old = "old".getBytes();
        Files.write(jpg.toPath(), old);
        snapshot(frame, jpg);
        assertEquals("screen.jpg already exists. Do you want to replace it?",
            Consoles.answer("Output File Exists", JOptionPane.NO_OPTION));
        Thread.sleep(500);
        assertArrayEquals(old, Files.readAllBytes(jpg.toPath()));

        snapshot(frame, jpg);
        Consoles.answer("Output File Exists", JOptionPane.YES_OPTION);
        // After a Yes the file must grow past three bytes. The 300 ms pause gives the writer time
        // before the image is read back.
        Consoles.waitFor(() -> jpg.length() > old.length);
        Thread.sleep(300);
        assertEquals(800, ImageIO.read(jpg).getWidth());

        // A null file cancels the chooser. Afterwards the folder must hold exactly the two earlier
        // files.
        snapshot(frame, null);
        Thread.sleep(500);
        assertEquals(new HashSet<String>(Arrays.asList("screen.jpg", "screen.jpeg")),
            new HashSet<String>(Arrays.asList(dir.list())));
        leave(page);
    }

    /**
     * Live non-daemon threads other than the AWT- and Java2D ones, which the toolkit starts and
     * keeps.
     */
    private static Set<Thread> keepingTheJvmAlive()
    {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.isAlive() && !t.isDaemon() && !t.getName().startsWith("AWT-") && !t.getName().startsWith("Java2D"))
                threads.add(t);
        return threads;
    }

    /** Job 17: Close, or the window's close box, ends the session, and no thread of the console keeps the process. */
    @Test
    public void closeEndsTheSession() throws Exception
    {
        m_appliance = Consoles.appliance();
        // Taken before any console opens, so only threads started later count against the console.
        Set<Thread> before = keepingTheJvmAlive();
        JFrame frame = Consoles.application(Consoles.args());
        Consoles.showsScreen(frame, m_appliance);
        Consoles.close(frame, m_appliance);
        Consoles.waitFor(() -> !frame.isDisplayable());

        JFrame second = Consoles.application(Consoles.args());
        Consoles.showsScreen(second, m_appliance);
        // as the window manager does for the close box
        SwingUtilities.invokeLater(() -> second.dispatchEvent(new WindowEvent(second, WindowEvent.WINDOW_CLOSING)));
        // Two closes logged: one from Consoles.close on the first frame, one from the
        // WINDOW_CLOSING event on the second.
        Consoles.receivedTimes(m_appliance, "connection closed", 2);
        Consoles.waitFor(() -> !second.isDisplayable());
        // Passes only once every thread still keeping the JVM alive was already present before the
        // first console opened.
        Consoles.waitFor(() -> before.containsAll(keepingTheJvmAlive()));
    }

    /** Job 18: the appliance's user disconnect, or its closing, brings the dialog, then the console closes. */
    @Test
    public void applianceEndsTheSession() throws Exception
    {
        m_appliance = Consoles.appliance();
        JFrame frame = Consoles.application(Consoles.args());
        Consoles.status(frame, "Ready");
        m_appliance.command("disconnect");
        // The dialog's message is checked. The frame must then be disposed, with its status left
        // at "Remote connection closed".
        assertEquals("The connection was closed by the remote system.", Consoles.closeDialog("Connection Closed"));
        Consoles.waitFor(() -> !frame.isDisplayable());
        assertEquals("Remote connection closed", Consoles.status(frame));

        JFrame second = Consoles.application(Consoles.args());
        Consoles.status(second, "Ready");
        m_appliance.stop();
        // Nulled once stopped here, so the @After hook receives null and not the stopped
        // appliance.
        m_appliance = null;
        Consoles.closeDialog("Connection Closed");
        Consoles.waitFor(() -> !second.isDisplayable());
        // After 500 ms no dialog may still be showing, so stopping the appliance raised only the
        // one Connection Closed dialog.
        Thread.sleep(500);
        // one dialog only
        assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof JDialog));
    }

    /** Job 19: a heartbeat every 10 s. */
    @Test
    public void sendsAHeartbeatEveryTenSeconds() throws Exception
    {
        m_appliance = Consoles.appliance();
        JFrame frame = Consoles.application(Consoles.args());
        Consoles.received(m_appliance, "heartbeat");
        // Timed from when the first heartbeat is seen. After 9 s there is still one, and the
        // second must come within 11.5 s of the first. A second at 10.2 s passes; one at 11.6 s
        // fails.
        long first = System.currentTimeMillis();
        Thread.sleep(9000);
        assertEquals(1, Consoles.count(m_appliance.getLog(), "heartbeat"));
        Consoles.receivedTimes(m_appliance, "heartbeat", 2);
        assertTrue(System.currentTimeMillis() - first < 11500);
        Consoles.close(frame, m_appliance);
    }

    private String runIn(File dir) throws Exception
    {
        File out = new File(dir, "out.txt");
        // The console runs in a child JVM limited to java.desktop, from target/classes. The
        // working folder is dir, and its output goes to out.txt.
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
            "--limit-modules", "java.desktop", "-cp", new File("target/classes").getAbsolutePath(),
            "rmc.gui.advc.vkvmApplet"));
        cmd.addAll(Arrays.asList(Consoles.args()));
        int started = Consoles.count(m_appliance.getLog(), "video start");
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
        // Counting "video start" beforehand makes the wait match this run's session. The child
        // then runs one more second before it is destroyed and its output read.
        Consoles.receivedTimes(m_appliance, "video start", started + 1);
        Thread.sleep(1000);
        p.destroy();
        p.waitFor();
        return new String(Files.readAllBytes(out.toPath()));
    }

    /** Job 22: trace lines with a trace.properties in the working folder, none without. */
    @Test
    public void writesTraceLinesWhenAsked() throws Exception
    {
        m_appliance = Consoles.appliance();
        File dir = Files.createTempDirectory("trace").toFile();
        // Without trace.properties the child must write no "Applet Init called". With LogToConsole
        // and LogInfo set, it must.
        assertFalse(runIn(dir).contains("Applet Init called"));
        Files.write(new File(dir, "trace.properties").toPath(), "LogToConsole=true\nLogInfo=true\n".getBytes());
        String out = runIn(dir);
        assertTrue(out, out.contains("Applet Init called"));

        // LogError without LogInfo: errors are written, information is not
        Properties settings = new Properties();
        settings.setProperty("LogToConsole", "true");
        settings.setProperty("LogError", "true");
        PrintStream console = System.out;
        // System.out is swapped for a buffer, and the finally block puts the real stream back even
        // if a Trace call throws.
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        System.setOut(new PrintStream(written, true));
        try
        {
            Trace.startLogging(settings);
            Trace.logInfo("test", "some information");
            Trace.logError("test", "an error");
            Trace.stopLogging();
        }
        finally
        {
            System.setOut(console);
        }
        // The error is expected in upper case, "AN ERROR", and the information line is expected to
        // be absent.
        assertTrue(written.toString(), written.toString().contains("AN ERROR"));
        assertFalse(written.toString().contains("some information"));
    }
}

package rmc.gui.advc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import rmc.gui.advc.keyboard.KeyEventQueue;
import rmc.gui.advc.keyboard.NativeKeyEventListener;
import rmc.gui.advc.keyboard.NativeKeyboardSupport;
import stubs.BrowserPage;
import stubs.DvcAppliance;

/**
 * Job 8: the native keyboard library out of the jar; then the rules of
 * NativeKeyboardSupport, its unregistering, and KeyEventQueue.
 */
public class NativeKeysTest
{
    private DvcAppliance m_appliance;

    /**
     * JUnit runs this after every test in the class, passed or failed.
     */
    @After
    public void stopAppliance() throws Exception
    {
        Consoles.cleanUp(m_appliance);
    }

    /** Job 8: the console started from the jar loads the library, and typed keys arrive through it. */
    @Test
    public void nativeLibraryFromTheJarSendsTypedKeys() throws Exception
    {
        m_appliance = Consoles.appliance();
        // Takes the console's standard output and error together, for the failure message and the
        // library check at the end.
        File out = File.createTempFile("console", ".txt");
        // Runs the built jar on the test's own JDK with only java.desktop and what it needs, so
        // the test fails if target/vkvm.jar has not been built.
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
            "--limit-modules", "java.desktop", "-jar", new File("target/vkvm.jar").getAbsolutePath()));
        cmd.addAll(Arrays.asList(Consoles.args()));
        Process console = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
        try
        {
            // The LED request or the console's exit ends the wait; an early exit then fails the
            // next assert, with the console's output as the message.
            Consoles.waitFor(() -> m_appliance.getLog().contains("LED status request")
                || !console.isAlive() ? Boolean.TRUE : null);
            assertTrue(new String(Files.readAllBytes(out.toPath())), console.isAlive());
            Consoles.received(m_appliance, "encryption key");
            // Robot sends real system key events, so the test needs a display; in a headless JVM
            // its constructor throws.
            Robot robot = new Robot();
            robot.setAutoDelay(30);
            // The USB codes expected below are 0x04 for A and 0x1F for 2.
            for (int code : new int[] {KeyEvent.VK_A, KeyEvent.VK_2})
            {
                robot.keyPress(code);
                robot.keyRelease(code);
            }
            Consoles.waitFor(() -> Consoles.keys(m_appliance, 0).size() >= 4);
            // The extra 300 ms lets a duplicate sent late show up in the exact list below.
            Thread.sleep(300);
            // one press and release each: no Java key listener sends them again
            assertEquals(Arrays.asList("press 0x04", "release 0x04", "press 0x1F", "release 0x1F"),
                Consoles.keys(m_appliance, 0));
            String printed = new String(Files.readAllBytes(out.toPath()));
            assertTrue(printed, printed.contains("Native library loaded."));
        }
        finally
        {
            // Waits for the console to exit so it does not outlive the test.
            console.destroy();
            console.waitFor();
        }
    }

    /**
     * Set in nativeKeyRules; process uses it and m_appliance, so it works only after both are set.
     */
    private NativeKeyboardSupport m_nks;

    /** Hands USB codes to NativeKeyboardSupport as the native library's scan codes would: +n press, -n release. */
    private List<String> process(int... codes) throws Exception
    {
        Method press = NativeKeyboardSupport.class.getDeclaredMethod("processKeyPress", short.class);
        Method release = NativeKeyboardSupport.class.getDeclaredMethod("processKeyRelease", short.class);
        press.setAccessible(true);
        release.setAccessible(true);
        // Only keys logged after this point are returned.
        int from = m_appliance.getLog().size();
        for (int code : codes)
        {
            // A code of 0 goes to processKeyRelease as 0.
            if (code > 0)
                press.invoke(m_nks, (short) code);
            else
                release.invoke(m_nks, (short) -code);
        }
        // a marker key shows that all sent before it has arrived
        Consoles.applet.getCommandControl().cmdUSBKeyPress(0x68);
        // 0x68 is F13, which none of the cases send.
        Consoles.waitFor(() -> Consoles.keys(m_appliance, from).contains("press 0x68"));
        List<String> keys = Consoles.keys(m_appliance, from);
        // Drops the last key, the marker.
        return keys.subList(0, keys.size() - 1);
    }

    private static void check(JCheckBox box, boolean selected) throws Exception
    {
        // invokeAndWait sets the box on the event thread before the next key is processed.
        SwingUtilities.invokeAndWait(() -> box.setSelected(selected));
    }

    @Test
    public void nativeKeyRules() throws Exception
    {
        m_appliance = Consoles.appliance("ENCRYPT=NO");
        BrowserPage page = Consoles.page(Consoles.args());
        m_nks = Consoles.applet.m_nativeKeyboardSupport;
        // Keys are sent only once the frame shows Ready.
        Consoles.status(Consoles.applet.getFrame(), "Ready");

        // the GUI (Windows) keys are not sent
        assertEquals(Arrays.asList(), process(227, -227, 231, -231));
        // Alt-Space: the space is not sent, and Alt is released
        assertEquals(Arrays.asList("press 0xE2", "release 0xE2"), process(226, 44));
        // Tab, Esc or Space released under Alt: Alt released, pressed and released once
        assertEquals(Arrays.asList("press 0xE2", "press 0x2B", "release 0xE2", "press 0xE2", "release 0xE2",
            "press 0x29", "release 0xE2"), process(226, 43, -43, 41, -41, -226));
        // Esc released under Ctrl: Ctrl released once
        assertEquals(Arrays.asList("press 0xE0", "press 0x29", "release 0xE0", "press 0x29"),
            process(224, 41, -41, 41, -41));
        m_nks.clientWindowDeactivated();
        // a release whose press was missed: the press is sent first
        assertEquals(Arrays.asList("press 0x07", "release 0x07"), process(-7));

        // the check boxes wrap the next key
        check(Consoles.applet.m_jcControl, true);
        // 0xE0 is left Ctrl, 0xE2 left Alt, and 0x46 below is PrintScreen/SysRq.
        assertEquals(Arrays.asList("press 0xE0", "press 0x06", "release 0x06", "release 0xE0"), process(6, -6));
        // Each box is cleared before the next is set, so only one wraps a key.
        check(Consoles.applet.m_jcControl, false);
        check(Consoles.applet.m_jcAlt, true);
        assertEquals(Arrays.asList("press 0xE2", "press 0x06", "release 0x06", "release 0xE2"), process(6, -6));
        check(Consoles.applet.m_jcAlt, false);
        check(Consoles.applet.m_jcbSysReq, true);
        assertEquals(Arrays.asList("press 0x46", "press 0x06", "release 0x06", "release 0x46", "release 0xE2"),
            process(6, -6));
        check(Consoles.applet.m_jcbSysReq, false);

        page.leave();
        Consoles.received(m_appliance, "connection closed");
        // the window closed: the native handler is unregistered and its threads stopped
        Consoles.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.isAlive()
            && (t.getName().startsWith("AVWorks Key Event Thread") || t.getName().equals("nativeKeySupport"))));
    }

    /** KeyEventQueue hands on a key queued just as its thread goes to wait, and lives through pauses that clear it. */
    @Test
    public void keyEventQueueHandsOnEveryKey() throws Exception
    {
        // Atomic because the listener is called on the queue's thread while the test thread reads
        // the count.
        AtomicInteger handedOn = new AtomicInteger();
        KeyEventQueue queue = new KeyEventQueue(new NativeKeyEventListener()
        {
            public void notifyKeyPressed(short code)
            {
                handedOn.incrementAndGet();
            }

            public void notifyKeyReleased(short code)
            {
                handedOn.incrementAndGet();
            }
        });
        queue.startProcessorThread();
        // each key queued as soon as the one before it is handed on
        for (int i = 1; i <= 2000; i++)
        {
            queue.notifyKeyPressed((short) 4);
            long end = System.currentTimeMillis() + 2000;
            while (handedOn.get() < i)
                assertTrue("key " + i + " stuck in the queue", System.currentTimeMillis() < end);
        }
        // The count is not checked here, since keys cleared by a pause need not be handed on.
        for (int i = 0; i < 5000; i++)
        {
            for (int k = 0; k < 20; k++)
                queue.notifyKeyPressed((short) 4);
            queue.pauseThreadAndClearQueue();
            queue.restartThread();
        }
        // A key queued after all the pauses must still be handed on, which shows the thread
        // survived them.
        int before = handedOn.get();
        queue.notifyKeyReleased((short) 4);
        Consoles.waitFor(() -> handedOn.get() > before);
        queue.stopProcessorThread();
    }
}

package rmc.gui.advc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

import stubs.BrowserPage;
import stubs.DvcAppliance;

/**
 * Jobs 16 and 20: the console as an applet in a page (the page stand-in),
 * then the rules of getParms.
 */
public class PageTest
{
    private DvcAppliance m_appliance;

    @After
    public void stopAppliance() throws Exception
    {
        Consoles.cleanUp(m_appliance);
    }

    /** Job 16: Help asks the page to show HELPFILE from the code base. */
    @Test
    public void helpShowsTheHelpDocument() throws Exception
    {
        m_appliance = Consoles.appliance();
        BrowserPage page = Consoles.page(Consoles.args("HELPFILE=help/index.html", "NATIVELIB=NO"));
        Consoles.press(Consoles.applet.getFrame(), "Help");
        Consoles.waitFor(() -> page.getLog().contains("showDocument http://127.0.0.1/help/index.html target KVMHelp"));
        page.leave();
        Consoles.received(m_appliance, "connection closed");
    }

    /** Job 20: the page is told 0 (initialised), 1 (connected), 2 (terminated). */
    @Test
    public void reportsItsStatusToThePage() throws Exception
    {
        m_appliance = Consoles.appliance();
        BrowserPage page = Consoles.page(Consoles.args("NATIVELIB=NO"));
        Consoles.status(Consoles.applet.getFrame(), "Ready");
        assertEquals(Arrays.asList("statusCallback(0)", "statusCallback(1)"), page.getLog());
        page.leave();
        // leave() logs "leaving the page" before it calls stop() and destroy(), so status 2 coming
        // after it shows the console reports termination from one of those two calls.
        assertEquals(Arrays.asList("statusCallback(0)", "statusCallback(1)", "leaving the page", "statusCallback(2)"),
            page.getLog());
        Consoles.received(m_appliance, "connection closed");
    }

    /** A missing or malformed IPADDRESS, PORT or SESSIONNO: status 3, no window, nothing sent. */
    @Test
    public void refusesMissingOrBadParameters() throws Exception
    {
        m_appliance = Consoles.appliance();
        String port = "PORT=" + Consoles.port;
        // Each row leaves out or spoils one parameter: IPADDRESS missing, PORT missing, PORT not a
        // number, SESSIONNO missing, SESSIONNO not a number.
        String[][] pages = {
            {port, "SESSIONNO=1"},
            {"IPADDRESS=127.0.0.1", "SESSIONNO=1"},
            {"IPADDRESS=127.0.0.1", "PORT=abc", "SESSIONNO=1"},
            {"IPADDRESS=127.0.0.1", port},
            {"IPADDRESS=127.0.0.1", port, "SESSIONNO=x"}};
        for (String[] params : pages)
        {
            BrowserPage page = Consoles.page(params);
            assertEquals(Arrays.asList("statusCallback(3)", "statusCallback(3)"), page.getLog());
            assertNull(Consoles.applet.getFrame());
            page.leave();
        }
        // Gives any connection the console wrongly started time to reach the appliance before its
        // log is checked for emptiness.
        Thread.sleep(300);
        assertTrue(m_appliance.getLog().isEmpty());
    }

    /** OEM=NO gives the frame IDS_IMAGE_ICON, otherwise IDS_DEFAULT_ICON; LOCALE and NATIVELIB are read. */
    @Test
    public void readsTheOptionalParameters() throws Exception
    {
        m_appliance = Consoles.appliance();
        BrowserPage page = Consoles.page(Consoles.args("OEM=NO", "LOCALE=en", "NATIVELIB=NO"));
        JFrame frame = Consoles.applet.getFrame();
        // Equality holds because Toolkit.getImage returns the image it already resolved for the
        // same URL.
        assertEquals(Toolkit.getDefaultToolkit().getImage(vkvmApplet.class.getResource("image.gif")), frame.getIconImage());
        assertEquals("en", Consoles.applet.m_vkvmInfo.getLocale());
        assertEquals(new Locale("en"), Locale.getDefault());
        // With NATIVELIB=NO, keys come through the Java key listener and no native keyboard
        // support is made.
        assertNotNull(Consoles.applet.m_keyListener);
        assertNull(Consoles.applet.m_nativeKeyboardSupport);
        page.leave();
        Consoles.received(m_appliance, "connection closed");

        page = Consoles.page(Consoles.args("NATIVELIB=NO"));
        frame = Consoles.applet.getFrame();
        assertEquals(Toolkit.getDefaultToolkit().getImage(vkvmApplet.class.getResource("default.gif")), frame.getIconImage());
        page.leave();
        // This second page's disconnect makes two closed connections in the appliance's log.
        Consoles.receivedTimes(m_appliance, "connection closed", 2);
    }
}

package rmc.gui.advc;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

import stubs.DvcAppliance;

/**
 * Jobs 1, 2 and 21: the application logs into the appliance stand-in, or says
 * why it could not.
 */
public class ConnectTest
{
    private DvcAppliance m_appliance;

    @After
    public void stopAppliance() throws Exception
    {
        Consoles.cleanUp(m_appliance);
    }

    /** Job 1: login, then Ready. */
    @Test
    public void logsInAndSaysReady() throws Exception
    {
        m_appliance = Consoles.appliance();
        JFrame frame = Consoles.application(Consoles.args());
        Consoles.status(frame, "Ready");
        Consoles.received(m_appliance, "login session 1: accepted");
        Consoles.received(m_appliance, "video start (LAN)");
        Consoles.close(frame, m_appliance);
    }

    /** Job 2: no appliance, one that does not answer, a wrong id or session number, a second console. */
    @Test
    public void refusesAFailedConnection() throws Exception
    {
        // A port taken from a ServerSocket and then closed has no listener, so the console's
        // connect is refused at once.
        ServerSocket closed = new ServerSocket(0);
        Consoles.port = closed.getLocalPort();
        closed.close();
        refused(Consoles.args(), "Connection refused");

        // an appliance that takes the connection and never answers the login
        ServerSocket silent = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        Consoles.port = silent.getLocalPort();
        JFrame waiting = Consoles.application(Consoles.args());
        Consoles.status(waiting, "Connecting to 127.0.0.1:" + Consoles.port + "...");
        silent.accept().close();
        silent.close();
        assertEquals("Unable to connect to the remote system.", Consoles.closeDialog("Connection Failed"));
        assertEquals("Authentication failed", Consoles.status(waiting));

        m_appliance = Consoles.appliance();
        refused(new String[] {"IPADDRESS=127.0.0.1", "PORT=" + Consoles.port, "SESSIONNO=1", "VKVMSESSION=wrong"},
            "Authentication failed");
        refused(new String[] {"IPADDRESS=127.0.0.1", "PORT=" + Consoles.port, "SESSIONNO=2", "VKVMSESSION=" + Consoles.ID},
            "Authentication failed");
        // Only the wrong id and the wrong session number reached this appliance, because the two
        // earlier attempts used other ports, so two refusals are expected.
        assertEquals(2, Consoles.count(m_appliance.getLog(), "refused"));

        JFrame first = Consoles.application(Consoles.args());
        Consoles.status(first, "Ready");
        // The first console still holds the session, so a second one is turned away.
        refused(Consoles.args(), "Too many users");
        Consoles.received(m_appliance, "too many users");
        Consoles.close(first, m_appliance);
    }

    private void refused(String[] args, String status) throws Exception
    {
        JFrame frame = Consoles.application(args);
        assertEquals("Unable to connect to the remote system.", Consoles.closeDialog("Connection Failed"));
        assertEquals(status, Consoles.status(frame));
        // A refused console disposes of its window once the dialog is answered; this waits up to
        // 20 s for that.
        Consoles.waitFor(() -> !frame.isDisplayable());
    }

    /** Job 21: with REFERENCEDVC there is no login, and the video starts. */
    @Test
    public void referenceDvcSkipsLogin() throws Exception
    {
        m_appliance = Consoles.appliance("REFERENCEDVC=YES");
        JFrame frame = Consoles.application(Consoles.args("REFERENCEDVC=YES"));
        Consoles.showsScreen(frame, m_appliance);
        assertEquals(0, Consoles.count(m_appliance.getLog(), "login"));
        Consoles.close(frame, m_appliance);
    }
}

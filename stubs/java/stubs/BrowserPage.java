/*
 * Stand-in for the web page and the browser's Java plug-in that host the
 * console as an applet; no browser with a Java plug-in exists here. It does the
 * host's part and no more: it gives a vkvmApplet its parameters (from the
 * NAME=value arguments), a document base and code base of http://<IPADDRESS>/,
 * and a context whose showDocument prints the URL and target it was asked to
 * show; it calls init() and start(), and stop() then destroy() when standard
 * input ends or reads "leave". It is also the page's window for the LiveConnect
 * stand-in (netscape.javascript.JSObject): document.location.href is the
 * document base, and call(name, args) prints name(args), the page's
 * statusCallback.
 *
 *   java --limit-modules java.desktop -cp target/vkvm.jar stubs.BrowserPage IPADDRESS=127.0.0.1
 *        PORT=5900 SESSIONNO=1 VKVMSESSION=id HELPFILE=help/index.html [LOCALE=en] [OEM=NO]
 *        [NATIVELIB=NO] [REFERENCEDVC=YES]
 */
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import netscape.javascript.JSObject;
import rmc.gui.advc.vkvmApplet;

/**
 * The page that hosts the applet: its stub, its context and its window.
 */
public class BrowserPage extends JSObject implements AppletStub, AppletContext
{
    private final Map<String, String> m_params = new HashMap<String, String>();
    private final List<String> m_log = new ArrayList<String>();
    private final URL m_base;
    private vkvmApplet m_applet;
    private boolean m_bActive;

    /**
     * Makes the page from the applet parameters.
     * @param args NAME=value applet parameters
     */
    public BrowserPage(String[] args) throws MalformedURLException
    {
        for (String arg : args)
        {
            int n = arg.indexOf('=');
            if (n > 0)
                m_params.put(arg.substring(0, n), arg.substring(n + 1));
        }
        m_base = new URL("http://" + m_params.getOrDefault("IPADDRESS", "localhost") + "/");
    }

    /**
     * Opens the page: makes the applet, then calls init() and start().
     */
    public static void main(String[] args) throws IOException
    {
        BrowserPage page = new BrowserPage(args);
        page.open();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("leave"))
        {
        }
        page.leave();
    }

    /**
     * Makes the applet and starts it as a browser does.
     * @return the applet
     */
    public vkvmApplet open()
    {
        m_applet = new vkvmApplet();
        m_applet.setStub(this);
        m_bActive = true;
        m_applet.init();
        m_applet.start();
        return m_applet;
    }

    /** Leaves the page: stop() then destroy(). */
    public void leave()
    {
        log("leaving the page");
        m_bActive = false;
        m_applet.stop();
        m_applet.destroy();
    }

    /** @return the lines printed so far */
    public synchronized List<String> getLog()
    {
        return new ArrayList<String>(m_log);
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

    // AppletStub

    public boolean isActive()
    {
        return m_bActive;
    }

    public URL getDocumentBase()
    {
        return m_base;
    }

    public URL getCodeBase()
    {
        return m_base;
    }

    public String getParameter(String name)
    {
        return m_params.get(name);
    }

    public AppletContext getAppletContext()
    {
        return this;
    }

    public void appletResize(int width, int height)
    {
    }

    // AppletContext: showDocument is the browser's part of Help

    public void showDocument(URL url)
    {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target)
    {
        log("showDocument " + url + " target " + target);
    }

    public AudioClip getAudioClip(URL url)
    {
        return null;
    }

    public Image getImage(URL url)
    {
        return null;
    }

    public Applet getApplet(String name)
    {
        return null;
    }

    public Enumeration<Applet> getApplets()
    {
        return Collections.emptyEnumeration();
    }

    public void showStatus(String status)
    {
    }

    public void setStream(String key, InputStream stream)
    {
    }

    public InputStream getStream(String key)
    {
        return null;
    }

    public Iterator<String> getStreamKeys()
    {
        return Collections.emptyIterator();
    }

    // JSObject: the page's window

    public Object call(String methodName, Object... args)
    {
        String list = Arrays.toString(args);
        log(methodName + "(" + list.substring(1, list.length() - 1) + ")");
        return null;
    }

    public Object eval(String s)
    {
        return null;
    }

    public Object getMember(String name)
    {
        if (name.equals("document"))
            return new Member("location", new Member("href", m_base.toString()));
        return null;
    }

    public void setMember(String name, Object value)
    {
    }

    public void removeMember(String name)
    {
    }

    public Object getSlot(int index)
    {
        return null;
    }

    public void setSlot(int index, Object value)
    {
    }

    /** A page object with one member, such as document.location. */
    private static class Member extends JSObject
    {
        private final String m_name;
        private final Object m_value;

        Member(String name, Object value)
        {
            m_name = name;
            m_value = value;
        }

        public Object call(String methodName, Object... args)
        {
            return null;
        }

        public Object eval(String s)
        {
            return null;
        }

        public Object getMember(String name)
        {
            return name.equals(m_name) ? m_value : null;
        }

        public void setMember(String name, Object value)
        {
        }

        public void removeMember(String name)
        {
        }

        public Object getSlot(int index)
        {
            return null;
        }

        public void setSlot(int index, Object value)
        {
        }
    }
}

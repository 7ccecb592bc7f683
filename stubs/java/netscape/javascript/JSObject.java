/*
 * Stand-in for the browser's Java-to-JavaScript bridge (LiveConnect). JDK 17's
 * module jdk.jsobject has no getWindow(Applet); this class is read instead when
 * that module is left out (--limit-modules java.desktop). The page that hosts
 * an applet is its AppletContext: when that context is also a JSObject (the
 * page stand-in stubs.BrowserPage), it is the page's window. An applet that no
 * page hosts, as in the application, gets a JSException.
 */
package netscape.javascript;

import java.applet.Applet;

/**
 * A JavaScript object of the page that hosts an applet.
 */
public abstract class JSObject
{
    /**
     * Makes a JavaScript object.
     */
    protected JSObject()
    {
    }

    /**
     * Calls a JavaScript method of this object.
     * @param methodName the method's name
     * @param args its arguments
     * @return what the method returned
     */
    public abstract Object call(String methodName, Object... args) throws JSException;

    /**
     * Evaluates a JavaScript expression in the context of this object.
     * @param s the expression
     * @return its value
     */
    public abstract Object eval(String s) throws JSException;

    /**
     * Reads a named member of this object.
     * @param name the member's name
     * @return its value
     */
    public abstract Object getMember(String name) throws JSException;

    /**
     * Sets a named member of this object.
     * @param name the member's name
     * @param value its new value
     */
    public abstract void setMember(String name, Object value) throws JSException;

    /**
     * Removes a named member of this object.
     * @param name the member's name
     */
    public abstract void removeMember(String name) throws JSException;

    /**
     * Reads an indexed member of this object.
     * @param index the index
     * @return its value
     */
    public abstract Object getSlot(int index) throws JSException;

    /**
     * Sets an indexed member of this object.
     * @param index the index
     * @param value its new value
     */
    public abstract void setSlot(int index, Object value) throws JSException;

    /**
     * Returns the window of the page that hosts the applet.
     * @param applet the applet
     * @return the page's window
     * @throws JSException when no page hosts the applet
     */
    public static JSObject getWindow(Applet applet) throws JSException
    {
        Object context = null;
        try
        {
            context = applet.getAppletContext();
        }
        catch (NullPointerException e)
        {
            // an applet without a stub is hosted by no page
        }
        if (context instanceof JSObject)
            return (JSObject) context;
        throw new JSException("No page hosts this applet");
    }
}

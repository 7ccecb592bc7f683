/*
 * Stand-in for the browser's Java-to-JavaScript bridge (LiveConnect), which
 * no browser here provides. See JSObject.
 */
package netscape.javascript;

/**
 * Thrown when a JavaScript operation fails, or when no page hosts the applet.
 */
public class JSException extends RuntimeException
{
    /**
     * Makes an exception with the given message.
     * @param message what went wrong
     */
    public JSException(String message)
    {
        super(message);
    }
}

package rmc.gui.advc.keyboard;

// This interface defines a set of methods which can be used to
// notify other classes of native keystrokes
public interface NativeKeyEventListener
{
    /**
     * Notifies the listener that a key has been pressed.
     * @param keyCode The native keycode of the keystroke.
     */
    public abstract void notifyKeyPressed( final short keyCode ) ;

    /**
     * Notifies the listener that a key has been released.
     * @param keyCode The native keycode of the keystroke.
     */
    public abstract void notifyKeyReleased( final short keyCode ) ;
}

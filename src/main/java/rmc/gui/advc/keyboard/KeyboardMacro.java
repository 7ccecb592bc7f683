package rmc.gui.advc.keyboard;

import java.io.Serializable;
import java.util.Vector;

import rmc.gui.advc.utils.Trace;

/**
 * A set of keystrokes that perform a particular function when executed.
 */
public class KeyboardMacro implements Serializable
{
    // String used to preface log messages
    private final static String TRACE_CONTEXT = "VideoViewer" ;
    private String m_strName ;
    private KeyStroke[] m_keyStrokes ;

    /**
     * Constructor to create a macro from an array of keystrokes.
     *
     * @param strName The name of the macro.
     * @param keyStrokes An array of keystrokes to include in the macro.
     */
    public KeyboardMacro (String strName, KeyStroke[] keyStrokes)
    {
	m_strName = strName ;
	// Stores the caller's array itself, so later changes to it show through the macro and through
	// getKeyStrokes.
	m_keyStrokes = keyStrokes ;
    }

    /**
     * Constructor to create a macro from a vector of keystrokes.
     *
     * @param strName The name of the macro.
     * @param vector A vector of KeyStroke objects.
     */
    public KeyboardMacro (String strName, Vector vector)
    {
	m_strName = strName ;

	// A null vector throws NullPointerException, and an element that is not a KeyStroke throws
	// ClassCastException.
	m_keyStrokes = new KeyStroke [vector.size()] ;

	for (int i = 0; i < vector.size(); i++)
	    m_keyStrokes[i] =  (KeyStroke) vector.get(i) ;
    }

    /**
     * Copy constructor.
     *
     * @param macro The macro object to copy.
     */
    public KeyboardMacro (KeyboardMacro macro)
    {
	// Copies each KeyStroke instead of sharing references. A null argument, name or keystroke
	// array is caught below. Fields assigned before the failure keep their values, and the rest
	// stay null.
	try {
	    m_strName = new String (macro.m_strName) ;
	    m_keyStrokes = new KeyStroke [macro.m_keyStrokes.length] ;

	    for (int i = 0; i < macro.m_keyStrokes.length; i++)
		m_keyStrokes[i] = new KeyStroke( macro.m_keyStrokes[i] ) ;
	}
	catch( NullPointerException npe ) {
	    Trace.logError( TRACE_CONTEXT,
			    "(KeyboardMacro copy constructor) KeyboardMacro parameter was null.", npe ) ;
	    return ;
	}
    }

    /**
     * @return The macro's key strokes.
     */
    public final KeyStroke[] getKeyStrokes ()
    {
	return m_keyStrokes ;
    }

    /**
     * @return The macro's name.
     */
    public final String getName ()
    {
	return m_strName ;
    }

    /**
     * @return The macro's name.
     */
    public final String toString ()
    {
	return m_strName ;
    }
}

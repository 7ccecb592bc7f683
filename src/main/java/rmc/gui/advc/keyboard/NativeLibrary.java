package rmc.gui.advc.keyboard;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import rmc.gui.advc.utils.Trace;

/**
 * This class loads the native library for capturing native keyboard events
 * on various platforms and provides registration ability and dispatches the
 * keyboard events to the indicated target.
 */
public class NativeLibrary
{
  /** Constants which represent platform identifiers */
  public static final int WINDOWS = 1;
  /**
   * Any OS name without "windows" is treated as LINUX.
   */
  public static final int LINUX = 2;

  /** Trace context */
  public final static String TRACE_CTXT = "keyboard";

  /* Platform */
  protected int m_platform;
  
  /** Set to true when shared libraries have been successfully loaded */
  protected static boolean m_isLibraryLoaded = false;
  
  /** Initialized flag */
  protected static boolean isInitialized = false;
  
  /** Queue for native events */
  protected KeyEventQueue m_queue;
  
  /** Component to which we register the native key handler */
  protected Component m_component;
  
  /** Window in which we need to register native key listener */
  protected Window m_window;
  
  /**
   * Initialize the native library.
   * 1) writeLibrary to a temp file, or else to user.home, /tmp or /temp.
   * 2) load the library.
   * 
   * @return boolean true if shared library successfully loaded
   */
  protected boolean initialize()
  {
    // The outcome is cached after the first attempt, so a failed load is never retried.
    if (isInitialized)
    {
      return m_isLibraryLoaded;
    }
    
    String os = System.getProperty("os.name").toLowerCase();
    String sharedLibFileName = "nativeKeySupport";
    String ext = ".dll";
    
    // set default values using the windows library
    String fullSharedLibFileName = sharedLibFileName + ext;
    // The Windows file name is used only when os.name contains "windows". Any other OS gets a
    // "lib" prefix and ".so".
    m_platform = (os.indexOf("windows") != -1) ? WINDOWS : LINUX;
    
    // if not windows use the linux library
    if (m_platform == LINUX)
    {
      sharedLibFileName = "lib" + sharedLibFileName;
      ext = ".so";
      fullSharedLibFileName = sharedLibFileName + ext;
    }
    
    File f = null;
    try
    {
      // check if we can create the file in the temp directory
      f = File.createTempFile(sharedLibFileName, ext);
    }
    catch (IOException e)
    {
      // if it fails just go on
    }
    
    // createTempFile has already created the file, so exists() is normally true. The check here is
    // really for writability.
    if (f != null && f.exists() &&  f.canWrite())
    {
      writeLibrary(f);
      // attempt to load the newly written library
      loadLibrary(f);
    }
    
    // Fallback folders are tried in order until one load succeeds. A null user.home yields a null
    // directory, which createTempFile treats as the default temp directory.
    if (!m_isLibraryLoaded)
    {
      // list of dir we want to use to write the shared library
      String folders[] = { System.getProperty("user.home"),
                          "/tmp",
                          "/temp" };
      
      for (int i = 0; i < folders.length && !m_isLibraryLoaded; i++)
      {
        try
        {
          File dir = (folders[i] == null) ? null : new File(folders[i]);
          f = File.createTempFile(sharedLibFileName, ext, dir);
        }
        catch (IOException e)
        {
          log("Failed to create file for " + fullSharedLibFileName + " in: " + folders[i]);
          continue;
        }
        if (writeLibrary(f))
        {
          // attempt to load the newly written library
          loadLibrary(f);
        }
        else
        {
          log("Failed to write file: " + f.getAbsolutePath());
        }
      }
    }
    
    // This is set even when every attempt failed.
    isInitialized = true;
    return m_isLibraryLoaded;
  }
  
  /**
   * This method attempts to load the native library indicated by the parameter.
   * @param f
   * @return boolean true if library was successfully loaded.
   */
  public boolean loadLibrary(File f)
  {
    if (f != null)
    {
      try
      {
        try
        {
          // jawt is loaded first. A failure is only logged, and loading the native library is
          // still attempted.
          System.loadLibrary("jawt");
        }
        catch (UnsatisfiedLinkError e)
        {
          logError("Unable to load jawt: " + e.getMessage(), e);
        }

        log(" Attempting to load: " + f.getAbsolutePath());
        System.out.println("    Attempting to load: " + f.getAbsolutePath());
        
        try
        {
          // System.load requires an absolute path.
          System.load(f.getAbsolutePath());
          m_isLibraryLoaded = true;
          System.out.println("    Native library loaded.");
          log(" Library loaded successfully.");
        }
        catch (UnsatisfiedLinkError e)
        {
          System.out.println("      Load failed: " + e.getMessage());
          logError("Unable to load native lib: " + e.getMessage(), e);
        }
      }
      catch (UnsatisfiedLinkError e)
      {
        logError(" Shared library has failed to load: " + e.getMessage(), e);
        m_isLibraryLoaded = false;
      }
    }
    
    return m_isLibraryLoaded;
  }
  
  /**
   * This method writes the native library from the applet jar to the
   * location specified in the parameter.
   * 
   * @param f
   * @return true if the library was written
   */
  public boolean writeLibrary(File f)
  {
    // The resource name follows the platform chosen in initialize(), which must run before this
    // method.
    String lib_name = (m_platform == WINDOWS) ? "nativeKeySupport.dll" : "libnativeKeySupport.so";
    
    log(" Attempting to write native library to: " + f.getAbsolutePath());

    InputStream in = null;
    FileOutputStream out = null;
    try
    {
      String url = "/native/" + lib_name;
      URL lib = NativeKeyboardSupport.class.getResource(url);
      if (lib == null)
      {
        log("Error, native library not found in applet jar.");
        return false;
      }
      
      in = lib.openStream();

      // A file that exists but cannot be written is rejected before any bytes are copied.
      if (f.exists() && f.canWrite() == false)
      {
        // Indicate we cannot load the shared library from the indicated file location.
        log(" Cannot overwrite existing native library.");
        return false;
      }
      
      out = new FileOutputStream(f);
      
      byte [] buf = new byte[8192];
      int len = in.read(buf);
      // read() returns -1 at end of stream, which ends the copy.
      while (len > 0)
      {
        out.write(buf, 0, len);
        len = in.read(buf);
      }
      
      log("  Native library written to disk.");
      out.flush();
      out.close();
      // The temporary copy is removed when the JVM exits.
      f.deleteOnExit();
      
      return true;
    }
    catch (Throwable e)
    {
      logError("Failed to write shared library.", e);
      return false;
    }
    finally
    {
      try
      {
        if (in != null)
          in.close();
        if (out != null)
          out.close();
      }
      catch (IOException e)
      {
        // the library was written, or its failure logged, above
      }
    }
  }
  
  /**
   * This method registers a native key event handler for the given
   * component which forwards the key events to the given listener.
   * 
   * @param component
   * @param object
   */
  public static native void registerKeyEventHandler(Component component, NativeKeyEventListener object);

  
  /**
   * This method unregisters the native key event handler for the given
   * component.
   * 
   * @param component
   * @param object
   */
  public static native void unregisterKeyEventHandler(Component component, NativeKeyEventListener object);


  
  /**
   * Construct an instance of a native library object.  On first use this
   * writes the shared library to disk and loads it.
   * 
   * The caller should check the boolean result from isLibraryLoaded() before
   * calling any methods of this class.
   * 
   * If the window is displayable, or once it is opened, the native key
   * listener is registered with it; once the window is closed, it is
   * unregistered.
   * 
   * @param listener Callback for native key event.
   * @param component Comp to receive Native AWT key events
   * @param aWindow Window in which we need to register a native key 
   * listener
   */
  public NativeLibrary(NativeKeyEventListener listener, Component component,
      Window aWindow)
  {
    // Only the first instance in the process attempts the write and load.
    if (!isInitialized)
    {
      if (!initialize())
      {
        Trace.logError(TRACE_CTXT, " Failed to load native library.");
        m_isLibraryLoaded = false;
      }
    }
    
    m_component = component;
    m_window = aWindow;
    
    // Add focus listener so key processing is paused while the component
    // does not have the focus
    m_component.addFocusListener(new FocusListener()
    {
      public void focusGained(FocusEvent e)
      {
        Trace.logInfo(TRACE_CTXT, "focus gained.");
        // Event delivery resumes when the panel gets the focus back.
        m_queue.restartThread();
      }
      
      public void focusLost(FocusEvent e)
      {
        Trace.logInfo(TRACE_CTXT, "focus lost.");
        // Pending events are discarded, so keys typed before focus moved are never delivered
        // afterwards.
        m_queue.pauseThreadAndClearQueue();
      }
    });
    
    // The queue, not the listener, is given to the native handler. It buffers events and hands
    // them to the listener.
    m_queue = new KeyEventQueue(listener);
    
    // Register the native key event listener
    if (aWindow.isDisplayable())
    {
      // windowOpened fires only the first time a window is shown, so a window that is already
      // displayable is registered here.
      registerNativeKeyListener(aWindow);
    }
    
    aWindow.addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {
        registerNativeKeyListener(e.getWindow());
      }
      
      public void windowClosed(WindowEvent e)
      {
        // Calling a native method whose library is not loaded throws UnsatisfiedLinkError.
        if (m_isLibraryLoaded)
        {
          unregisterNativeKeyListener(null, e.getWindow());
        }
      }
    });
  }
  
  /**
   * Unregisters the native key event handler from the component given
   * at construction and stops the processor thread.
   * 
   * @param listener not used
   * @param component not used
   */
  public void unregisterNativeKeyListener(NativeKeyEventListener listener, Component component)
  {
    // unregister the native listener
    unregisterKeyEventHandler(m_component, m_queue);     
    
    // The processor thread is stopped after the native handler is removed.
    m_queue.stopProcessorThread();
  }
  
  public void stopKeyListener(NativeKeyEventListener listener)
  {
    // The listener argument is ignored. Queued events are discarded.
    m_queue.pauseThreadAndClearQueue();
  }

  public void startKeyListener(NativeKeyEventListener listener)
  {
    // The listener argument is ignored.
    m_queue.restartThread();
  }

  /**
   * @return true if the native library was successfully loaded.
   */
  public static boolean isLibraryLoaded()
  {
    return m_isLibraryLoaded;
  }
  
  /*  Utility methods for logging / tracing
  */
  public void log(String s)
  {
    Trace.logInfo(TRACE_CTXT, s);
  }
   
  public void logError(String s, Throwable t)
  {
    Trace.logError(TRACE_CTXT, s, t);
  }

  /**
   * Registers this platforms native key events with the specified window.
   * 
   * @param aWindow
   */
  public void registerNativeKeyListener(Window aWindow)
  {
    // Without the library this is a no-op and the processor thread is not started.
    if (!m_isLibraryLoaded)
    {
      return;
    }
    
    log(" Calling registerKeyEventHandler: isDisplayable="+aWindow.isDisplayable()+" )");
    
    // m_queue receives the native events and forwards them to the listener given at construction.
    registerKeyEventHandler(aWindow, m_queue);
    
    // Start processing native keyboard events.
    m_queue.startProcessorThread();
  }
}

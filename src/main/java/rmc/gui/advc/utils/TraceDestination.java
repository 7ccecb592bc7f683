/*
 * Holds the console and file output flags that Trace sets in startLogging and clears in
 * stopLogging. Trace checks isEnabled before building any line, then checks each destination's own
 * flag before writing to it.
 */
package rmc.gui.advc.utils;

public class TraceDestination
{
  private boolean m_bLogToConsole   = false;
  private boolean m_bLogToFile      = false;
  /**
   * Only stored here: Trace opens the log file with its own parsed AppendLogFile value and does
   * not read this back.
   */
  private boolean m_bAppendLogFile  = false;

  ////////////////////////////////////////////////////////////////////////////////
  //--------------------------------------------------------<< PUBLIC METHODS>>--
  ////////////////////////////////////////////////////////////////////////////////

  public void enableConsoleOutput(boolean bEnable)
  {
    m_bLogToConsole = bEnable;
  }  

  public void enableFileOutput(boolean bEnable, boolean bAppend)
  {
    m_bLogToFile = bEnable;
    m_bAppendLogFile = bAppend;
  }  
  
  ////////////////////////////////////////////////////////////////////////////////
  public boolean isEnabled()
  {
    // True if either destination is on; after stopLogging turns both off, every log call returns
    // early.
    if (m_bLogToConsole==true || m_bLogToFile==true)
      return true;

    return false;
  }
  
  ////////////////////////////////////////////////////////////////////////////////  
  public boolean isConsoleOutputEnabled()
  {
    return m_bLogToConsole;
  }

  ////////////////////////////////////////////////////////////////////////////////
  public boolean isFileOutputEnabled()
  {
    return m_bLogToFile;
  }

  ////////////////////////////////////////////////////////////////////////////////
  public boolean isFileAppendEnabled()
  {
    return m_bAppendLogFile;
  }  
}

/*
 * Holds which entry kinds Trace writes: logInfo and the startup banner need info on, logError
 * needs error on, and stack traces are added to error lines only under the third flag.
 */
package rmc.gui.advc.utils;

public class TraceLevel
{ 
  boolean m_bShowInfo              = false;
  boolean m_bShowError             = false;
  /**
   * When set and no Throwable is passed, Trace.log prints the stack of a new Throwable it creates
   * itself.
   */
  boolean m_bShowStackTraceOnError = false;

  ////////////////////////////////////////////////////////////////////////////////
  //--------------------------------------------------------< PUBLIC METHODS >--
  ////////////////////////////////////////////////////////////////////////////////
  public void enableInfo(boolean bEnable)
  {
    m_bShowInfo = bEnable;
  }

  public void enableError(boolean bEnable)
  {
    m_bShowError = bEnable;
  }

  public void enableStackTrace(boolean bEnable)
  {
    m_bShowStackTraceOnError = bEnable;
  }
  
  boolean isEnabled()
  {
    if (m_bShowInfo==true || m_bShowError==true)
      return true;

    return false;
  }

  boolean isInfoEnabled()
  {
    return m_bShowInfo;
  }

  boolean isErrorEnabled()
  {
    return m_bShowError;
  }

  boolean isStackTraceEnabled()
  {
    return m_bShowStackTraceOnError;
  }
  
}

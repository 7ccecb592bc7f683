/*
 * Holds which prefixes Trace writes before each line (date, time, bracketed context) and the
 * context column width; startLogging sets each flag from the words in OutputFields.
 */
package rmc.gui.advc.utils;

public class TraceFormat
{
  private boolean m_bShowDate    = true;  
  private boolean m_bShowTime    = true;
  private boolean m_bShowContext = true;
  /**
   * Zero leaves context as given; Trace pads or cuts only when the width is above 5, so width 8
   * turns "LoaderInit" into "Loader.." and "UI" into "UI" plus six spaces.
   */
  private int     m_nContextWidth = 0;

  ////////////////////////////////////////////////////////////////////////////////
  //--------------------------------------------------------< PUBLIC METHODS >--
  ////////////////////////////////////////////////////////////////////////////////

  public void enableDate(boolean bEnable)
  {
    m_bShowDate = bEnable;
  }

  public boolean isDateEnabled()
  {
    return m_bShowDate;
  }
  
  public void enableTime(boolean bEnable)
  {
    m_bShowTime = bEnable;
  }

  public boolean isTimeEnabled()
  {
    return m_bShowTime;
  }

  public void enableContext(boolean bEnable)
  {
    m_bShowContext = bEnable;
  }

  public boolean isContextEnabled()
  {
    return m_bShowContext;
  }
  
  public int getContextWidth()
  {
    return m_nContextWidth;
  }
  
  public void setContextWidth(int nWidth)
  {
    m_nContextWidth = nWidth;
  }
}

/*
 * Stores the filter mode and the two substring patterns that Trace.isFiltered compares,
 * upper-cased, against each entry's context and message; startLogging fills them from FilterType,
 * FilterContextContains and FilterMessageContains.
 */
package rmc.gui.advc.utils;

public class TraceFilter
{
  private boolean m_bFilterEnabled   = false;
  /**
   * Used only when enabled: true drops entries matching every non-empty pattern, false keeps only
   * those entries.
   */
  private boolean m_bFilterExclusive = false;
  
  /**
   * An empty pattern is skipped by isFiltered, and when both are empty nothing is dropped.
   */
  String m_szContextFilter = "";
  String m_szMessageFilter = "";

  ////////////////////////////////////////////////////////////////////////////////
  //--------------------------------------------------------< PUBLIC METHODS >--
  ////////////////////////////////////////////////////////////////////////////////
  public void enableFilter(boolean bEnable, boolean bExclusiveFilter)
  {
    m_bFilterEnabled = bEnable; 
    m_bFilterExclusive = bExclusiveFilter;
  }
  
  public boolean isEnabled()
  {
    return m_bFilterEnabled;
  }

  public boolean isFilterExclusive()
  {
    return m_bFilterExclusive;
  }  

  public void setContextFilter(String szContextFilter)
  {
    m_szContextFilter = szContextFilter;
  }

  public String getContextFilter()
  {
    return m_szContextFilter;
  }

  public void setMessageFilter(String szMessageFilter)
  {
    m_szMessageFilter = szMessageFilter;
  }

  public String getMessageFilter()
  {
    return m_szMessageFilter;
  }    
}

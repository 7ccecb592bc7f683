package rmc.gui.advc.utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Static-only tracing facility: every setting and writer is shared process-wide, and all output
 * goes through the private log method.
 */
public class Trace
{  
  // TraceDestination - Where the tracing goes (Console and/or File)
  private static TraceDestination m_tracedestination = new TraceDestination();
  
  // TraceFormat - How the trace information is displayed. 
  private static TraceFormat      m_traceformat      = new TraceFormat();
  
  // TraceLevel - What trace reporting is displayed.
  private static TraceLevel       m_tracelevel       = new TraceLevel();

  // TraceFilter - How much trace output is displayed.
  private static TraceFilter      m_tracefilter      = new TraceFilter();
  
  // PrintWriters for Console/File tracing.
  private static PrintWriter m_pwConsole = null; // Console Tracing.
  private static PrintWriter m_pwFile    = null; // File Tracing.

  // Helper classes for logging dates and times in specific formats.
  private static SimpleDateFormat m_sdfDateFormatter = null; // Date Formatter.
  private static SimpleDateFormat m_sdfTimeFormatter = null; // Time Formatter.


  //////////////////////////////////////////////////////////////////////////////////////////////
  //--------------------------------------------------------------------------------< PUBLIC >--
  /**
   *
   * startLogging - This will start up the tracing system using the given settings.
   *                If no settings are given, they are read from 'trace.properties',
   *                located in the current working directory.
   *                
   * @exception none.
   */
  public static void startLogging(Properties trace_properties)
  {
    try
    {
      // Emits the stop banner and closes any open trace.log first, so a restart reopens the file
      // with the newly requested append mode.
      stopLogging();

      // With no settings given, trace.properties is read from the working directory; if it is
      // missing, the outer catch leaves logging stopped.
      if (trace_properties==null)
      {
        File debugfile              = null;
            debugfile              = new File("trace.properties");
        FileInputStream debugstream = null;
                        debugstream = new FileInputStream(debugfile);
  
        trace_properties = new Properties();
        try
        {
          trace_properties.load(debugstream);
        }
        finally
        {
          debugstream.close();
        }
      }
        
      // new Boolean(String) is true only for "true" in any case; "yes", "1" or a misspelling all
      // give false.
      Boolean bLogToConsole = new Boolean(trace_properties.getProperty("LogToConsole", "false").trim());
      m_tracedestination.enableConsoleOutput(bLogToConsole.booleanValue());
      
      Boolean bLogToFile = new Boolean(trace_properties.getProperty("LogToFile", "false").trim());
      // AppendLogFile is the one flag that defaults to true when absent.
      Boolean bAppendFile = new Boolean(trace_properties.getProperty("AppendLogFile", "true").trim());
      m_tracedestination.enableFileOutput(bLogToFile.booleanValue(), bAppendFile.booleanValue());

      Boolean bLogInfo = new Boolean(trace_properties.getProperty("LogInfo", "false").trim());
      m_tracelevel.enableInfo( bLogInfo.booleanValue() );

      Boolean bLogError = new Boolean(trace_properties.getProperty("LogError", "false").trim());
      m_tracelevel.enableError( bLogError.booleanValue() );

      Boolean bLogStack = new Boolean(trace_properties.getProperty("LogStack", "false").trim());
      m_tracelevel.enableStackTrace( bLogStack.booleanValue() );

      Boolean bLogAssert = new Boolean(trace_properties.getProperty("LogAssert", "false").trim());
      // OutputFields is matched by case-sensitive substring, so "DATETIME" enables both date and
      // time, while "date" enables neither. Context is shown only if "CONTEXT" appears.
      String strOutputFields = trace_properties.getProperty("OutputFields", "DATE TIME CLASS METHOD").trim();
      String strContextWidth = trace_properties.getProperty("ContextWidth", "0").trim();
      // A non-numeric ContextWidth keeps the width from the previous start.
      try
      {
        int nWidth = Integer.parseInt(strContextWidth);
        m_traceformat.setContextWidth(nWidth);        
      } catch (Exception e) {}
      
      if (strOutputFields.indexOf("DATE") != -1)
        m_traceformat.enableDate(true);
      else
        m_traceformat.enableDate(false);
      
      if (strOutputFields.indexOf("TIME") != -1)
        m_traceformat.enableTime(true);
      else
        m_traceformat.enableTime(false);
      
      if (strOutputFields.indexOf("CONTEXT") != -1)
        m_traceformat.enableContext(true);
      else
        m_traceformat.enableContext(false);
  
      boolean bFilterEnabled = false;
      boolean bFilterExclusive = false;
      // Any FilterType other than "inclusive" or "exclusive", in any case, disables filtering.
      String  strFilterType = trace_properties.getProperty("FilterType", "None").trim();
      if (strFilterType.equalsIgnoreCase("inclusive"))
      {
        bFilterEnabled = true;
        bFilterExclusive = false;
      }
      else if (strFilterType.equalsIgnoreCase("exclusive"))
      {
        bFilterEnabled = true;
        bFilterExclusive = true;
      }
      m_tracefilter.enableFilter(bFilterEnabled,bFilterExclusive);
      
      String strContext = "";
      strContext = trace_properties.getProperty("FilterContextContains","").trim();
      m_tracefilter.setContextFilter(strContext);
  
      String strMessage = "";
      strMessage = trace_properties.getProperty("FilterMessageContains","").trim();
      m_tracefilter.setMessageFilter(strMessage);
  
      // Writers are built only when null. stopLogging always nulls them, so each start gets fresh
      // writers.
      if (bLogToConsole)
      {
        if (m_pwConsole==null)
        {
          OutputStreamWriter osw = new OutputStreamWriter(System.out);
          BufferedWriter bw = new BufferedWriter(osw);
          // Autoflush on println makes each entry appear immediately despite the buffering.
          m_pwConsole = new PrintWriter(bw,true);
        }
      }
      
      if (bLogToFile)
      {
        if (m_pwFile==null)
        {
          try
          {
            // trace.log is relative to the working directory. If it cannot be opened, the file
            // flag stays on, but log skips the file because the writer is null.
            FileOutputStream fos = new FileOutputStream("trace.log",bAppendFile.booleanValue());
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            m_pwFile = new PrintWriter(bos,true);
          }
          catch (Exception e)
          {
            m_pwFile = null;
          }          
        }        
      }
      
      
      // Formatters are created once and reused. Until the first start they are null, and the
      // banner in stopLogging throws.
      if (m_sdfDateFormatter == null)
        m_sdfDateFormatter = new SimpleDateFormat("MM/dd/yyyy",Locale.getDefault());
  
      if (m_sdfTimeFormatter == null)
        m_sdfTimeFormatter = new SimpleDateFormat("HH:mm:ss:SSSSS",Locale.getDefault());      
      
      // Banners go through log(String), so they appear only when LogInfo is true.
      log("==============================================================================");
      Date dateNow = new Date();
      log("TRACE DEBUG LOGGING STARTED - " + m_sdfDateFormatter.format(dateNow));
      log("==============================================================================");

      log("Platform Information:");
      log("-----------------------------------------");
      log("   - OS           : " + System.getProperty("os.name"));
      log("   - Version      : " + System.getProperty("os.version"));
      log("   - Platform     : " + System.getProperty("os.arch"));
      log("   - JDK Version  : " + System.getProperty("java.version"));
      log("   - JDK Vendor   : " + System.getProperty("java.vendor"));
      log("");      

      log("Debug Settings:");
      log("-----------------------------------------");
      log("   - LogToConsole : " + bLogToConsole.toString());
      log("   - LogToFile    : " + bLogToFile.toString());
      log("   - AppendLogFile: " + bAppendFile.toString());
      log("   - LogInfo      : " + bLogInfo.toString()); 
      log("   - LogError     : " + bLogError.toString());
      log("   - LogStack     : " + bLogStack.toString());
      log("   - Filter       : " + m_tracefilter.isEnabled());
      if (m_tracefilter.isEnabled())
      {
        String strType = m_tracefilter.isFilterExclusive()?"Exclusive":"Inclusive";
        log("        Mode      : " + strType);
        log("        Context   : " + m_tracefilter.getContextFilter());
        log("        Message   : " + m_tracefilter.getMessageFilter());
      }
      log("==============================================================================");
      log("Trace Information :");
      log("==============================================================================");
    }
    catch (Exception e)
    {
      // Nothing can be done if the settings can't be read.
    }    
  }

  /**
   *
   * startLogging - This will start up the tracing system using the settings contained
   *                in the given ResourceBundle.
   *                
   * @exception NullPointerException if the ResourceBundle is null.
   */
  public static void startLogging(ResourceBundle resource) throws NullPointerException
  {
    // Rejected before reading so a null bundle throws rather than silently stopping logging.
    if (resource == null)
    {
      throw new NullPointerException();
    }

    Properties properties = new Properties();

    Enumeration keys = resource.getKeys();
    while (keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();
      // getString throws if a bundle value is not a String; that exception reaches the caller.
      properties.setProperty(key,resource.getString(key));
    }
    
    startLogging(properties);
  }

  /**
   *
   * startLogging - This will start up the tracing system using settings from a configuration file
   *                named 'trace.properties', located at the path of the given URL.
   *                
   * @exception none.
   */
  public static void startLogging(java.net.URL baseDirectory)
  {
    try
    {
      // The path is concatenated directly, so the URL must end in "/"; ".../conf" would look for
      // "conftrace.properties". toURI decodes escapes such as %20.
      String szFileName = baseDirectory.toURI().getPath() + "trace.properties";
      File debugfile = new File(szFileName);
      FileInputStream debugstream = new FileInputStream(debugfile);

      Properties debugproperties = new Properties();
      try
      {
        debugproperties.load(debugstream);
      }
      finally
      {
        debugstream.close();
      }
      
      // Reached only if the file was read. On any read failure the current logging state is left
      // running unchanged, unlike startLogging(null), which stops first.
      startLogging(debugproperties);
    }
    catch (Exception e)
    {
      // No debug file found.
    }
  }

  /**
   *  stopLogging() - Disables logging to the console and closes off any file logging that is
   *                  taking place.
   *   
   * @exception none.
   */
  public static void stopLogging()
  {
    try
    {
      log("==============================================================================");
      Date dateNow = new Date();
      log("TRACE DEBUG LOGGING STOPPED - " + m_sdfDateFormatter.format(dateNow));
      log("==============================================================================");
      log("");
      
      if (m_pwFile!=null)
      {
        m_pwFile.close();
        m_pwFile = null;
      }
      
      if (m_pwConsole!=null)
      {
        // The console writer is dropped, not closed, because closing it would close System.out.
        m_pwConsole = null;
      }
      
      m_tracedestination.enableConsoleOutput(false);
      m_tracedestination.enableFileOutput(false,false);
    }
    catch (Exception e)
    {
      // Logging is disabled below regardless.
    }

    // Repeated outside the try so destinations are disabled even when the banner throws, as on a
    // stop before any start.
    m_tracedestination.enableConsoleOutput(false);
    m_tracedestination.enableFileOutput(false,false);
  }
  
  /**
   *  isTraceEnabled - true when an output destination and info logging are enabled.
   *   
   * @exception none.
   */
  public static boolean isTraceEnabled()
  {
    // Reports info tracing only; error logging can be active while this returns false.
    if (!m_tracedestination.isEnabled())
      return false;

    if (!m_tracelevel.isInfoEnabled())
      return false;

    return true;
  }
  
  //////////////////////////////////////////////////////////////////////////////////////////////
  //-------------------------------------------------------------------------------< PRIVATE >--  
  
  //////////////////////////////////////////////////////////////////////////////////////////////
  private static void log(String context, String message, boolean bError, Throwable error)
  {
    // Does no filtering; callers filter first. Every exception is swallowed so tracing never
    // disturbs the caller.
    try
    {
      if (!m_tracedestination.isEnabled())
        return; // trace system not enabled.

      // Errors skip the info check because logError has already checked the error level.
      if (!bError && !m_tracelevel.isInfoEnabled())
        return; // trace system info not enabled; logError checked its own level.
      
      // A null context or message drops the entry silently.
      if (context == null || message == null )
        return; // Nothing to log.

      Date dateNow = new Date();
  
      StringBuffer stringbuffer = new StringBuffer();
      
      if (m_traceformat.isDateEnabled())
      {
        stringbuffer.append(m_sdfDateFormatter.format(dateNow));
        stringbuffer.append(" ");
      }

      if (m_traceformat.isTimeEnabled())
      {
        stringbuffer.append(m_sdfTimeFormatter.format(dateNow));
        stringbuffer.append(" ");
      }

      if (m_traceformat.isContextEnabled())
      {
        int nContextWidth = m_traceformat.getContextWidth();
        // Widths of 5 or less leave the context as is. E.g. width 10: "rmc.gui.advc" becomes
        // "rmc.gui..." (8 characters plus ".."), and "abc" is padded with 7 spaces.
        if (nContextWidth > 5)
        {
          if (context.length() > nContextWidth)
          {
            context = context.substring(0,nContextWidth-2);
            context = context + "..";
          }
          if (context.length() < nContextWidth)
          {
            while (context.length() < nContextWidth)
            {
              context = context + " ";
            }
          }
        }
        
        stringbuffer.append("(");
        stringbuffer.append(context);
        stringbuffer.append(") ");
      }

      String szErrorPrintable = "";
      
      if (bError)
      {
        stringbuffer.append("# ### ");
        // Error messages are upper-cased before non-printable characters are escaped.
        stringbuffer.append(Trace.getPrintable(message.toUpperCase()));
        stringbuffer.append(" ### ");
        
        if (m_tracelevel.isStackTraceEnabled())
        {
          StringWriter stringWriter = null;
                       stringWriter = new StringWriter();
                       
          PrintWriter printWriter   = null;
                      printWriter   = new PrintWriter(stringWriter);

          // With no throwable supplied, a new one records the stack as seen inside this method,
          // including Trace's own frames.
          if (error == null)
            error = new Throwable();
          
          error.printStackTrace(printWriter);

          // The stack trace spans several lines and is printed as a second entry after the message
          // line.
          szErrorPrintable = "# ### " + stringWriter.toString() + " ### ";
        }
      }
      else
      {
        stringbuffer.append("> ");
        stringbuffer.append(Trace.getPrintable(message));
      }

      // Console Output
      if(m_pwConsole!=null && m_tracedestination.isConsoleOutputEnabled())
      {
        m_pwConsole.println(stringbuffer.toString());
        if (szErrorPrintable.length() > 0)
          m_pwConsole.println(szErrorPrintable);
      }
      
      // File Output
      if (m_pwFile!=null && m_tracedestination.isFileOutputEnabled())
      {
        m_pwFile.println(stringbuffer.toString());
        if (szErrorPrintable.length() > 0)
          m_pwFile.println(szErrorPrintable);
      }      
    }
    catch(Exception exception)
    {
    }    
  }

  //////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * Public method, calls log with error parameter set to false.
   */
  public static void logInfo(String context, String message)
  {
    // Level checks come before isFiltered so disabled tracing costs no string work.
    if (!m_tracedestination.isEnabled())
      return; // trace system not enabled.

    if (!m_tracelevel.isInfoEnabled())
      return; // trace system info not enabled.

    if (Trace.isFiltered(context,message))
      return; // entry has been filtered out, ignore it.

    Trace.log(context,message,false,null);
  }

  //////////////////////////////////////////////////////////////////////////////////////////////
  /**
  * Public method, calls log with error parameter set to true.
  */
  public static void logError(String context, String message, Throwable error)
  {
    if (!m_tracedestination.isEnabled())
      return; // trace system not enabled.

    // The error level is independent of the info level.
    if (!m_tracelevel.isErrorEnabled())
      return; // trace system error not enabled.
    
    if (Trace.isFiltered(context,message))
      return; // entry has been filtered out, ignore it.
    
    Trace.log(context,message,true,error);
  }

  /**
   * Public method, calls log with error parameter set to true and null Throwable.
   */  
  public static void logError(String context, String message)
  {
    Trace.logError(context,message,null);
  }

  //////////////////////////////////////////////////////////////////////////////////////////////
  /**
  * internal method to output to console / file without filtering and without a context.
  */
  private static void log(String message)
  {
    // Empty context bypasses filtering, but the entry still requires info to be enabled. It shows
    // as "() " when context output is on.
    Trace.log("",message,false,null);
  }
  
  //////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * This will filter entries based off the settings within the provided debug properties file.
   * Either an exclusive or inclusive filter will be applied to the debug outputs. The filters
   * are compared case-insensitively as substrings of the trimmed context and message.
   * 
   * Exclusive: entries matching all specified filters are dropped.
   * Inclusive: only entries matching all specified filters are kept.
   * When no filter text is specified, nothing is dropped.
   */
  private static boolean isFiltered(String context, String message)
  {
    // Returns true when the entry must be dropped. E.g. inclusive with context filter "ui" and no
    // message filter: context "rmc.gui.advc.ui" is kept and "rmc.gui.advc.utils" is dropped. A
    // null context or message never matches.
    if (!m_tracefilter.isEnabled())
      return false;
    
    // Filter text is trimmed and upper-cased on every call, so stored filters need no normalising.
    String strContext = m_tracefilter.getContextFilter().trim().toUpperCase();
    String strMessage = m_tracefilter.getMessageFilter().trim().toUpperCase();

    boolean bContextMatched = false;
    boolean bMessageMatched = false;
    
    boolean bFilterExclusive = m_tracefilter.isFilterExclusive();
    
    // See if a context filter was specified and if so if it was found.
    if (strContext.length() > 0)
    {
      if (context != null && context.trim().toUpperCase().indexOf(strContext) != -1)
        bContextMatched = true;
    }
    
    // See if a message filter was specified and if so if was found.
    if (strMessage.length() > 0)
    {
      if (message != null && message.trim().toUpperCase().indexOf(strMessage) != -1)
        bMessageMatched = true;
    }
    
    if (bFilterExclusive)
    {
      // Exclusive Behavior:
      // If both filters were specified.
      if (strContext.length() > 0 && strMessage.length() > 0)
      {
        if ( bContextMatched && bMessageMatched)
          return true; 
        else
          return false;
      }
      else if (strContext.length() > 0)
      {
        if ( bContextMatched )
          return true; 
        else
          return false;
      }
      else if (strMessage.length() > 0)
      {
        if ( bMessageMatched )
          return true; 
        else
          return false;
      }
      else
        return false;
      
    }
    else
    {
      // Inclusive Behavior:
      // If both filters were specified.
      if (strContext.length() > 0 && strMessage.length() > 0)
      {
        if ( bContextMatched && bMessageMatched)
          return false; 
        else
          return true;
      }
      else if (strContext.length() > 0)
      {
        if ( bContextMatched )
          return false; 
        else
          return true;
      }
      else if (strMessage.length() > 0)
      {
        if ( bMessageMatched )
          return false; 
        else
          return true;
      }
      else
        return false;
    }
  }
  
  //////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * This method will take a String and convert the none ascii characters to printable strings
   * in the form of <0x??>, using the low byte of each character.
   * 
   * For Example: the string "This sträng cöntains åccéntéd character<s>" will become:
   *                         "This str<0xE4>ng c<0xF6>ntains <0xE5>cc<0xE9>nt<0xE9>d character<s>"
   *
   */
  private static String getPrintable(String szInput)
  {
    StringBuffer sbOutput = new StringBuffer();    
    for (int index=0;index<szInput.length();index++)
    {
      // Only the low byte is tested. A character such as U+0141 has low byte 0x41, passes as
      // printable and is appended unchanged. Tab (0x09) becomes "<0x09>".
      int nChar = szInput.charAt(index) & 0xFF;
      if (nChar >= 0x20 && nChar<0x7F)
      {
        sbOutput.append(szInput.charAt(index));
      }
      else
      {
        String strHex = Integer.toHexString(nChar);
        // Pads to two hex digits, e.g. 0x9 becomes "09".
        if (strHex.length() == 1)
          strHex = "0" + strHex;
        sbOutput.append("<0x");
        sbOutput.append(strHex.toUpperCase());
        sbOutput.append(">");
      }
    }
    
    return sbOutput.toString();
  }

  //////////////////////////////////////////////////////////////////////////////////////////////
  /**
  * This method parses the method name out of the last line of the stack trace of a new
  * Throwable, i.e. the text between "at" and the opening parenthesis.
  */
    
  private static String getCaller()
  {
    // Returns class.method of the outermost frame, the last stack line, which is the thread's
    // entry point rather than the immediate caller. Returns "" on any failure.
    try
    {
      StringWriter sw = null;
                   sw = new StringWriter();
      
      PrintWriter pw  = null;
                  pw  = new PrintWriter(sw);

      Throwable t = new Throwable();
                t.printStackTrace(pw);

      String strReturn = null;
                  strReturn = sw.toString();
      
      BufferedReader br = null;
                     br = new BufferedReader( new StringReader(strReturn) );
      String line = "";

      String szLast = "";
      while ((line = br.readLine())!=null)
      {
        szLast = line;
      }
      
      if (szLast.length()==0)
        return "";

      String szTrimmed = "";
      szTrimmed = szLast.trim();
      // Trailing lines such as "... 3 more" do not start with "at " and give "".
      if (!szTrimmed.startsWith("at "))
        return "";
      
      String szSubstring = "";
             // Removing only "at" keeps the following space, so the result begins with a space,
             // e.g. " rmc.gui.advc.ui.PowerLoader.init".
             szSubstring = szTrimmed.substring(2);
      
      int nIndex = szSubstring.indexOf("(");
      if (nIndex==-1)
        return "";

      szSubstring = szSubstring.substring(0,nIndex);
      
      return szSubstring;
    }
    catch(Exception e)
    {
    }
    
    return "";
  }

  //////////////////////////////////////////////////////////////////////////////////////////////
  /**
  * This method parses the package string from the complete call stack information.
  * This information is generated from the getCaller() method above.
  * 
  * Sample String:   "rmc.gui.advc.ui.PowerLoader.init"                 
  * Return Example:  "rmc.gui.advc.ui"
  */
  private static String getPackage(String szCaller)
  {
    int nLastPeriod = szCaller.lastIndexOf(".");
    // Needs at least two periods: "Foo.bar" and ".bar" both give "".
    if (nLastPeriod<=0)
      return "";
 
    int nLastPeriodM1 = 0;
        nLastPeriodM1 = szCaller.lastIndexOf(".",nLastPeriod-1);
    if (nLastPeriodM1==-1)
      return "";
      
    return szCaller.substring(0,nLastPeriodM1);
  }

  //////////////////////////////////////////////////////////////////////////////////////////////
  /**
  *  This method parses the class string from the complete call stack information.
  *  This information is generated from the getCaller() method above.
  * 
  * Sample String:   "rmc.gui.advc.ui.PowerLoader.init"                 
  * Return Example:  "PowerLoader"
  */
  private static String getClass(String szCaller)
  {
    int nLastPeriod = szCaller.lastIndexOf(".");
    // With fewer than two periods the input is returned whole, e.g. "Foo.bar" stays "Foo.bar".
    if (nLastPeriod<=0)
      return szCaller;
      
    int nLastPeriodM1 = szCaller.lastIndexOf(".",nLastPeriod-1);
    if (nLastPeriodM1==-1)
      return szCaller;

    String szClass = szCaller.substring(nLastPeriodM1+1,nLastPeriod);
      
    return szClass;
  }  

  //////////////////////////////////////////////////////////////////////////////////////////////
  /**
  *    This method parses the method name from the complete call stack information.
  *
  * Sample String:   "rmc.gui.advc.ui.PowerLoader.init"                 
  * Return Example:  "init"
  */
  private static String getMethod(String szCaller)
  {
    int nLastPeriod = szCaller.lastIndexOf(".");
    // No period, or only a leading one, gives "".
    if (nLastPeriod<=0)
      return "";
 
    return szCaller.substring(nLastPeriod+1);
  }
}

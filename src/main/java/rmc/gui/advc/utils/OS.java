package rmc.gui.advc.utils;

/**
 * Figures out what operating system is running.
 * The advised way to get an OS major Id is:<br>
 * String sOsId = (String)OS.getOsId();
 */
public class OS {

    public final static String WINDOWS = "Windows";
    public final static String LINUX = "Linux";
    public final static String SOLARIS = "Solaris";
    public final static String UNKNOWN = "Unknown";
    /**
     * Filled on the first call and then reused. If the OS is not recognized it stays null, and
     * each call reads the property again.
     */
    static protected String m_szOsName = null;

    /**
     * Gives the major OS id.
     */
    public static Object getOsId() {
        if (m_szOsName == null) {
            // Lowercased so the substring tests ignore case. For example "Windows 10" contains
            // "window".
            String os = System.getProperty("os.name").toLowerCase();
            if (os.indexOf("window") != -1) {
                m_szOsName = WINDOWS;
            } else if (os.indexOf("linux") != -1) {
                m_szOsName = LINUX;
            } else if (os.indexOf("solaris") != -1) {
                m_szOsName = SOLARIS;
            }
        }
        return m_szOsName;
    }

    /**
     * @return the cached OS name (Windows, Linux or Solaris), or null if not recognized
     */
    public static Object getOsName() {
        // Same detection as getOsId, and both share the one cached value.
        if (m_szOsName == null) {
            String os = System.getProperty("os.name").toLowerCase();
            if (os.indexOf("window") != -1) {
                m_szOsName = WINDOWS;
            } else if (os.indexOf("linux") != -1) {
                m_szOsName = LINUX;
            } else if (os.indexOf("solaris") != -1) {
                m_szOsName = SOLARIS;
            }
        }
        return m_szOsName;

    }

    public static boolean isWindows() {
        // An identity comparison is enough because m_szOsName only ever holds these constants or
        // null.
        return getOsId() == WINDOWS;
    }

    public static boolean isSolaris() {
        return getOsId() == SOLARIS;
    }

    public static boolean isLinux() {
        return getOsId() == LINUX;
    }


}

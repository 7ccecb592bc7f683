package rmc.gui.advc.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Class: ImageFilter
 * Base class: FileFilter
 * <P>
 * <P>
 * Class used to filter files by extension.  The filter can filter out
 * different image file types.  Note that once the values have been set
 * they cannot be reset.  A new ImageFilter object is required if new
 * values are required.
 */

public class ImageFilter extends FileFilter {

    /**
     * string used to indicate a jpeg image is to be used.
     */
    public final static String jpeg = "jpeg";
    /**
     * string used to indicate a jpeg image is to be used.
     */
    public final static String jpg = "jpg";
    /**
     * string used to indicate a gif image is to be used.
     */
    public final static String gif = "gif";
    /**
     * string used to indicate a tiff image is to be used.
     */
    public final static String tiff = "tiff";
    /**
     * string used to indicate a tiff image is to be used.
     */
    public final static String tif = "tif";
    /**
     * string used to indicate a png image is to be used.
     */
    public final static String png = "png";
    /**
     * True if file filter for jpg types.
     */
    private boolean m_bJpg = false;
    /**
     * True if file filter for gif types.
     */
    private boolean m_bGif = false;
    /**
     * True if file filter for tiff types.
     */
    private boolean m_bTiff = false;
    /**
     * True if file filter for png types.
     */
    private boolean m_bPng = false;

    /**
     * Constructor
     */
    public ImageFilter() {
        //No init needed as all values default to false
    }

    /**
     * Constructor
     *
     * @param szImageType - image type to filter out of the browser
     */
    public ImageFilter(String szImageType) {
        // A type that is not recognized leaves every flag false, so this filter accepts only
        // directories.
        setImageType(szImageType);
    }

    /**
     * Method: setImageType
     * Class: ImageFilter
     * <p/>
     * <p/>
     * This method will set the type of image to display for
     * selection.
     *
     * @param szImageType - image type to filter out of the browser
     */
    public void setImageType(String szImageType) {
        // Matching is case-sensitive, so "JPG" enables nothing. Unknown types are ignored and a
        // null type throws. Flags are only ever set to true, so repeated calls add types and never
        // remove one.
        if ((szImageType.equals(jpg)) || (szImageType.equals(jpeg)))
            m_bJpg = true;
        else if ((szImageType.equals(tif)) || (szImageType.equals(tiff)))
            m_bTiff = true;
        else if (szImageType.equals(gif))
            m_bGif = true;
        else if (szImageType.equals(png))
            m_bPng = true;
    }

    /**
     * Method: accept
     * Class: ImageFilter
     * <p/>
     * <p/>
     * Override for the accept method that overrides the abstract method of
     * the FileFilter class.
     *
     * @param file - the file to be filtered
     * @return -  true to allow selection for the file - false otherwise
     */
    public boolean accept(File file) {
        // Directories always pass so the file chooser can still browse into folders.
        if (file.isDirectory()) {
            return true;
        }

        // The extension comes back lowercased, so "A.JPG" matches the jpg type.
        String extension = getExtension(file);
        if (extension != null) {
            if ((m_bTiff) && ((extension.equals(tiff)) || (extension.equals(tif)))) {
                return true;
            }

            if ((m_bGif) && (extension.equals(gif))) {
                return true;
            }

            if ((m_bJpg) && ((extension.equals(jpeg)) || (extension.equals(jpg)))) {
                return true;
            }

            if ((m_bPng) && (extension.equals(png))) {
                return true;
            }

            return false;
        } else return false;

    }

    /**
     * Method: getExtension
     * Class: ImageFilter
     * <p/>
     * <p/>
     * method to return the extension of a file  or null if no
     * extension is found in the file name.
     *
     * @param file - the file to get the extension of
     * @return the extension of the file or null if no extension found
     */
    public String getExtension(File file) {
        String extension = null;
        String szFileName = file.getName();

        int nIndexOfDot = szFileName.lastIndexOf('.');

        // A dot at index 0 (".png") or a trailing dot ("photo.") gives no extension. Only the text
        // after the last dot counts, so "a.tar.gif" gives "gif".
        if ((nIndexOfDot > 0) && (nIndexOfDot < szFileName.length() - 1)) {
            extension = szFileName.substring(nIndexOfDot + 1).toLowerCase();
        }

        return extension;
    }

    /**
     * Method: getDescription
     * Class: ImageFilter
     * <p/>
     * <p/>
     * The description of the file filter.
     *
     * @return - a string representation
     */
    public String getDescription() {

        // With no type set, the description is empty.
        String description = "";
        if (m_bJpg) {
            description += jpg + ", " + jpeg + ", ";
        }
        if (m_bTiff) {
            description += tif + ", " + tiff + ", ";
        }
        if (m_bGif) {
            description += gif + ", ";
        }
        if (m_bPng) {
            description += png + ", ";
        }

        // Removes the separator left after the last listed type.
        if (description.endsWith(", ")) {
            description = description.substring(0, description.length() - 2);
        }

        return description;
    }

}

/*
 * Builds a fixed, ordered list of keyboard macros, each pairing a label from the rmc.gui.advc.Res
 * bundle with an array of KeyStroke entries, and hands them out through an iterator. The
 * constructor does all the work, and getMacroIterator then walks the shared Vector in the order
 * the macros were added. Within every array each key appears once flagged true and once flagged
 * false. The false entries are listed in reverse order of the true ones, so the keys nest like a
 * held chord.
 */
package rmc.gui.advc;

import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import rmc.gui.advc.keyboard.KeyStroke;
import rmc.gui.advc.keyboard.KeyboardMacro;

public class vkvmKeyboardMacros {
    /**
     * Used only to look up each macro's display label. getString throws MissingResourceException
     * if a label key is absent, which would abort construction.
     */
    private ResourceBundle res;
    /**
     * Raw Vector of KeyboardMacro objects, filled once in the constructor and not changed
     * afterwards by this class, so every iterator yields the same order.
     */
    private Vector m_macroList = new Vector();

    /**
     * Every macro follows the same three steps: allocate a fresh array sized for its strokes, fill
     * it, then wrap it with its label and append it to the list.
     */
    public vkvmKeyboardMacros(vkvmInfo info) {
        this.res = ResourceBundle.getBundle("rmc.gui.advc.Res");
        KeyStroke[] ks = new KeyStroke[6];

        // Ctrl, Alt and Delete are flagged true in that order, then flagged false in reverse, so
        // Delete sits innermost inside both modifiers.
        ks[0] = new KeyStroke(true, KeyEvent.VK_CONTROL);
        ks[1] = new KeyStroke(true, KeyEvent.VK_ALT);
        ks[2] = new KeyStroke(true, KeyEvent.VK_DELETE);

        ks[3] = new KeyStroke(false, KeyEvent.VK_DELETE);
        ks[4] = new KeyStroke(false, KeyEvent.VK_ALT);
        ks[5] = new KeyStroke(false, KeyEvent.VK_CONTROL);

        KeyboardMacro macro = new KeyboardMacro(this.res.getString("IDS_Ctrl_Alt_Del"), ks);
        this.m_macroList.add(macro);

        // A new array is allocated rather than refilling ks, so writing the Tab strokes cannot
        // alter the array already handed to the previous macro.
        ks = new KeyStroke[2];

        ks[0] = new KeyStroke(true, KeyEvent.VK_TAB);

        ks[1] = new KeyStroke(false, KeyEvent.VK_TAB);

        macro = new KeyboardMacro(this.res.getString("IDS_Tab"), ks);
        this.m_macroList.add(macro);

        ks = new KeyStroke[4];

        ks[0] = new KeyStroke(true, KeyEvent.VK_ALT);
        ks[1] = new KeyStroke(true, KeyEvent.VK_TAB);

        ks[2] = new KeyStroke(false, KeyEvent.VK_TAB);

        ks[3] = new KeyStroke(false, KeyEvent.VK_ALT);

        macro = new KeyboardMacro(this.res.getString("IDS_Alt_Tab"), ks);
        this.m_macroList.add(macro);

        ks = new KeyStroke[4];

        ks[0] = new KeyStroke(true, KeyEvent.VK_ALT);
        ks[1] = new KeyStroke(true, KeyEvent.VK_ESCAPE);

        ks[2] = new KeyStroke(false, KeyEvent.VK_ESCAPE);

        ks[3] = new KeyStroke(false, KeyEvent.VK_ALT);

        macro = new KeyboardMacro(this.res.getString("IDS_Alt_Esc"), ks);
        this.m_macroList.add(macro);

        ks = new KeyStroke[4];

        ks[0] = new KeyStroke(true, KeyEvent.VK_CONTROL);
        ks[1] = new KeyStroke(true, KeyEvent.VK_ESCAPE);

        ks[2] = new KeyStroke(false, KeyEvent.VK_ESCAPE);

        ks[3] = new KeyStroke(false, KeyEvent.VK_CONTROL);

        macro = new KeyboardMacro(this.res.getString("IDS_Ctrl_Esc"), ks);
        this.m_macroList.add(macro);

        ks = new KeyStroke[4];

        ks[0] = new KeyStroke(true, KeyEvent.VK_CONTROL);
        ks[1] = new KeyStroke(true, KeyEvent.VK_ENTER);

        ks[2] = new KeyStroke(false, KeyEvent.VK_ENTER);

        ks[3] = new KeyStroke(false, KeyEvent.VK_CONTROL);

        macro = new KeyboardMacro(this.res.getString("IDS_Ctrl_Enter"), ks);
        this.m_macroList.add(macro);

        ks = new KeyStroke[4];

        ks[0] = new KeyStroke(true, KeyEvent.VK_ALT);
        ks[1] = new KeyStroke(true, KeyEvent.VK_SPACE);

        ks[2] = new KeyStroke(false, KeyEvent.VK_SPACE);

        ks[3] = new KeyStroke(false, KeyEvent.VK_ALT);

        macro = new KeyboardMacro(this.res.getString("IDS_Alt_Space"), ks);
        this.m_macroList.add(macro);

        ks = new KeyStroke[4];

        ks[0] = new KeyStroke(true, KeyEvent.VK_ALT);
        ks[1] = new KeyStroke(true, KeyEvent.VK_ENTER);

        ks[2] = new KeyStroke(false, KeyEvent.VK_ENTER);

        ks[3] = new KeyStroke(false, KeyEvent.VK_ALT);

        macro = new KeyboardMacro(this.res.getString("IDS_Alt_Enter"), ks);
        this.m_macroList.add(macro);

        ks = new KeyStroke[4];

        ks[0] = new KeyStroke(true, KeyEvent.VK_ALT);
        ks[1] = new KeyStroke(true, KeyEvent.VK_MINUS);

        ks[2] = new KeyStroke(false, KeyEvent.VK_MINUS);

        ks[3] = new KeyStroke(false, KeyEvent.VK_ALT);

        macro = new KeyboardMacro(this.res.getString("IDS_Alt_Hyphen"), ks);
        this.m_macroList.add(macro);

        ks = new KeyStroke[4];

        // The four-argument form adds a false flag and a key location; here Alt is pinned to the
        // left Alt key, while the other Alt macros use the two-argument form with no location.
        ks[0] = new KeyStroke(true, KeyEvent.VK_ALT, false, KeyEvent.KEY_LOCATION_LEFT);
        ks[1] = new KeyStroke(true, KeyEvent.VK_F4);

        ks[2] = new KeyStroke(false, KeyEvent.VK_F4);

        ks[3] = new KeyStroke(false, KeyEvent.VK_ALT, false, KeyEvent.KEY_LOCATION_LEFT);

        macro = new KeyboardMacro(this.res.getString("IDS_Alt_F4"), ks);
        this.m_macroList.add(macro);

        ks = new KeyStroke[2];

        ks[0] = new KeyStroke(true, KeyEvent.VK_PRINTSCREEN);

        ks[1] = new KeyStroke(false, KeyEvent.VK_PRINTSCREEN);

        macro = new KeyboardMacro(this.res.getString("IDS_PrtScrn"), ks);
        this.m_macroList.add(macro);

        ks = new KeyStroke[4];

        ks[0] = new KeyStroke(true, KeyEvent.VK_ALT);
        ks[1] = new KeyStroke(true, KeyEvent.VK_PRINTSCREEN);

        ks[2] = new KeyStroke(false, KeyEvent.VK_PRINTSCREEN);

        ks[3] = new KeyStroke(false, KeyEvent.VK_ALT);

        macro = new KeyboardMacro(this.res.getString("IDS_Alt_PrtScrn"), ks);
        this.m_macroList.add(macro);

        ks = new KeyStroke[2];

        ks[0] = new KeyStroke(true, KeyEvent.VK_F1);

        ks[1] = new KeyStroke(false, KeyEvent.VK_F1);

        macro = new KeyboardMacro(this.res.getString("IDS_F1"), ks);
        this.m_macroList.add(macro);

        ks = new KeyStroke[2];

        ks[0] = new KeyStroke(true, KeyEvent.VK_PAUSE);

        ks[1] = new KeyStroke(false, KeyEvent.VK_PAUSE);

        macro = new KeyboardMacro(this.res.getString("IDS_Pause"), ks);
        this.m_macroList.add(macro);

        // Same two strokes as the PrtScrn macro above; only the label differs, so both entries
        // send identical keys.
        ks = new KeyStroke[2];

        ks[0] = new KeyStroke(true, KeyEvent.VK_PRINTSCREEN);

        ks[1] = new KeyStroke(false, KeyEvent.VK_PRINTSCREEN);

        macro = new KeyboardMacro(this.res.getString("IDS_SysReq"), ks);
        this.m_macroList.add(macro);

        // Likewise identical to the Alt_PrtScrn strokes, under a different label.
        ks = new KeyStroke[4];

        ks[0] = new KeyStroke(true, KeyEvent.VK_ALT);
        ks[1] = new KeyStroke(true, KeyEvent.VK_PRINTSCREEN);

        ks[2] = new KeyStroke(false, KeyEvent.VK_PRINTSCREEN);

        ks[3] = new KeyStroke(false, KeyEvent.VK_ALT);

        macro = new KeyboardMacro(this.res.getString("IDS_Alt_SysReq"), ks);
        this.m_macroList.add(macro);

        // Eight strokes: Alt, left Shift, right Shift and Escape flagged true, then the same four
        // flagged false in exact reverse order, right Shift before left Shift, which keeps the
        // nesting symmetric.
        ks = new KeyStroke[8];

        ks[0] = new KeyStroke(true, KeyEvent.VK_ALT);
        ks[1] = new KeyStroke(true, KeyEvent.VK_SHIFT, false, KeyEvent.KEY_LOCATION_LEFT);
        ks[2] = new KeyStroke(true, KeyEvent.VK_SHIFT, false, KeyEvent.KEY_LOCATION_RIGHT);
        ks[3] = new KeyStroke(true, KeyEvent.VK_ESCAPE);

        ks[4] = new KeyStroke(false, KeyEvent.VK_ESCAPE);

        ks[5] = new KeyStroke(false, KeyEvent.VK_SHIFT, false, KeyEvent.KEY_LOCATION_RIGHT);
        ks[6] = new KeyStroke(false, KeyEvent.VK_SHIFT, false, KeyEvent.KEY_LOCATION_LEFT);
        ks[7] = new KeyStroke(false, KeyEvent.VK_ALT);

        macro = new KeyboardMacro(this.res.getString("IDS_Alt_LS_RS_ESC"), ks);
        this.m_macroList.add(macro);
    }

    /**
     * Returns a new iterator over the shared list on each call; the list holds 17 macros, starting
     * with Ctrl_Alt_Del and ending with Alt_LS_RS_ESC.
     */
    public Iterator getMacroIterator() {
        return this.m_macroList.iterator();
    }
}

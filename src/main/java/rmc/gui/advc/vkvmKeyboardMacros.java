package rmc.gui.advc;

import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import rmc.gui.advc.keyboard.KeyStroke;
import rmc.gui.advc.keyboard.KeyboardMacro;

public class vkvmKeyboardMacros {
    private ResourceBundle res;
    private Vector m_macroList = new Vector();

    public vkvmKeyboardMacros(vkvmInfo info) {
        this.res = ResourceBundle.getBundle("rmc.gui.advc.Res");
        KeyStroke[] ks = new KeyStroke[6];


        ks[0] = new KeyStroke(true, (int) '\021');
        ks[1] = new KeyStroke(true, (int) '\022');
        ks[2] = new KeyStroke(true, (int) '\177');

        ks[3] = new KeyStroke(false, (int) '\177');
        ks[4] = new KeyStroke(false, (int) '\022');
        ks[5] = new KeyStroke(false, (int) '\021');






        KeyboardMacro macro = new KeyboardMacro(this.res.getString("IDS_Ctrl_Alt_Del"), ks);
        this.m_macroList.add(macro);


        ks = new KeyStroke[2];


        ks[0] = new KeyStroke(true, (int) '\t');

        ks[1] = new KeyStroke(false, (int) '\t');





        macro = new KeyboardMacro(this.res.getString("IDS_Tab"), ks);
        this.m_macroList.add(macro);


        ks = new KeyStroke[4];

        ks[0] = new KeyStroke(true, (int) '\022');
        ks[1] = new KeyStroke(true, (int) '\t');

        ks[2] = new KeyStroke(false, (int) '\t');

        ks[3] = new KeyStroke(false, (int) '\022');



        macro = new KeyboardMacro(this.res.getString("IDS_Alt_Tab"), ks);
        this.m_macroList.add(macro);


        ks = new KeyStroke[4];

        ks[0] = new KeyStroke(true, (int) '\022');
        ks[1] = new KeyStroke(true, (int) '\033');

        ks[2] = new KeyStroke(false, (int) '\033');

        ks[3] = new KeyStroke(false, (int) '\022');



        macro = new KeyboardMacro(this.res.getString("IDS_Alt_Esc"), ks);
        this.m_macroList.add(macro);


        ks = new KeyStroke[4];

        ks[0] = new KeyStroke(true, (int) '\021');
        ks[1] = new KeyStroke(true, (int) '\033');

        ks[2] = new KeyStroke(false, (int) '\033');

        ks[3] = new KeyStroke(false, (int) '\021');



        macro = new KeyboardMacro(this.res.getString("IDS_Ctrl_Esc"), ks);
        this.m_macroList.add(macro);


        ks = new KeyStroke[4];

        ks[0] = new KeyStroke(true, (int) '\021');
        ks[1] = new KeyStroke(true, (int) '\n');

        ks[2] = new KeyStroke(false, (int) '\n');

        ks[3] = new KeyStroke(false, (int) '\021');



        macro = new KeyboardMacro(this.res.getString("IDS_Ctrl_Enter"), ks);
        this.m_macroList.add(macro);


        ks = new KeyStroke[4];

        ks[0] = new KeyStroke(true, (int) '\022');
        ks[1] = new KeyStroke(true, (int) ' ');

        ks[2] = new KeyStroke(false, (int) ' ');

        ks[3] = new KeyStroke(false, (int) '\022');



        macro = new KeyboardMacro(this.res.getString("IDS_Alt_Space"), ks);
        this.m_macroList.add(macro);


        ks = new KeyStroke[4];

        ks[0] = new KeyStroke(true, (int) '\022');
        ks[1] = new KeyStroke(true, (int) '\n');

        ks[2] = new KeyStroke(false, (int) '\n');

        ks[3] = new KeyStroke(false, (int) '\022');



        macro = new KeyboardMacro(this.res.getString("IDS_Alt_Enter"), ks);
        this.m_macroList.add(macro);


        ks = new KeyStroke[4];

        ks[0] = new KeyStroke(true, (int) '\022');
        ks[1] = new KeyStroke(true, (int) '-');

        ks[2] = new KeyStroke(false, (int) '-');

        ks[3] = new KeyStroke(false, (int) '\022');



        macro = new KeyboardMacro(this.res.getString("IDS_Alt_Hyphen"), ks);
        this.m_macroList.add(macro);


        ks = new KeyStroke[4];

        ks[0] = new KeyStroke(true, (int) '\022', false, 2);
        ks[1] = new KeyStroke(true, (int) '\u0073');

        ks[2] = new KeyStroke(false, (int) '\u0073');

        ks[3] = new KeyStroke(false, (int) '\022', false, 2);



        macro = new KeyboardMacro(this.res.getString("IDS_Alt_F4"), ks);
        this.m_macroList.add(macro);


        ks = new KeyStroke[2];


        ks[0] = new KeyStroke(true, (int) '\u009a');

        ks[1] = new KeyStroke(false, (int) '\u009a');





        macro = new KeyboardMacro(this.res.getString("IDS_PrtScrn"), ks);
        this.m_macroList.add(macro);


        ks = new KeyStroke[4];

        ks[0] = new KeyStroke(true, (int) '\022');
        ks[1] = new KeyStroke(true, (int) '\u009a');

        ks[2] = new KeyStroke(false, (int) '\u009a');

        ks[3] = new KeyStroke(false, (int) '\022');



        macro = new KeyboardMacro(this.res.getString("IDS_Alt_PrtScrn"), ks);
        this.m_macroList.add(macro);


        ks = new KeyStroke[2];


        ks[0] = new KeyStroke(true, (int) '\u0070');

        ks[1] = new KeyStroke(false, (int) '\u0070');





        macro = new KeyboardMacro(this.res.getString("IDS_F1"), ks);
        this.m_macroList.add(macro);


        ks = new KeyStroke[2];


        ks[0] = new KeyStroke(true, (int) '\023');

        ks[1] = new KeyStroke(false, (int) '\023');





        macro = new KeyboardMacro(this.res.getString("IDS_Pause"), ks);
        this.m_macroList.add(macro);


        ks = new KeyStroke[2];


        ks[0] = new KeyStroke(true, (int) '\u009a');

        ks[1] = new KeyStroke(false, (int) '\u009a');





        macro = new KeyboardMacro(this.res.getString("IDS_SysReq"), ks);
        this.m_macroList.add(macro);


        ks = new KeyStroke[4];

        ks[0] = new KeyStroke(true, (int) '\022');
        ks[1] = new KeyStroke(true, (int) '\u009a');

        ks[2] = new KeyStroke(false, (int) '\u009a');

        ks[3] = new KeyStroke(false, (int) '\022');



        macro = new KeyboardMacro(this.res.getString("IDS_Alt_SysReq"), ks);
        this.m_macroList.add(macro);


        ks = new KeyStroke[8];

        ks[0] = new KeyStroke(true, (int) '\022');
        ks[1] = new KeyStroke(true, (int) '\020', false, 2);
        ks[2] = new KeyStroke(true, (int) '\020', false, 3);
        ks[3] = new KeyStroke(true, (int) '\033');

        ks[4] = new KeyStroke(false, (int) '\033');

        ks[5] = new KeyStroke(false, (int) '\020', false, 3);
        ks[6] = new KeyStroke(false, (int) '\020', false, 2);
        ks[7] = new KeyStroke(false, (int) '\022');





        macro = new KeyboardMacro(this.res.getString("IDS_Alt_LS_RS_ESC"), ks);
        this.m_macroList.add(macro);
    }

    public Iterator getMacroIterator() {
        return this.m_macroList.iterator();
    }
}

/*
 * Turns AWT mouse events on a component into remote pointer commands. Each handler copies the
 * event position into the shared point m_xyPt, rescales it with adjustMouseXY from component
 * pixels to video pixels, and passes it with button and modifier state to the
 * CommandControlInterface. modelVideoPropertyChanged and setCmdCtrlInterface must both have run
 * before the first event, because adjustMouseXY divides by the decimation factor and bitmap size
 * and every handler calls m_cmdCtrl. Button state is latched on press and cleared after release,
 * so moves and drags report the buttons the last press recorded.
 */
package rmc.gui.advc;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.IOException;
import java.util.ResourceBundle;

import rmc.gui.advc.protocol.CommandControlInterface;
import rmc.gui.advc.utils.Trace;
import rmc.gui.advc.videotask.VideoModel;

public class vkvmMouseListener implements MouseListener, MouseMotionListener, VideoModel.VideoPropertyL, MouseWheelListener {
    static ResourceBundle res = ResourceBundle.getBundle("rmc.gui.advc.Res");

    private static final String szTraceContext = "DSMouseListenerTrace";

    private Component m_component;
    private boolean m_bMouseAlign;
    private Point m_ptAlign;

    private Cursor m_cursorSelected;

    /**
     * Copied from the VideoModel on each property change; these stay zero until the first change
     * event.
     */
    private int m_nBitmapWidth;
    private int m_nBitmapHeight;
    private int m_nVideoWidth;
    private int m_nVideoHeight;

    private CommandControlInterface m_cmdCtrl;
    /**
     * Button latches shared by the press, release, move and wheel handlers. Moves report them
     * exactly as the last press or release left them.
     */
    protected boolean m_bMouseButtonLeftDown;
    protected boolean m_bMouseButtonMiddleDown;
    protected boolean m_bMouseButtonRightDown;
    private double m_dMouseXGain;
    private double m_dMouseYGain;

    private int m_nDecimationFactor;

    /**
     * A single reusable point overwritten by every handler. AWT delivers these events on its one
     * dispatch thread, so handlers do not use it concurrently.
     */
    private Point m_xyPt;

    public vkvmMouseListener(Component component) {
        Trace.logInfo(szTraceContext, "DSMouseL created");

        this.m_component = component;

        this.m_bMouseAlign = false;
        this.m_ptAlign = new Point();

        this.m_bMouseButtonLeftDown = false;
        this.m_bMouseButtonMiddleDown = false;
        this.m_bMouseButtonRightDown = false;

        this.m_xyPt = new Point();
    }

    public void modelVideoPropertyChanged(VideoModel.Event ev) {
        VideoModel model = ev.getModel();
        this.m_nDecimationFactor = model.getDecimation();
        this.m_nBitmapWidth = model.getBitmapWidth();
        this.m_nBitmapHeight = model.getBitmapHeight();
        this.m_nVideoWidth = model.getPixelArrayWidth();
        this.m_nVideoHeight = model.getPixelArrayHeight();
    }

    public void setCursorSelected(Cursor c) {
        this.m_cursorSelected = c;
    }

    public void setCmdCtrlInterface(CommandControlInterface cmdCtrl) {
        this.m_cmdCtrl = cmdCtrl;
    }

    public void setMouseGain(double xGain, double yGain) {
        this.m_dMouseXGain = xGain;
        this.m_dMouseYGain = yGain;
    }

    public void mouseEntered(MouseEvent e) {
        // Applies the cursor chosen through setCursorSelected; mouseExited swaps back to the
        // default cursor.
        this.m_component.setCursor(this.m_cursorSelected);

        if (this.m_bMouseAlign) {
            Trace.logInfo(szTraceContext, "(JPanelAppliance DSMouseListener mouseEntered) m_bMouseAlign true");

            this.m_bMouseAlign = false;
        }
        try {
            this.m_xyPt.setLocation(e.getX(), e.getY());
            adjustMouseXY(this.m_xyPt);
            this.m_cmdCtrl.cmdMouseEntered(this.m_xyPt.x, this.m_xyPt.y);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void mouseExited(MouseEvent e) {
        this.m_component.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        try {
            this.m_cmdCtrl.cmdMouseExited();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void mousePressed(MouseEvent e) {
        // Focus is requested on press and on click so that later keyboard events go to this
        // component.
        this.m_component.requestFocus();

        mouseMakeBreak(e, true);
    }

    public void mouseReleased(MouseEvent e) {
        mouseMakeBreak(e, false);
    }

    public void mouseClicked(MouseEvent e) {
        this.m_component.requestFocus();
    }

    public void mouseMoved(MouseEvent e) {
        try {
            this.m_xyPt.setLocation(e.getX(), e.getY());
            adjustMouseXY(this.m_xyPt);
            this.m_cmdCtrl.cmdMouseMoved(this.m_bMouseButtonLeftDown,
                    this.m_bMouseButtonMiddleDown,
                    this.m_bMouseButtonRightDown,
                    e.isControlDown(),
                    e.isShiftDown(),
                    this.m_xyPt.x,
                    this.m_xyPt.y);
        } catch (IOException ex) {
            Trace.logInfo(szTraceContext, "(JPanelAppliance mouseMoved) IOException: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void mouseDragged(MouseEvent e) {
        // Drags take the same path as moves, and the button flags latched by the press make the
        // command carry the held button.
        mouseMoved(e);
    }

    public void setMouseAlignFlag(boolean bMouseAlign, Point ptAlign) {
        this.m_bMouseAlign = bMouseAlign;
        this.m_ptAlign = ptAlign;
    }

    private void mouseMakeBreak(MouseEvent e, boolean bMake) {
        // The flags are cleared first so each press or release reports only the buttons named in
        // this event's modifiers, not ones left over from earlier events.
        this.m_bMouseButtonLeftDown = false;
        this.m_bMouseButtonMiddleDown = false;
        this.m_bMouseButtonRightDown = false;

        try {
            this.m_xyPt.setLocation(e.getX(), e.getY());
            adjustMouseXY(this.m_xyPt);
            // getModifiers uses the older InputEvent masks, which for press and release events
            // name the button that changed. For example, a right-button press sets only
            // m_bMouseButtonRightDown.
            if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
                this.m_bMouseButtonLeftDown = true;
            }
            if ((e.getModifiers() & InputEvent.BUTTON2_MASK) != 0) {
                this.m_bMouseButtonMiddleDown = true;
            }
            if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                this.m_bMouseButtonRightDown = true;
            }

            if (bMake) {
                this.m_cmdCtrl.cmdMousePressed(this.m_bMouseButtonLeftDown,
                        this.m_bMouseButtonMiddleDown,
                        this.m_bMouseButtonRightDown,
                        e.isControlDown(),
                        e.isShiftDown(),
                        this.m_xyPt.x,
                        this.m_xyPt.y);
            } else {
                this.m_cmdCtrl.cmdMouseReleased(this.m_bMouseButtonLeftDown,
                        this.m_bMouseButtonMiddleDown,
                        this.m_bMouseButtonRightDown,
                        e.isControlDown(),
                        e.isShiftDown(),
                        this.m_xyPt.x,
                        this.m_xyPt.y);
                // the release names the released button; it is no longer down
                this.m_bMouseButtonLeftDown = false;
                this.m_bMouseButtonMiddleDown = false;
                this.m_bMouseButtonRightDown = false;
            }
        } catch (IOException ex) {
            Trace.logInfo(szTraceContext, "(JPanelAppliance mouseMakeBreak) IOException: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Clamps the point to the decimated bitmap area, then scales it to video pixels with integer
     * math. Example with bitmap width 1024, decimation 2 and video width 1024: x of 300 stays 300
     * and becomes 300*1024*2/1024 = 600; x of 700 is clamped to 512 and becomes 1024; a negative x
     * becomes 0.
     */
    private void adjustMouseXY(Point m) {
        int x = m.x, y = m.y;
        if (x < 0) {
            x = 0;
        } else if (x > this.m_nBitmapWidth / this.m_nDecimationFactor) {
            x = this.m_nBitmapWidth / this.m_nDecimationFactor;
        }

        if (y < 0) {
            y = 0;
        } else if (y > this.m_nBitmapHeight / this.m_nDecimationFactor) {
            y = this.m_nBitmapHeight / this.m_nDecimationFactor;
        }

        // Multiplying before dividing means the integer truncation happens only once, at the end.
        m.setLocation((x * this.m_nVideoWidth * this.m_nDecimationFactor) / this.m_nBitmapWidth, (y * this.m_nVideoHeight * this.m_nDecimationFactor) / this.m_nBitmapHeight);
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        try {
            this.m_xyPt.setLocation(e.getX(), e.getY());
            adjustMouseXY(this.m_xyPt);
            // The wheel rotation is negated, so a turn AWT reports as negative (away from the
            // user) is sent as a positive amount.
            this.m_cmdCtrl.cmdMouseMoved(this.m_bMouseButtonLeftDown,
                    this.m_bMouseButtonMiddleDown,
                    this.m_bMouseButtonRightDown,
                    e.isControlDown(),
                    e.isShiftDown(),
                    this.m_xyPt.x,
                    this.m_xyPt.y,
                    e.getWheelRotation() * -1);
        } catch (IOException ex) {
            Trace.logInfo(szTraceContext, "(JPanelAppliance mouseMoved) IOException: " + ex.getMessage());
            ex.printStackTrace();
        }
    }
}

/*
 * Stand-in for the host desktop's child action: an action for the client of the frame it is used
 * in. Only the CLOSE kind does anything: it closes that frame's selected client. Its label is the
 * tag's name.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJAbstractAction;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import javax.swing.JPopupMenu;

public class DTChildAction extends MJAbstractAction {

    private final DTMenuMergeTag fTag;

    public DTChildAction(DTMenuMergeTag tag) {
        super(tag.getName());
        fTag = tag;
        tag.setTag(this);
    }

    public void actionPerformed(ActionEvent e) {
        Window window = windowOf(e.getSource());
        if (window instanceof DTFrame && DTMenuMergeTag.CLOSE.sameAs(fTag)) {
            DTFrame frame = (DTFrame) window;
            DTClient client = frame.getSelectedClient();
            if (client != null) {
                frame.getDesktop().closeClient(client);
            }
        }
    }

    private static Window windowOf(Object source) {
        Component c = source instanceof Component ? (Component) source : null;
        while (c != null && !(c instanceof Window)) {
            c = c instanceof JPopupMenu ? ((JPopupMenu) c).getInvoker() : c.getParent();
        }
        return c != null ? (Window) c : KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    }
}

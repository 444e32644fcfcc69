/*
 * Defines a fixed set of genome browser commands and turns them into Swing actions when needed.
 * Each command pairs a string action ID with a running number. getBrowserAction builds an
 * ObservableAction tagged with that number and registers it with the shared key binding manager
 * under the "GenomeBrowser" context. Static entries build the action once and return that same
 * instance afterwards. When the action fires, it forwards a copy of the event, with its ID
 * replaced by the number, to one Observer set by the caller, so a single observer can tell the
 * commands apart by event ID.
 */
package com.mathworks.toolbox.bioinfo.genome.browser;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Observer;

public final class BrowserAction {

    /**
     * Counter shared by every instance and read only in the constructor, so the first
     * BrowserAction created gets 1, the second 2, and so on.
     */
    private static int sNumericID = 0;

    private final int fNumericID;
    private final String fActionID;
    private final String fName;
    /**
     * When true, getBrowserAction builds its action once and reuses it instead of making a new one
     * per call.
     */
    private final boolean fStatic;

    /**
     * Cached action for static entries; it stays null until the first getBrowserAction call.
     */
    private ObservableAction fStaticAction;

    /**
     * The public constructor always makes a non-static, unnamed entry, so each getBrowserAction
     * call on it returns a fresh action.
     */
    public BrowserAction(String actionID) {
        this(actionID, null, false);
    }

    private BrowserAction(String actionID, String name, boolean isStatic) {
        assert (actionID != null);
        fNumericID = ++sNumericID;
        fActionID = actionID;
        fName = name;
        fStatic = isStatic;
    }

    private BrowserAction(BrowserActionID id, boolean isStatic) {
        this(id.getID(), null, isStatic);
    }

    private BrowserAction(BrowserActionID id, String name, boolean isStatic) {
        this(id.getID(), name, isStatic);
    }

    private BrowserAction(BrowserActionID id) {
        this(id.getID(), null, false);
    }

    public int getID() {
        return fNumericID;
    }

    public String getActionID() {
        return fActionID;
    }

    public boolean isStaticAction() {
        return fStatic;
    }

    public List<KeyStrokeList> getKeyBindings() {
        KeyBindingManager manager = MatlabKeyBindings.getManager();
        // Returns the key strokes that the current binding set maps to this action ID within the
        // "GenomeBrowser" context.
        return manager.getCurrentKeyBindingSet().getKeyBindings(manager.getContext("GenomeBrowser"), manager.getActionData(fActionID));
    }

    /**
     * For a static entry this disables the shared cached instance, so every holder of that action
     * sees it disabled.
     */
    public MJAbstractAction createDisabledAction() {
        MJAbstractAction browserAction = getBrowserAction();
        browserAction.setEnabled(false);
        return browserAction;
    }

    public ObservableAction getBrowserAction() {
        ObservableAction action;
        // Reuse applies only after a first call has filled the cache; non-static entries never
        // fill it.
        if (fStatic && fStaticAction != null) {
            action = fStaticAction;
        } else {
            action = new ObservableAction(fNumericID);
            // Each newly built action is registered so key bindings reach it; a static entry
            // registers only once because later calls return the cached action.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("GenomeBrowser", getActionID(), action);
            // No shown constant passes a name, so for them the action keeps whatever name it has
            // by default.
            if (fName != null) {
                action.setName(fName);
            }
            if (fStatic) {
                fStaticAction = action;
            }
        }
        return action;
    }

    public static final BrowserAction OPEN_FILE_ACTION = new BrowserAction(BrowserActionID.OPEN, true);

    public static final BrowserAction LOAD_SESSION_ACTION = new BrowserAction(BrowserActionID.LOAD_SESSION, true);

    public static final BrowserAction SAVE_SESSION_ACTION = new BrowserAction(BrowserActionID.SAVE_SESSION);

    public static final BrowserAction IMPORT_WS_ACTION = new BrowserAction(BrowserActionID.IMPORT_FROM_WS, true);

    public static final BrowserAction CLOSE_GENOME_DESKTOP_ACTION = new BrowserAction(BrowserActionID.CLOSE_GENOME_DESKTOP, true);

    public static final BrowserAction PRINT_IMAGE_ACTION = new BrowserAction(BrowserActionID.PRINT_IMAGE);

    public static final BrowserAction SAVE_IMAGE_ACTION = new BrowserAction(BrowserActionID.SAVE_IMAGE);

    // -------------------------------------------------------------------------
    // Help
    // -------------------------------------------------------------------------

    public static final BrowserAction BIOINFO_HELP_ACTION = new BrowserAction(BrowserActionID.BIOINFO_HELP, true);

    public static final BrowserAction BIOINFO_ABOUT_ACTION = new BrowserAction(BrowserActionID.BIOINFO_ABOUT, true);

    public static final BrowserAction BIOINFO_DEMOS_ACTION = new BrowserAction(BrowserActionID.BIOINFO_DEMOS, true);

    public static final BrowserAction BIOINFO_FEEDBACK_ACTION = new BrowserAction(BrowserActionID.BIOINFO_FEEDBACK, true);

    public static final BrowserAction BROWSER_HELP_ACTION = new BrowserAction(BrowserActionID.BROWSER_HELP, true);

    // -------------------------------------------------------------------------
    // View
    // -------------------------------------------------------------------------

    public static final BrowserAction REFRESH_VIEW_ACTION = new BrowserAction(BrowserActionID.REFRESH);

    public static final BrowserAction GOTO_POSITION_ACTION = new BrowserAction(BrowserActionID.GOTO_POSITION);

    public static final BrowserAction NEXT_REGION_ACTION = new BrowserAction(BrowserActionID.NEXT_REGION);

    public static final BrowserAction PREVIOUS_REGION_ACTION = new BrowserAction(BrowserActionID.PREVIOUS_REGION);

    public static final BrowserAction REF_NAME_ACTION = new BrowserAction(BrowserActionID.REFERENCE_NAME);

    public static final BrowserAction REF_POSITION_ACTION = new BrowserAction(BrowserActionID.REFERENCE_POSTION);

    // -------------------------------------------------------------------------
    // Alignments
    // -------------------------------------------------------------------------

    public static final BrowserAction SHADE_MISMATCH_BASES_ACTION = new BrowserAction(BrowserActionID.SHADE_BASES_BY_QUALITY, true);

    /**
     * Swing action that hands its events to one settable Observer instead of doing any work
     * itself.
     */
    public static class ObservableAction extends MJAbstractAction {
        private Observer iObserver;
        /**
         * Holds the numeric ID of the owning BrowserAction; it becomes the ID of each forwarded
         * event.
         */
        private final Integer iID;

        private ObservableAction(int id) {
            iID = id;
        }

        public void setObserver(Observer iObserver) {
            this.iObserver = iObserver;
        }

        public Observer getObserver() {
            return iObserver;
        }

        /**{@inheritDoc}*/
        @Override
        public void actionPerformed(ActionEvent event) {
            // If no observer is set, triggering the action does nothing.
            if (iObserver != null) {
                // The new event keeps the source, command and modifiers but carries the numeric
                // ID, so an action built from the third BrowserAction created reports ID 3. The
                // Observable argument is null.
                iObserver.update(null, new ActionEvent(event.getSource(), iID, event.getActionCommand(), event.getModifiers()));
            }
        }
    }
}

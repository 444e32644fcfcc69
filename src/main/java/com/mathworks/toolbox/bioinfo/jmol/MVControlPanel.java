/*
 * Builds a Swing control panel whose checkboxes, radio buttons and combo box each turn a user
 * change into a script string, assembled from resource bundle entries, and pass it to the owning
 * MolViewerPanel. The constructor runs three steps in order: createControls builds each control
 * group (display style, structures, color scheme, show options) with one shared item listener per
 * group, initControls applies default states, and layoutControlPanel arranges the groups in a
 * single row. The color combo box chooses which of seven targets a color scheme applies to.
 * fLastColorSchemes remembers the last scheme for each target, so switching targets reselects the
 * matching radio button. The model panel stays empty until createModelList is given a model count.
 */
package com.mathworks.toolbox.bioinfo.jmol;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

/**
 * Acts as an ActionListener only for the color combo box, which registers this panel in
 * createControls.
 */
public class MVControlPanel extends MJPanel implements ActionListener {

    /**
     * These vectors are read by position as well as iterated, so their order matters. Here index 1
     * is the ball-and-stick button, and in fShowCheckboxes index 2 is the unit-cell box. The order
     * is fixed by the add calls in createControls.
     */
    private Vector fDisplayRadioButtons = new Vector();
    private Vector fStructCheckboxes = new Vector();
    private Vector fColorRadioButtons = new Vector();
    /**
     * Replaced with a new vector on each createModelList call. It holds the model buttons followed
     * by an optional "all" button.
     */
    private Vector fModelRadioButtons = new Vector();
    private Vector fDisplayCheckboxes = new Vector();
    private Vector fShowCheckboxes = new Vector();
    private MJComboBox fColorComboBox;
    /**
     * Parallel to the seven combo box entries: entry k is the scheme label last applied to target
     * k. It is seeded with CPK labels by createColorComboBox.
     */
    private Vector fLastColorSchemes = new Vector();
    /**
     * Listener fields are read at the moment a control is created, so each create...Listener
     * method must run before the controls that use it are built.
     */
    ItemListener fDisplayListener_rb = null;
    ItemListener fDisplayListener_cb = null;
    ItemListener fStructListener = null;
    ItemListener fColorListener = null;
    ItemListener fModelListener = null;
    ItemListener fShowListener = null;
    private MJPanel fModelPanel;
    private MJPanel fControlPanel;
    /**
     * Maps each model name to its 0-based position in the model list. If two models share a name,
     * the later position wins because put overwrites.
     */
    private Hashtable fModelIndexes;

    MolViewerPanel fMVPanel;

    /**
     * Loaded once per class. getString throws MissingResourceException for an absent key, so every
     * key built in this class must exist in the bundle.
     */
    private static ResourceBundle sResources
            = ResourceBundle.getBundle("com.mathworks.toolbox.bioinfo.jmol.resources.RES_bioinfoMV");

    static String getResourceString(String key) {
        return sResources.getString(key);
    }


    /**
     * fModelIndexes and fControlPanel must exist before initControls and layoutControlPanel run,
     * because both use them.
     */
    public MVControlPanel(MolViewerPanel mvp) {
        fMVPanel = mvp;
        fModelIndexes = new Hashtable();
        fControlPanel = new MJPanel();
        initControls();
        layoutControlPanel();
    }

    void initControls() {
        // Controls are built only when fewer than two display checkboxes exist, that is, on the
        // first call or after cleanup. A later call therefore resets the existing controls instead
        // of duplicating them.
        if (fDisplayCheckboxes.size() < 2) createControls();
        // Each checkbox whose state changes fires the display checkbox listener, which evaluates
        // the atom or bond script. Selecting ball-and-stick (index 1) then fires the radio
        // listener, which sets both checkboxes on and evaluates the ball-and-stick script.
        setDisplayCheckboxes(true);
        ((MJRadioButton) fDisplayRadioButtons.elementAt(1)).setSelected(true);

        Enumeration e = fStructCheckboxes.elements();
        MJCheckBox cb;
        while (e.hasMoreElements()) {
            cb = (MJCheckBox) e.nextElement();
            cb.setSelected(false);
            // The returned script is discarded, so the call only updates fLastColorSchemes.
            // Because the structure name is non-empty, k stays 0 and only slot 0 is set to CPK.
            getColorSchemeScript(cb.getActionCommand(), getResourceString("Color.cpk"));
        }

        // Returns the color target to the first entry and the scheme radio to CPK, so both show
        // the defaults.
        fColorComboBox.setSelectedIndex(0);
        ((MJRadioButton) fColorRadioButtons.elementAt(0)).setSelected(true);


        e = fShowCheckboxes.elements();
        while (e.hasMoreElements()) {
            cb = (MJCheckBox) e.nextElement();
            cb.setSelected(false);
        }

    }

    /**
     * Restores the radio button for the newly chosen target. Example: if the combo moves to index
     * 2 and fLastColorSchemes[2] holds the amino label, getSelectedColorSchemeIndex gives 1 and
     * the amino button is selected. If that changes the selection, the color listener applies the
     * scheme to the new target.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == fColorComboBox) {
            int k = fColorComboBox.getSelectedIndex();
            String scheme = (String) fLastColorSchemes.elementAt(k);
            int m = getSelectedColorSchemeIndex(scheme);
            ((MJRadioButton) fColorRadioButtons.elementAt(m)).setSelected(true);
        }
    }

    /**
     * An empty structName means "use the combo box's current target and index"; otherwise k stays
     * 0. The target is lowercased and trimmed to form a resource key; a label of " Cartoon "
     * yields "Color.action.cartoon". The result is that action string, a space, then the scheme
     * name, and the scheme is also recorded at slot k.
     */
    String getColorSchemeScript(String structName, String colorSchemeName) {
        int k = 0;
        if (structName.equals("") && fColorComboBox != null) {
            structName = (String) fColorComboBox.getSelectedItem();
            k = fColorComboBox.getSelectedIndex();
        }

        structName = structName.toLowerCase().trim();
        // An empty scheme falls back to whichever color radio button is selected, or "CPK" if none
        // is.
        if (colorSchemeName.equals("")) colorSchemeName = getSelectedColorScheme();
        // Removing and then inserting at k replaces the entry while keeping the vector at seven
        // elements. k must lie between 0 and 6.
        fLastColorSchemes.removeElementAt(k);
        fLastColorSchemes.insertElementAt(colorSchemeName, k);
        return getResourceString("Color.action." + structName) + " " + colorSchemeName;
    }

    public void setShowCheckBox(int i, boolean b) {
        // i is 1-based, as the item that the show callback posts.
        ((MJCheckBox) fShowCheckboxes.elementAt(i - 1)).setSelected(b);
    }

    /**
     * Position 2 holds the unit-cell box, by the creation order in createControls.
     */
    void setUnitCellEnable(boolean b) {
        ((MJCheckBox) fShowCheckboxes.elementAt(2)).setEnabled(b);
    }

    /**
     * Maps a scheme label to its radio button position, comparing without regard to case. The
     * order 0 to 4 matches the order in which createControls adds the color buttons. An unknown
     * label maps to 0 (CPK).
     */
    private int getSelectedColorSchemeIndex(String scheme) {
        if (scheme.equalsIgnoreCase(getResourceString("Color.cpk"))) return 0;
        else if (scheme.equalsIgnoreCase(getResourceString("Color.amino"))) return 1;
        else if (scheme.equalsIgnoreCase(getResourceString("Color.structure"))) return 2;
        else if (scheme.equalsIgnoreCase(getResourceString("Color.chain"))) return 3;
        else if (scheme.equalsIgnoreCase(getResourceString("Color.charge"))) return 4;
        else return 0;

    }

    /**
     * Action commands equal the button labels (see createRadioButton), so this returns the
     * selected label from the bundle.
     */
    private String getSelectedColorScheme() {
        if (!fColorRadioButtons.isEmpty()) {
            Enumeration e = fColorRadioButtons.elements();
            MJRadioButton m;
            while (e.hasMoreElements()) {
                m = (MJRadioButton) e.nextElement();
                if (m.isSelected()) return m.getActionCommand();
            }
        }
        return "CPK";
    }


    /**
     * GridLayout(1, 0) puts every panel added below into a single row with one column per panel.
     * That gives five columns: display, structures, color, show and model.
     */
    void layoutControlPanel() {
        Enumeration e;
        fControlPanel.setLayout(new GridLayout(1, 0, 3, 3));
        // The display column stacks a bevel-bordered box of checkboxes above an unbordered box of
        // radio buttons.
        MJPanel checkboxPanel = createVerticalPanel("", true);
        MJPanel radioPanel = createVerticalPanel("", false);

        e = fDisplayCheckboxes.elements();
        while (e.hasMoreElements())
            checkboxPanel.add((MJCheckBox) e.nextElement());
        e = fDisplayRadioButtons.elements();
        while (e.hasMoreElements())
            radioPanel.add((MJRadioButton) e.nextElement());

        MJPanel displayPanel =
                createVerticalPanel(getResourceString("Display.name"), false);
        displayPanel.add(checkboxPanel);
        displayPanel.add(radioPanel);
        fControlPanel.add(displayPanel);

        MJPanel structPanel =
                createVerticalPanel(getResourceString("Struct.name"), false);
        e = fStructCheckboxes.elements();
        while (e.hasMoreElements())
            structPanel.add((MJCheckBox) e.nextElement());
        fControlPanel.add(structPanel);

        // Color Panel
        MJPanel colorPanel = new MJPanel(new BorderLayout());
        colorPanel.setBorder(new CompoundBorder(
                new TitledBorder(null, getResourceString("Color.name"),
                TitledBorder.LEFT, TitledBorder.TOP),
                new EmptyBorder(2, 2, 2, 2)));
        colorPanel.add(fColorComboBox, BorderLayout.NORTH);
        MJPanel crPanel = createVerticalPanel("", false);
        e = fColorRadioButtons.elements();
        while (e.hasMoreElements())
            crPanel.add((MJRadioButton) e.nextElement());
        colorPanel.add(crPanel, BorderLayout.CENTER);
        fControlPanel.add(colorPanel);

        // Show Panel
        MJPanel showPanel = createVerticalPanel(getResourceString("Show.name"), false);
        e = fShowCheckboxes.elements();
        while (e.hasMoreElements())
            showPanel.add((MJCheckBox) e.nextElement());
        fControlPanel.add(showPanel);

        // Created empty here and filled later by createModelList. createModelList therefore
        // requires this method to have run first, or fModelPanel is null.
        fModelPanel = new MJPanel(new BorderLayout());
        fModelPanel.setBorder(new CompoundBorder(
                new TitledBorder(null, getResourceString("Model.name"),
                TitledBorder.LEFT, TitledBorder.TOP),
                new EmptyBorder(2, 2, 2, 2)));
        fControlPanel.add(fModelPanel);
        add(fControlPanel, BorderLayout.CENTER);
    }

    /**
     * Empties every control vector and the model table. Afterwards fDisplayCheckboxes holds fewer
     * than two entries, so a later initControls builds new controls.
     */
    public void cleanup() {
        fDisplayRadioButtons.clear();
        fStructCheckboxes.clear();
        fColorRadioButtons.clear();
        fModelRadioButtons.clear();
        fDisplayCheckboxes.clear();
        fShowCheckboxes.clear();
        fLastColorSchemes.clear();
        fModelIndexes.clear();
    }

    /**
     * Each group's order here fixes the positions that other methods rely on. Display radios:
     * spacefill, ball-and-stick, wireframe, stick. Color radios: CPK, amino, structure, chain,
     * charge. Show boxes: axes, bounding box, unit cell, selection, dot surface.
     */
    void createControls() {

        fColorComboBox = createColorComboBox();
        fColorComboBox.addActionListener(this);

        MJRadioButton radiobn;
        MJCheckBox cb;
        // Putting the buttons of a group into one ButtonGroup lets only one button in that group
        // be selected at a time.
        ButtonGroup bgDisplay = new ButtonGroup();
        // Must precede the createRadioButton calls, because each call registers the listener field
        // as it stands at that moment.
        createDisplayItemListeners();
        radiobn = createRadioButton(getResourceString("Display.spacefill"), false, fDisplayListener_rb);
        bgDisplay.add(radiobn);
        fDisplayRadioButtons.add(radiobn);

        radiobn = createRadioButton(getResourceString("Display.ballstick"), false, fDisplayListener_rb);
        bgDisplay.add(radiobn);
        fDisplayRadioButtons.add(radiobn);

        radiobn = createRadioButton(getResourceString("Display.wireframe"), false, fDisplayListener_rb);
        bgDisplay.add(radiobn);
        fDisplayRadioButtons.add(radiobn);

        radiobn = createRadioButton(getResourceString("Display.stick"), false, fDisplayListener_rb);
        bgDisplay.add(radiobn);
        fDisplayRadioButtons.add(radiobn);

        cb = createCheckbox(getResourceString("Display.atoms"), false, fDisplayListener_cb);
        fDisplayCheckboxes.add(cb);

        cb = createCheckbox(getResourceString("Display.bonds"), false, fDisplayListener_cb);
        fDisplayCheckboxes.add(cb);

        createStructureItemListener();
        cb = createCheckbox(getResourceString("Struct.backbone"), false, fStructListener);
        fStructCheckboxes.add(cb);

        cb = createCheckbox(getResourceString("Struct.cartoon"), false, fStructListener);
        fStructCheckboxes.add(cb);

        cb = createCheckbox(getResourceString("Struct.ribbons"), false, fStructListener);
        fStructCheckboxes.add(cb);

        cb = createCheckbox(getResourceString("Struct.rocket"), false, fStructListener);
        fStructCheckboxes.add(cb);

        cb = createCheckbox(getResourceString("Struct.strands"), false, fStructListener);
        fStructCheckboxes.add(cb);

        cb = createCheckbox(getResourceString("Struct.trace"), false, fStructListener);
        fStructCheckboxes.add(cb);

        createColorItemListener();
        ButtonGroup bgColor = new ButtonGroup();
        radiobn = createRadioButton(getResourceString("Color.cpk"), false, fColorListener);
        bgColor.add(radiobn);
        fColorRadioButtons.add(radiobn);

        radiobn = createRadioButton(getResourceString("Color.amino"), false, fColorListener);
        bgColor.add(radiobn);
        fColorRadioButtons.add(radiobn);

        radiobn = createRadioButton(getResourceString("Color.structure"), false, fColorListener);
        bgColor.add(radiobn);
        fColorRadioButtons.add(radiobn);

        radiobn = createRadioButton(getResourceString("Color.chain"), false, fColorListener);
        bgColor.add(radiobn);
        fColorRadioButtons.add(radiobn);

        radiobn = createRadioButton(getResourceString("Color.charge"), false, fColorListener);
        bgColor.add(radiobn);
        fColorRadioButtons.add(radiobn);

        createShowItemListener();
        cb = createCheckbox(getResourceString("Show.axes"), false, fShowListener);
        fShowCheckboxes.add(cb);

        cb = createCheckbox(getResourceString("Show.boundbox"), false, fShowListener);
        fShowCheckboxes.add(cb);

        cb = createCheckbox(getResourceString("Show.unitcell"), false, fShowListener);
        fShowCheckboxes.add(cb);

        cb = createCheckbox(getResourceString("Show.selection"), false, fShowListener);
        fShowCheckboxes.add(cb);

        cb = createCheckbox(getResourceString("Show.dotsurface"), false, fShowListener);
        fShowCheckboxes.add(cb);
    }

    /**
     * Each checkbox whose state actually changes fires fDisplayListener_cb, so this also evaluates
     * the atom or bond script.
     */
    void setDisplayCheckboxes(boolean state) {
        MJCheckBox cb;
        Enumeration e = fDisplayCheckboxes.elements();
        while (e.hasMoreElements()) {
            cb = (MJCheckBox) e.nextElement();
            cb.setSelected(state);
        }
    }

    /**
     * Acts only when exactly two checkboxes exist: atoms at 0 and bonds at 1. Any change fires the
     * display checkbox listener.
     */
    void setDisplayCheckbox(boolean atomState, boolean bondState) {
        if (!fDisplayCheckboxes.isEmpty() && (fDisplayCheckboxes.size() == 2)) {
            ((MJCheckBox) fDisplayCheckboxes.elementAt(0)).setSelected(atomState);
            ((MJCheckBox) fDisplayCheckboxes.elementAt(1)).setSelected(bondState);
        }
    }

    /**
     * Changes only whether the structure boxes respond to input; their selection is left as it is.
     */
    void setStrucureEnable(boolean state) {
        MJCheckBox cb;
        Enumeration e = fStructCheckboxes.elements();
        while (e.hasMoreElements()) {
            cb = (MJCheckBox) e.nextElement();
            cb.setEnabled(state);
        }
    }

    /**
     * The null check on the checkbox listener makes repeat calls do nothing, since both listeners
     * are created together.
     */
    public void createDisplayItemListeners() {
        if (fDisplayListener_cb != null) return;

        // Chooses the on or off script from the box's new state and matches the box by its label.
        fDisplayListener_cb = new ItemListener() {
            String script;
            AbstractButton src;

            public void itemStateChanged(ItemEvent e) {
                src = (MJCheckBox) e.getSource();
                String cmd = src.getActionCommand();

                if (cmd.equals(getResourceString("Display.atoms"))) {
                    script = getResourceString("Display.action.atomon");
                    if (!src.isSelected())
                        script = getResourceString("Display.action.atomoff");
                    MVControlPanel.this.fMVPanel.evalMVScript(script);
                } else if (cmd.equals(getResourceString("Display.bonds"))) {
                    script = getResourceString("Display.action.bondon");
                    if (!src.isSelected())
                        script = getResourceString("Display.action.bondoff");
                    MVControlPanel.this.fMVPanel.evalMVScript(script);
                }
            }
        };

        // Reacts only to the button becoming selected, because the ButtonGroup also sends an event
        // for the button it deselects. First the checkboxes are set to match the style: spacefill
        // is atoms only, ball-and-stick is both, wireframe and stick are bonds only. Those changes
        // evaluate atom and bond scripts, and the style script is evaluated last.
        fDisplayListener_rb = new ItemListener() {
            String script;
            AbstractButton src;

            public void itemStateChanged(final ItemEvent e) {
                src = (MJRadioButton) e.getSource();
                String cmd = src.getActionCommand();

                if (cmd.equals(getResourceString("Display.spacefill"))
                    && src.isSelected()) {
                    setDisplayCheckbox(true, false);
                    script = getResourceString("Display.action.spacefill");
                    MVControlPanel.this.fMVPanel.evalMVScript(script);
                } else if (cmd.equals(getResourceString("Display.ballstick"))
                    && src.isSelected()) {
                    setDisplayCheckbox(true, true);
                    script = getResourceString("Display.action.ballstick");
                    MVControlPanel.this.fMVPanel.evalMVScript(script);
                } else if (cmd.equals(getResourceString("Display.wireframe"))
                    && src.isSelected()) {
                    setDisplayCheckbox(false, true);
                    script = getResourceString("Display.action.wireframe");
                    MVControlPanel.this.fMVPanel.evalMVScript(script);
                } else if (cmd.equals(getResourceString("Display.stick"))
                    && src.isSelected()) {
                    setDisplayCheckbox(false, true);
                    script = getResourceString("Display.action.stick");
                    MVControlPanel.this.fMVPanel.evalMVScript(script);
                }
            }
        };
    }


    /**
     * Returns true as soon as at least one structure box is checked; with no boxes it returns
     * false.
     */
    boolean hasStructureSelected() {
        int k = 0;
        Enumeration e = fStructCheckboxes.elements();
        MJCheckBox cb;

        while (e.hasMoreElements()) {
            cb = (MJCheckBox) e.nextElement();
            if (cb.isSelected()) k++;
        }
        return k > 0;
    }


    /**
     * The script field starts as "" and keeps its value between events. Each matched box yields
     * its off script, or its on script when checked.
     */
    void createStructureItemListener() {
        fStructListener = new ItemListener() {
            String script = "";
            AbstractButton src;

            public void itemStateChanged(final ItemEvent e) {
                src = (MJCheckBox) e.getSource();
                String cmd = src.getActionCommand();

                if (cmd.equals(getResourceString("Struct.backbone"))) {
                    script = getResourceString("Struct.action.backboneoff");
                    if (src.isSelected())
                        script = getResourceString("Struct.action.backboneon");
                } else if (cmd.equals(getResourceString("Struct.cartoon"))) {
                    script = getResourceString("Struct.action.cartoonoff");
                    if (src.isSelected())
                        script = getResourceString("Struct.action.cartoonon");
                } else if (cmd.equals(getResourceString("Struct.ribbons"))) {
                    script = getResourceString("Struct.action.ribbonsoff");
                    if (src.isSelected())
                        script = getResourceString("Struct.action.ribbonson");
                } else if (cmd.equals(getResourceString("Struct.rocket"))) {
                    script = getResourceString("Struct.action.rocketoff");
                    if (src.isSelected())
                        script = getResourceString("Struct.action.rocketon");
                } else if (cmd.equals(getResourceString("Struct.strands"))) {
                    script = getResourceString("Struct.action.strandsoff");
                    if (src.isSelected())
                        script = getResourceString("Struct.action.strandson");
                } else if (cmd.equals(getResourceString("Struct.trace"))) {
                    script = getResourceString("Struct.action.traceoff");
                    if (src.isSelected())
                        script = getResourceString("Struct.action.traceon");
                }
                MVControlPanel.this.fMVPanel.evalMVScript(script);

                // Checking any structure clears the atom and bond boxes, and clearing the last one
                // restores them. Through the display listener this also evaluates those scripts.
                // Example: checking cartoon evaluates the cartoon-on script and then the atom-off
                // and bond-off scripts.
                if (hasStructureSelected())
                    setDisplayCheckboxes(false);
                else
                    setDisplayCheckboxes(true);
            }
        };
    }


    /**
     * Each branch passes "" as the target, so getColorSchemeScript applies the scheme to the combo
     * box's current entry and records it there. Example: with the combo box at index 3, choosing
     * the chain button sets fLastColorSchemes[3] to the chain label.
     */
    void createColorItemListener() {
        fColorListener = new ItemListener() {
            String script;
            AbstractButton src;

            public void itemStateChanged(ItemEvent e) {
                src = (MJRadioButton) e.getSource();
                String cmd = src.getActionCommand();

                if (cmd.equals(getResourceString("Color.cpk")) && src.isSelected())
                    script = getColorSchemeScript("", cmd);
                else if (cmd.equals(getResourceString("Color.amino")) && src.isSelected())
                    script = getColorSchemeScript("", cmd);
                else if (cmd.equals(getResourceString("Color.structure")) && src.isSelected())
                    script = getColorSchemeScript("", cmd);
                else if (cmd.equals(getResourceString("Color.chain")) && src.isSelected())
                    script = getColorSchemeScript("", cmd);
                else if (cmd.equals(getResourceString("Color.charge")) && src.isSelected())
                    script = getColorSchemeScript("", cmd);
                MVControlPanel.this.fMVPanel.evalMVScript(script);
            }
        };
    }


    /**
     * k is the box's 1-based position, the same numbering that setShowCheckBox accepts. Every
     * matched box reports k and its state through fireShowCallback after its script is evaluated.
     */
    void createShowItemListener() {
        fShowListener = new ItemListener() {
            String script;

            public void itemStateChanged(ItemEvent e) {
                MJCheckBox src = (MJCheckBox) e.getSource();
                String cmd = src.getActionCommand();

                int k = 0;
                if (cmd.equals(getResourceString("Show.axes"))) {
                    k = 1;
                    script = getResourceString("Show.action.axesoff");
                    if (src.isSelected())
                        script = getResourceString("Show.action.axeson");
                } else if (cmd.equals(getResourceString("Show.boundbox"))) {
                    k = 2;
                    script = getResourceString("Show.action.boundboxoff");
                    if (src.isSelected())
                        script = getResourceString("Show.action.boundboxon");
                } else if (cmd.equals(getResourceString("Show.unitcell"))) {
                    k = 3;
                    script = getResourceString("Show.action.unitcelloff");
                    if (src.isSelected())
                        script = getResourceString("Show.action.unitcellon");
                } else if (cmd.equals(getResourceString("Show.selection"))) {
                    k = 4;
                    // The selection box has no script; halo display is switched through showHalos
                    // instead.
                    script = null;
                    MVControlPanel.this.fMVPanel.showHalos(src.isSelected());
                } else if (cmd.equals(getResourceString("Show.dotsurface"))) {
                    k = 5;
                    script = getResourceString("Show.action.dotsurfaceoff");
                    if (src.isSelected())
                        script = getResourceString("Show.action.dotsurfaceon");
                }

                MVControlPanel.this.fMVPanel.evalMVScript(script);

                if (k != 0)
                    MVControlPanel.this.fMVPanel.fireShowCallback(k, src.isSelected());
            }
        };
    }

    /**
     * Converts the button's model name to its list position through fModelIndexes, then asks the
     * viewer panel for the model number at that position. It then evaluates "frame <number>"
     * quietly; the "all" button gives "frame all".
     */
    void createModelItemListener() {
        fModelListener = new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                MJRadioButton src = (MJRadioButton) e.getSource();
                String cmd = src.getActionCommand();
                if (!cmd.equals(getResourceString("Model.all"))) {
                    int k = ((Integer) fModelIndexes.get(src.getActionCommand())).intValue();
                    MVControlPanel.this.fMVPanel.evalMVScriptQuiet("frame " +
                            MVControlPanel.this.fMVPanel.getModelNumberAt(k));
                } else
                    MVControlPanel.this.fMVPanel.evalMVScriptQuiet("frame all");
            }
        };
    }

    /**
     * Rebuilds the model list from scratch on each call. Example: with nModels = 3 the list has
     * three model buttons plus "all", and six rows are visible before scrolling. With nModels = 1
     * there is no "all" button, and with 0 the list is empty.
     */
    void createModelList(int nModels) {
        ButtonGroup bgModel = new ButtonGroup();
        fModelRadioButtons = new Vector();
        fModelPanel.removeAll();

        if (fModelIndexes == null)
            fModelIndexes = new Hashtable();
        else
            fModelIndexes.clear();

        MJRadioButton m;
        // Each call creates a fresh listener, and the new buttons are registered with it.
        createModelItemListener();
        for (int k = 0; k < nModels; k++) {
            // The first model starts selected. createRadioButton sets that state before attaching
            // the listener, so no frame script runs at this point.
            if (k == 0)
                m = createRadioButton(this.fMVPanel.getModelNameAt(k), true, fModelListener);
            else
                m = createRadioButton(this.fMVPanel.getModelNameAt(k), false, fModelListener);
            fModelIndexes.put(this.fMVPanel.getModelNameAt(k), new Integer(k));
            bgModel.add(m);
            fModelRadioButtons.add(m);
        }

        if (nModels > 1) {
            m = createRadioButton(getResourceString("Model.all"), false, fModelListener);
            bgModel.add(m);
            fModelRadioButtons.add(m);
        }

        // The list's values are the radio buttons themselves, which the cell renderer then draws.
        JList modelList = new RadioButtonList(fModelRadioButtons);
        modelList.setBackground(this.getBackground());
        modelList.setVisibleRowCount(6);
        MJScrollPane scrollPane = new MJScrollPane(modelList,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBackground(this.getBackground());
        scrollPane.setBorder(new EmptyBorder(2, 2, 2, 2));
        // Add the model list to the top:
        fModelPanel.add(scrollPane, BorderLayout.NORTH);
    }

    /**
     * The seven entries define the color targets. Each entry's lowercased, trimmed label must have
     * a matching "Color.action." key for getColorSchemeScript.
     */
    MJComboBox createColorComboBox() {
        if (fLastColorSchemes == null)
            fLastColorSchemes = new Vector();

        MJComboBox cb = new MJComboBox();
        cb.addItem(getResourceString("Display.atoms"));
        cb.addItem(getResourceString("Struct.backbone"));
        cb.addItem(getResourceString("Struct.cartoon"));
        cb.addItem(getResourceString("Struct.ribbons"));
        cb.addItem(getResourceString("Struct.rocket"));
        cb.addItem(getResourceString("Struct.strands"));
        cb.addItem(getResourceString("Struct.trace"));

        // Seven matches the number of combo entries, which keeps fLastColorSchemes aligned with
        // the combo indexes.
        for (int k = 0; k < 7; k++)
            fLastColorSchemes.add(k, getResourceString("Color.cpk"));

        return cb;
    }

    /**
     * The label doubles as the action command, which listeners compare against bundle strings. The
     * state is set before the listener is attached, so the initial state fires no event.
     */
    MJCheckBox createCheckbox(String name, boolean state, ItemListener listener) {
        MJCheckBox checkbox = new MJCheckBox(name);
        checkbox.setActionCommand(name);
        checkbox.setSelected(state);
        checkbox.addItemListener(listener);
        return checkbox;
    }


    MJRadioButton createRadioButton(String name, boolean state, ItemListener listener) {
        MJRadioButton rb = new MJRadioButton(name);
        rb.setActionCommand(name);
        rb.setSelected(state);
        rb.addItemListener(listener);
        return rb;
    }

    /**
     * Stacks children vertically. An empty name with no bevel gives a panel with no border;
     * otherwise the bevel option takes precedence over a titled border.
     */
    MJPanel createVerticalPanel(String name, boolean useBevelBorder) {
        CompoundBorder b;
        MJPanel panel = new MJPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setAlignmentY(Component.TOP_ALIGNMENT);
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        if (!useBevelBorder && name.equals(""))
            return panel;

        if (useBevelBorder)
            b = new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED),
                    new EmptyBorder(2, 2, 2, 2));
        else
            b = new CompoundBorder(new TitledBorder(null, name,
                    TitledBorder.LEFT, TitledBorder.TOP),
                    new EmptyBorder(2, 2, 2, 2));

        panel.setBorder(b);
        return panel;
    }

    /**
     * List cells are painted, not live components, so the mouse listener toggles the button under
     * the click itself. That toggle fires the model listener. Because the buttons share a
     * ButtonGroup, clicking an already selected button leaves it selected.
     */
    class RadioButtonList extends MJList {
        public RadioButtonList(Vector v) {
            super(v);

            this.setCellRenderer(new RadioButtonCellRenderer());

            this.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // locationToIndex returns -1 only for an empty list; otherwise it returns the
                    // nearest cell, even for a click below the last row.
                    int index = RadioButtonList.this.locationToIndex(e.getPoint());
                    if (index != -1) {
                        MJRadioButton radioButton = (MJRadioButton)
                                RadioButtonList.this.getModel().getElementAt(index);
                        radioButton.setSelected(!radioButton.isSelected());
                        RadioButtonList.this.repaint();
                    }
                }
            });

            // Limits the list's own selection model to one row; button selection is handled
            // separately by the ButtonGroup.
            this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
    }

    /**
     * Returns the actual button after styling it with the control panel's colors, font and enabled
     * state. The list's selection and focus flags are ignored, so the radio dot alone shows which
     * model is chosen.
     */
    class RadioButtonCellRenderer implements ListCellRenderer {
        public RadioButtonCellRenderer() {
        }

        public Component getListCellRendererComponent(JList list,
                                                      Object value, // value to display
                                                      int index, // cell index
                                                      boolean isSelected, // is the cell selected
                                                      boolean cellHasFocus) { // does the cell have the focus
            MJRadioButton radioButton = (MJRadioButton) value;
            radioButton.setBackground(MVControlPanel.this.getBackground());
            radioButton.setForeground(MVControlPanel.this.getForeground());
            radioButton.setEnabled(MVControlPanel.this.isEnabled());
            radioButton.setFont(MVControlPanel.this.getFont());
            radioButton.setFocusPainted(false);
            radioButton.setBorderPainted(false);
            return radioButton;
        }
    }

}

/*
 * Builds the sequence viewer's main panel and keeps its parts in step: a navigation tree, a count
 * panel, a detail area that swaps between the sequence, feature and comment panels, and a map
 * view, plus the menus and toolbar that drive them. A tree click, or a Sequence menu action that
 * selects a node, goes through updateTreeView. That method sets six display flags, swaps the
 * detail view and, for strand, translation and ORF views, starts a MATLAB worker. The worker's
 * finished step hands the result to the sequence and map view managers and repaints. One Selection
 * object is shared by both managers and every action, and changes reported to
 * ManagerSelectionListener repaint both views and re-run updateActions. The constructor must run
 * before createMenuBar and createToolBar, which use the actions and managers it builds.
 */
package com.mathworks.toolbox.bioinfo.sequence.viewer.gui;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.bioinfo.sequence.data.Sequence;
import com.mathworks.toolbox.bioinfo.sequence.util.AlphabetProperties;
import com.mathworks.toolbox.bioinfo.sequence.util.BasicTreeCellRenderer;
import com.mathworks.toolbox.bioinfo.sequence.util.CheckTree;
import com.mathworks.toolbox.bioinfo.sequence.util.CheckTreeNode;
import com.mathworks.toolbox.bioinfo.sequence.util.ColorScheme;
import com.mathworks.toolbox.bioinfo.sequence.util.Range;
import com.mathworks.toolbox.bioinfo.sequence.util.ResourceManager;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMatlabWorker;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMessageService;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMessageUtil;
import com.mathworks.toolbox.bioinfo.sequence.util.Selection;
import com.mathworks.toolbox.bioinfo.sequence.util.SelectionEvent;
import com.mathworks.toolbox.bioinfo.sequence.util.SelectionListener;
import com.mathworks.toolbox.bioinfo.sequence.util.ViewerDecoration;
import com.mathworks.toolbox.bioinfo.sequence.viewer.AbstractBioinfoAction;
import com.mathworks.toolbox.bioinfo.sequence.viewer.BioinfoDesktop;
import com.mathworks.toolbox.bioinfo.sequence.viewer.CDSData;
import com.mathworks.toolbox.bioinfo.sequence.viewer.DNASequence;
import com.mathworks.toolbox.bioinfo.sequence.viewer.ORFData;
import com.mathworks.toolbox.bioinfo.sequence.viewer.SequenceDocument;
import com.mathworks.toolbox.bioinfo.sequence.viewer.SequenceViewerApi;
import com.mathworks.toolbox.bioinfo.sequence.viewer.SequenceViewerMatlab;
import com.mathworks.toolbox.bioinfo.sequence.viewer.SequenceViewerNames;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.desk.DTMenuMergeTag;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * SequenceViewerPanel is one of the key classes in the Sequence Viewer. It
 * contains a navigation tree, a set of actions (menu and/or toolbar items),
 * the sequence and mapping views, it handles the sequence analysis
 * operations, and it coordinates all these components of the sequence viewer.
 */
public class SequenceViewerPanel extends MJPanel implements KeyListener {
    /**
     * The names here and the ids in GENETIC_CODE_IDS are read with the same index. The menu gets
     * one checkbox per name, and choosing name i stores GENETIC_CODE_IDS[i] in fGeneticCode, so
     * "Standard" at index 0 gives 1 and index 6 gives 9. Add a code to both arrays at the same
     * position, because setGeneticCode indexes the ids with the menu index.
     */
    public static final String[] GENETIC_CODES = {"Standard",
            "Vertebrate Mitochondrial", "Yeast Mitochondrial",
            "Mold, Protozoan, and Coelenterate Mitochondrial and Mycoplasma/Spiroplasma",
            "Invertebrate Mitochondrial", "Ciliate, Dasycladacean, and Hexamita Nuclear",
            "Echinoderm Mitochondrial", "Euplotid Nuclear", "Bacterial and Plant Plastid",
            "Alternative Yeast Nuclear", "Ascidian Mitochondrial", "Flatworm Mitochondrial",
            "Blepharisma Nuclear", "Chlorophycean Mitochondrial", "Trematode Mitochondrial",
            "Scenedesmus Obliquus Mitochondrial", "Thraustochytrium Mitochondrial"
    };
    /**
     * Every id here is larger than its index, starting from 1 at index 0, so a menu index can
     * never be passed on as an id; it must always be looked up in this array.
     */
    public static final int[] GENETIC_CODE_IDS = {1, 2, 3, 4, 5, 6, 9, 10, 11, 12,
            13, 14, 15, 16, 21, 22, 23};
    /**
     * These labels serve both as the text of the tree nodes and as the keys updateTreeView
     * compares with a clicked node's user object. Renaming one here therefore renames the node and
     * its dispatch together.
     */
    public static final String[] DEFAULT_VIEW_NODES = {"Sequence", "Features", "Comments"};
    /**
     * Inserted only for DNA, right after the Sequence node, so a DNA tree reads Sequence,
     * Complement Sequence, Reverse Complement Sequence, Features, Comments.
     */
    public static final String[] DNA_VIEW_NODES = {"Complement Sequence", "Reverse Complement Sequence"};
    /**
     * Children of the Sequence node for DNA. ORFAction selects index 0 and TranslateAction selects
     * index 1 through fDNANodes, so the order here must match.
     */
    public static final String[] DNA_NODES = {"ORF", "Full Translation"};
    /**
     * Added under the Sequence node only when the DNA sequence reports at least one CDS.
     */
    public static final String[] CDS_NODES = {"Annotated CDS", "CDS with Translation"};
    /**
     * getDNAStrings serves index 0 locally from the stored sequence string. Indexes 1 and 2 are
     * sent to MATLAB as the command for get_dnastrings by the complement and reverse complement
     * views.
     */
    private final static String[] DNA_FUNCTIONS = {"sequence", "seqcomplement",
            "seqrcomplement", "nt2aa"};
    /**
     * Text published with the busy and done messages around each MATLAB worker in this class.
     */
    private static final String MESSAGE = "Communicating with MATLAB";
    // View types
    protected static final int SEQUENCE_VIEW = 0;
    /**
     * fViewType holds one of these three values once a view has been shown. It starts at -1 so
     * that the first updateDetailView call is never skipped as unchanged.
     */
    protected static final int FEATURE_VIEW = 1;
    protected static final int COMMENT_VIEW = 2;
    /**
     * Actions
     */
    private MJAbstractAction fCopyAction;
    private MJAbstractAction fFindAction;
    private MJAbstractAction fSelectAllAction;
    private MJAbstractAction fGotoAction;
    private MJAbstractAction fSaveAsFastaAction;
    private MJAbstractAction fSaveTransAction;
    private MJAbstractAction fExportMLAction;
    private MJAbstractAction fExportTransAction;
    private MJAbstractAction fImportWSAction;
    private MJAbstractAction fDownloadNCBIAction;
    private MJAbstractAction fDownloadEMBLAction;
    private MJAbstractAction fComplementAction;
    private MJAbstractAction fRevComplementAction;
    private MJAbstractAction fTranslateAction;
    private MJAbstractAction fORFAction;
    private MJAbstractAction fProteinPlotAction;
    private MJAbstractAction fCaseChangeAction;
    private MJAbstractAction fZoomInAction;
    private MJAbstractAction fZoomOutAction;
    private MJAbstractAction fColorSwitchAction;

    private MJAbstractAction fClearWordAction;

    private MJAbstractAction fViewerHelpAction;

    /**
     * fViewManager drives the sequence text view and fMapManager the map below it. Both get the
     * same selection listener, and repaints, color schemes and ORF tables are pushed to both.
     */
    private AbstractViewManager fViewManager;
    private AbstractViewManager fMapManager;
    /**
     * Static, so it is shared by every panel of this class and is reloaded from SequenceViewerApi
     * each time a panel is constructed.
     */
    static protected AlphabetProperties fAlphabetProp;
    protected SequenceViewerPreferences fSVPrefs;
    /**
     * Static and fetched only while null, so every panel shares one nucleotide scheme. The amino
     * acid scheme below is shared too, and each new panel resets it to None in its constructor
     * before its menu applies a named scheme.
     */
    protected static ColorScheme fNTColorScheme = null;
    protected static ColorScheme fAAColorScheme = null;

    /**
     * Menu items and components
     */
    private MJMenu fSequenceMenu;
    /**
     * Index of the checked item in each of the genetic code, letter code and color scheme menus.
     * Each menu action compares a new choice with its index to decide whether to uncheck the old
     * item.
     */
    private int fGCSelectedIndex; // Genetic Code
    private int fLCSelectedIndex; // Letter Code
    private int fCSSelectedIndex; // Color Scheme

    /**
     * Created by createMenuBar and read by the matching action classes when a choice changes.
     */
    private MJCheckBoxMenuItem[] fGCMenuItems;
    private MJCheckBoxMenuItem[] fLCMenuItems;
    private MJCheckBoxMenuItem[] fCSMenuItems;

    /**
     * Filled by setLetterCodes, with the three-letter label at index 0 and the one-letter label at
     * index 1. AADisplayAction relies on that order.
     */
    private String[] fLetterCodes; // One letter or three letter code
    private String[] fAAColorSchemeNames;
    private MJMenu fGCMenu; // Genetic Code Menu

    private Sequence fSequence;
    /**
     * Three strings from the last successful full translation. updateFullTranslationView treats an
     * empty first entry as no translation fetched yet.
     */
    private String[] fFullTranslation = {"", "", ""};
    /**
     * Holds the genetic code id from GENETIC_CODE_IDS, not the menu index. Each translation and
     * ORF request captures this value when it starts.
     */
    protected int fGeneticCode;
    private MJAbstractAction[] fGeneticCodeActions;

    protected Hashtable fORFList = null;

    /**
     * Shared selection state: the selected range plus separate lists of found words for the
     * direct, complement and reverse complement strands.
     */
    private Selection fSelection;
    private SelectionListener fSelectionListener;

    protected CheckTree fNavigationTree;
    protected CheckTreeNode fRootNode;
    protected CheckTreeNode fCurrentNode;
    /**
     * Kept so the Sequence menu actions can select these nodes. Both stay null for non-DNA
     * sequences, whose strand, ORF and translation actions are disabled in initActions.
     */
    protected CheckTreeNode[] fDnaViewNodes;
    protected CheckTreeNode[] fDNANodes;

    /**
     * Display flags, always set together through setDisplayFeatures. Each call in this class sets
     * at most one of the two strand flags. The word, base count and title methods test complement
     * before reverse complement.
     */
    private boolean fWithORF;
    private boolean fWithCDS;
    private boolean fWithFullTranslation;
    private boolean fWithCDSTranslation;
    private boolean fIsComplement;
    private boolean fIsRevComplement;

    /**
     * fCount becomes nonzero on the first visit to Full Translation, and fORFCount after the first
     * ORF fetch. While a count is nonzero, a genetic code change fetches that result again with
     * the new code.
     */
    private int fCount = 0;
    private int fORFCount = 0;

    private MJPopupMenu fSequencePopupMenu;

    /**
     * Set to this at the end of the constructor; inner classes and workers pass it to dialogs.
     * clearSelection also goes through it, so clearSelection would fail if it were called before
     * the constructor finishes.
     */
    protected SequenceViewerPanel fSVPanel;

    private MJPanel fFeatureView;
    private DetailView fDetailView;
    private SequenceView fSequenceView;
    private MapView fMapView;
    private MJPanel fCommentView;

    private SequenceDocument fSequenceDoc;
    private int fViewType = -1;
    private File fCurrentSaveDir;
    private MJTextArea fCommentTextArea;
    private MJTextArea fFeatureTextArea;

    private boolean isSequenceOnly = false;
    private boolean isDNA = true;
    private boolean isThreeLetterCode = false;
    /**
     * Handle taken from the last protein plot that opened, and passed back to MATLAB to close it;
     * it stays 0.0 until a plot opens.
     */
    private double fHandle = 0.0;
    private FontMetrics fFMetrics;
    /**
     * fBaseAlphabet holds the letter labels and fBaseCounts the counts for the stored sequence,
     * matched by index. fComplementBaseCounts gets the counts of the complement strand, fetched
     * only while it is empty.
     */
    private Vector fComplementBaseCounts = new Vector();
    private Vector fBaseAlphabet = new Vector();
    private Vector fBaseCounts = new Vector();
    private SequenceViewerPanel.StatsPanel fStatsPanel;
    private ViewerDecoration fCountDecoration;
    /**
     * Records the ORF or CDS picked in the sequence view. getExportTransSequence reads the object,
     * and updateActions enables translation export and saving while the flag is set.
     */
    private boolean fFeatureSelected;
    private Object fFeatureObject = null;

    /**
     * Local wrapper method ...
     *
     * @param key The key
     * @return The corresponding (localized) String
     */
    private static String getResourceString(final String key) {
        return ResourceManager.getResourceString(key);
    }

    /**
     * Constructor of the Sequence Viewer Panel. It basically sets up all the
     * components and coordinates them to work for the entire sequence viewer.
     */
    public SequenceViewerPanel(final SequenceDocument sequenceDoc) {
        // The order of steps matters. The base counts are parsed before addViewers because
        // createNavigationPanel sizes the count panel from fBaseAlphabet. The selection and its
        // listener must exist before addViewers registers the listener with both managers, and the
        // tree must be built before initNavigationTree reads its rows.
        fSequenceDoc = sequenceDoc;
        setLayout(new BorderLayout());
        setFocusable(true);
        // The panel listens to its own keys so that Control, or Command on Mac, reaches the map
        // manager. Disabling focus traversal keys lets Tab arrive as an ordinary key event instead
        // of moving focus.
        addKeyListener(this);
        setFocusTraversalKeysEnabled(false);
        setBackground(Color.white);
        fSequence = fSequenceDoc.getSequence();
        isDNA = fSequenceDoc.isDNASequence();
        fSVPrefs = new SequenceViewerPreferences();
        loadAlphabetProperties();
        // Loads the shared nucleotide scheme on first use and resets the shared amino acid scheme
        // to None. createMenuBar later replaces it with the default named scheme.
        setNTColorScheme();
        setAAColorScheme("None");
        fDetailView = new DetailView();
        createActions();
        parseBaseStruct(fSequenceDoc.getBaseCounts());
        fSelection = new Selection();
        fSelectionListener = new ManagerSelectionListener();
        fSequencePopupMenu = new SequencePopupMenu(this);
        // The save directory starts at MATLAB's current directory until setDefaultSaveDirectory
        // changes it.
        setDefaultSaveDirectory(MatlabPath.getCurrentDirectory());
        setupFeatureView();
        setupCommentView();
        addViewers();
        initNavigationTree();
        fSVPanel = this;

        setRequestFocusEnabled(true); // for map view keyboard handling

        setName(SequenceViewerNames.SEQUENCE_VIEWER_PANEL.name());
    }

    public boolean isDNASequence() {
        return isDNA;
    }

    /**
     * createCommentPanel must run first, because it creates the text area filled here. Comment
     * lines are joined with newlines, and a null array leaves the area empty.
     */
    private void setupCommentView() {
        fCommentView = createCommentPanel();

        String[] commentArray = fSequenceDoc.getComments();
        if (commentArray != null) {
            fCommentTextArea.setText(commentArray[0]);
            for (int i = 1; i < commentArray.length; i++) {
                fCommentTextArea.append("\n" + commentArray[i]);
            }
        }
    }

    private MJPanel createCommentPanel() {
        MJPanel commentP = new MJPanel(new BorderLayout());
        commentP.setBorder(BorderFactory.createTitledBorder("Comments"));

        fCommentTextArea = new MJTextArea();

        if (isSequenceOnly) {
            fCommentTextArea.setEditable(true);
        } else {
            fCommentTextArea.setEditable(false);
        }
        MJScrollPane sp = new MJScrollPane(fCommentTextArea);
        sp.setPreferredSize(new Dimension(600, 500));
        commentP.add(sp, BorderLayout.CENTER);

        return commentP;
    }

    /**
     * Same pattern as the comment view: the panel is created first, then the feature lines are
     * joined with newlines into its read-only text area.
     */
    private void setupFeatureView() {
        fFeatureView = createFeaturePanel();

        String[] featureArray = fSequenceDoc.getFeatures();
        if (featureArray != null) {

            fFeatureTextArea.setText(featureArray[0]);
            for (int i = 1; i < featureArray.length; i++) {
                fFeatureTextArea.append("\n" + featureArray[i]);
            }
        }
    }

    private MJPanel createFeaturePanel() {
        MJPanel featureP = new MJPanel(new BorderLayout());
        featureP.setBorder(BorderFactory.createTitledBorder("Features"));

        fFeatureTextArea = new MJTextArea();

        fFeatureTextArea.setEditable(false);
        MJScrollPane sp = new MJScrollPane(fFeatureTextArea);
        sp.setPreferredSize(new Dimension(600, 500));
        featureP.add(sp, BorderLayout.CENTER);

        return featureP;
    }

    public void setDefaultSaveDirectory(final File dir) {
        fCurrentSaveDir = dir;
    }

    public File getDefaultSaveDirectory() {
        return fCurrentSaveDir;
    }

    /**
     * Internal initializing method.
     * Set up all the viewers and put them in their containers.
     */
    private void addViewers() {
        // All six display flags start cleared, so the first view shown is the plain sequence with
        // no feature selected.
        setDisplayFeatures(false, false, false, false, false, false);
        setFeatureSelected(false);

        // Layout indexes 2 and 3 are used as the frame's width and height. The sequence view is
        // given the height minus 200 pixels, and later the vertical divider is set to the height
        // minus 250, capped at 480, so a 700-pixel frame puts it at 450.
        int[] frameLocation = SequenceDocument.getLayout();
        fViewManager = new SequenceViewManager(this);
        fMapManager = new MapViewManager(this);
        fViewManager.addSelectionListener(fSelectionListener);
        fMapManager.addSelectionListener(fSelectionListener);

        // The casts rely on the sequence manager's view being a SequenceView and the map manager's
        // being a MapView.
        fSequenceView = (SequenceView) fViewManager.getView();
        fSequenceView.setPreferredSize(new Dimension(frameLocation[2], frameLocation[3] - 200));

        // Without a sequence the detail area stays empty, and fViewType stays -1 until a tree node
        // is chosen.
        if (fSequence.getType() != Sequence.NO_SEQUENCE) {
            updateDetailView(SEQUENCE_VIEW);
        }
        MJPanel tree = createNavigationPanel();
        tree.setMinimumSize(new Dimension(50, 100));

        // The left side holds the tree (with the count panel when there is a sequence), and the
        // right side holds the swappable detail view.
        MJSplitPane seqView = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT, tree, fDetailView);
        seqView.setOneTouchExpandable(false);
        seqView.setDividerLocation(150); // initial location
        seqView.setResizeWeight(0.5);

        MJSplitPane treeSeqMapView;
        // Without a sequence a blank white panel takes the map's place, so fMapView is never
        // assigned in that case.
        if (fSequence.getType() == Sequence.NO_SEQUENCE) {
            MJPanel dummy = new MJPanel();

            dummy.setBackground(Color.white);
            dummy.setPreferredSize(new Dimension(frameLocation[2], 400));
            treeSeqMapView = new MJSplitPane(JSplitPane.VERTICAL_SPLIT, seqView, dummy);
        } else {
            fMapView = (MapView) fMapManager.getView();
            fMapView.setMinimumSize(new Dimension(300, 100));
            treeSeqMapView = new MJSplitPane(JSplitPane.VERTICAL_SPLIT, seqView, fMapView);
        }
        treeSeqMapView.setOneTouchExpandable(false);
        if (PlatformInfo.isMacintosh()) {
            treeSeqMapView.setDividerLocation(400); // initial location for Mac java
        } else {
            treeSeqMapView.setDividerLocation(Math.min(480, frameLocation[3] - 250));
        }
        treeSeqMapView.setResizeWeight(0.5);

        fDetailView.setMinimumSize(new Dimension(300, 100));
        add(treeSeqMapView);
    }

    /**
     * Method to set up the navigation tree
     */
    public MJPanel createNavigationTree() {

        // The root label is a placeholder; initNavigationTree replaces it with the sequence title.
        CheckTreeNode rootNode = new CheckTreeNode("Sequence View");
        fNavigationTree = new CheckTree(rootNode);
        fNavigationTree.setRootVisible(true);
        fNavigationTree.setCellViewerEnabled(true);

        fNavigationTree.setName(SequenceViewerNames.SEQUENCE_TREE.name());
        CheckTreeNode[] defaultViewNodes = new CheckTreeNode[DEFAULT_VIEW_NODES.length];
        for (int i = 0; i < DEFAULT_VIEW_NODES.length; i++) {
            defaultViewNodes[i] = new CheckTreeNode(DEFAULT_VIEW_NODES[i]);
            rootNode.add(defaultViewNodes[i]);
        }

        if (isSequenceOnly) {
            rootNode.remove(1); // remove Features node
        }
        // The casts to DNASequence below rely on isDNA meaning that the document's sequence is a
        // DNASequence.
        if (isDNA) {
            // Add views
            fDnaViewNodes = new CheckTreeNode[DNA_VIEW_NODES.length];
            for (int i = 0; i < DNA_VIEW_NODES.length; i++) {
                fDnaViewNodes[i] = new CheckTreeNode(DNA_VIEW_NODES[i]);
                // Inserting at i + 1 puts the two strand views between Sequence and Features.
                rootNode.insert(fDnaViewNodes[i], i + 1);
            }
            // Add analysis nodes
            fDNANodes = new CheckTreeNode[DNA_NODES.length];
            for (int i = 0; i < DNA_NODES.length; i++) {
                fDNANodes[i] = new CheckTreeNode(DNA_NODES[i]);
                defaultViewNodes[0].add(fDNANodes[i]);
            }
            if (((DNASequence) fSequence).getCDSCount() > 0) {
                CheckTreeNode[] cdsNodes = new CheckTreeNode[CDS_NODES.length];
                for (int i = 0; i < CDS_NODES.length; i++) {
                    cdsNodes[i] = new CheckTreeNode(CDS_NODES[i]);
                    defaultViewNodes[0].add(cdsNodes[i]);
                }
            }
        }
        // The Sequence node is selected here, before initNavigationTree adds the selection
        // listener, so this selection does not call updateTreeView.
        fNavigationTree.setSelectionPath(new TreePath(defaultViewNodes[0].getPath()));
        fNavigationTree.expandPath(new TreePath(defaultViewNodes[0].getPath()));
        fNavigationTree.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        fNavigationTree.setCellRenderer(new BasicTreeCellRenderer());
        fNavigationTree.setEditorRenderer(new BasicTreeCellRenderer());

        MJScrollPane treeSP = new MJScrollPane(fNavigationTree);
        treeSP.setPreferredSize(new Dimension(300, 200));

        MJPanel result = new MJPanel(new BorderLayout(0, 0));
        result.add(new ViewerDecoration("Sequence View"), BorderLayout.NORTH);
        result.add(treeSP, BorderLayout.CENTER);

        return result;
    }

    /**
     * With a sequence, the left column splits vertically into the tree and a scrolling count
     * panel. Without one, the left column is only the tree.
     */
    public MJPanel createNavigationPanel() {
        MJPanel panel = new MJPanel(new BorderLayout(0, 0));
        if (fSequence.getType() == Sequence.NO_SEQUENCE) {
            panel.add(createNavigationTree(), BorderLayout.CENTER);
            return panel;
        } else {
            MJPanel westPanel = new MJPanel(new BorderLayout(0, 0));

            if (fSequence.getType() == Sequence.AMINO_ACID) {
                fCountDecoration = new ViewerDecoration("Amino Acid Count");
            } else {
                fCountDecoration = new ViewerDecoration("Base Count");
            }

            fFMetrics = this.getFontMetrics(fSVPrefs.getMonoSpacedFont());
            // Allows one line per alphabet entry plus one, in the monospaced font: four bases with
            // 15-pixel lines start the panel 75 pixels tall. drawBaseCounts can widen the panel
            // later but keeps this height.
            int height = (fBaseAlphabet.size() + 1) * fFMetrics.getHeight();
            fStatsPanel = new SequenceViewerPanel.StatsPanel(new Dimension(100, height));
            westPanel.add(new MJScrollPane(fStatsPanel), BorderLayout.CENTER);
            westPanel.add(fCountDecoration, BorderLayout.NORTH);

            MJSplitPane splitTreeStat = new MJSplitPane(JSplitPane.VERTICAL_SPLIT,
                                                        createNavigationTree(), westPanel);
            int[] frameLocation = SequenceDocument.getLayout();
            if (PlatformInfo.isMacintosh()) {
                splitTreeStat.setDividerLocation(250);
            } else {
                // The tree and count panel share the height: the divider sits 325 pixels above the
                // frame bottom, and never lower than 300.
                splitTreeStat.setDividerLocation(Math.min(300, frameLocation[3] - 325));
            }

            westPanel.setMinimumSize(new Dimension(100, 100));
            panel.add(splitTreeStat, BorderLayout.CENTER);
            return panel;
        }
    }

    /**
     * Updates the title of the count panel and repaints it.
     */
    private void repaintStatsPanel() {
        // Amino acid sequences keep their title. For DNA the title follows the strand flags,
        // because displayStatCounts draws the complement counts whenever either flag is set.
        if (fSequence.getType() != Sequence.AMINO_ACID) {
            if (isComplement() || isRevComplement()) {
                fCountDecoration.setText("Complement Base Count");
            } else {
                fCountDecoration.setText("Base Count");
            }
        }
        fStatsPanel.repaint();
    }

    private void initNavigationTree() {
        // Row 0 is the visible root, and row 1 is its first child, the Sequence node. Making
        // Sequence current means clicking it again does nothing.
        fRootNode = (CheckTreeNode) fNavigationTree.getNode(fNavigationTree.getPathForRow(0));
        fCurrentNode = (CheckTreeNode) fNavigationTree.getNode(fNavigationTree.getPathForRow(1));

        // An empty definition, or the literal "Sequence", is replaced by the document's label.
        // Otherwise the title is the definition, prefixed with the accession and ": " when an
        // accession exists. The same text goes to the root node and to the sequence view title.
        if (fSequence.getDefinition().equals("") || fSequence.getDefinition().equals("Sequence")) {
            fRootNode.setUserObject(fSequenceDoc.getSeqLabel());
            ((SequenceView) fViewManager.getView()).setTitleText(fSequenceDoc.getSeqLabel());
        } else {
            String title;
            if (!fSequenceDoc.getAccession().equals("")) {
                title = fSequenceDoc.getAccession() + ": " + fSequence.getDefinition();
            } else {
                title = fSequence.getDefinition();
            }
            fRootNode.setUserObject(title);
            ((SequenceView) fViewManager.getView()).setTitleText(title);

        }

        fNavigationTree.addTreeSelectionListener(new CheckTreeViewListener());
    }

    public MJPopupMenu getSequencePopupMenu() {
        return fSequencePopupMenu;
    }

    /**
     * Generate a default FASTA header line:
     * If a sequence has an accession number and there is no selection, it is
     * "gb|accession number| definition". If a sequence has no accession number,
     * no selection and has comments, it is the definition line. Otherwise it is
     * "Generated by MATLAB" followed by a time stamp.
     */
    public String getDefaultFastaHeader() {
        // A selection always leads to the timestamp text, because both of the first two branches
        // require no selection range. For example, accession AB1 with no selection gives "gb|AB1|
        // " followed by the definition. The second branch also needs a non-null, non-empty comment
        // array.
        Date aDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("d-MMM-yyyy H:mm:ss");
        String defaultStr = "Generated by MATLAB " + formatter.format(aDate);
        String fastaHeader;
        if (!fSequenceDoc.getAccession().equals("") &&
            fSelection.getSelectionRange() == null) {
            fastaHeader = "gb|" + fSequenceDoc.getAccession() + "| " + fSequence.getDefinition();
        } else if ((fSequenceDoc.getAccession().equals("")) && (fSelection.getSelectionRange() == null)
                   && (fSequenceDoc.getComments() != null && (fSequenceDoc.getComments().length > 0))) {
            fastaHeader = fSequence.getDefinition();
        } else {
            fastaHeader = defaultStr;
        }
        return fastaHeader;
    }

    /**
     * Sets the selection given the start and end positions of the selection
     *
     * @param pos1 the start position of selection
     * @param pos2 the end position of selection
     * @param view the source of the selection
     */
    public void setSelectPositions(final int pos1, final int pos2,
                                   MJPanel view) {
        // Any negative position cancels the call. Otherwise the pair is put in order, so (10, 4)
        // selects 4 to 10, and the listener is told with the given view as the event source.
        if (pos1 < 0 || pos2 < 0) {
            return;
        }
        if (pos1 > pos2) {
            fSelection.addSelectionRange(pos2, pos1);
        } else {
            fSelection.addSelectionRange(pos1, pos2);
        }
        fSelectionListener.rangeSelectionChanged(new SelectionEvent(view));
    }

    public int getViewType() {
        return fViewType;
    }

    public void setFeatureSelected(final boolean select) {
        fFeatureSelected = select;
    }

    public boolean isFeatureSelected() {
        return fFeatureSelected;
    }

    private void setWithORF(final boolean b) {
        fWithORF = b;
    }

    public boolean isWithORF() {
        return fWithORF;
    }

    private void setWithCDS(final boolean b) {
        fWithCDS = b;
    }

    public boolean isWithCDS() {
        return fWithCDS;
    }

    private void setWithFullTranslation(final boolean b) {
        fWithFullTranslation = b;
    }

    public boolean isWithFullTranslation() {
        return fWithFullTranslation;
    }

    private void setWithCDSTranslation(final boolean b) {
        fWithCDSTranslation = b;
    }

    public boolean isWithCDSTranslation() {
        return fWithCDSTranslation;
    }

    private void setIsComplement(final boolean b) {
        fIsComplement = b;
    }

    public boolean isComplement() {
        return fIsComplement;
    }

    private void setIsRevComplement(final boolean b) {
        fIsRevComplement = b;
    }

    public boolean isRevComplement() {
        return fIsRevComplement;
    }

    /**
     * A convenient method to set all six features' states at one time
     *
     * @param isComplement    the state of complementary strand
     * @param isRevComplement the state of reverse complement strand
     * @param withORF         the state of ORF
     * @param withFullT       the state of Full Translation
     * @param withCDS         the state of CDS records from GenBank or EMBL files
     * @param withCDST        the state of CDS record with its translation
     */
    public void setDisplayFeatures(final boolean isComplement,
                                   final boolean isRevComplement,
                                   final boolean withORF,
                                   final boolean withFullT,
                                   final boolean withCDS,
                                   final boolean withCDST) {
        setIsComplement(isComplement);
        setIsRevComplement(isRevComplement);

        setWithORF(withORF);
        setWithFullTranslation(withFullT);
        setWithCDS(withCDS);
        setWithCDSTranslation(withCDST);
    }

    /**
     * Methods to get DNA string information from Matlab as requested by the user
     */

    protected void updateComplementView() {
        // The selection is cleared and the flags set before the fetch. This way the word text and
        // the worker's finished step see the complement state. The detail view switches to the
        // sequence panel while MATLAB is still computing the string.
        clearSelection();
        setDisplayFeatures(true, false, false, false, false, false);
        fViewManager.setWordText();
        getDNAStrings(DNA_FUNCTIONS[1]);
        updateDetailView(SEQUENCE_VIEW);
    }

    /**
     * Same steps as updateComplementView, with the reverse complement flag and command instead.
     */
    protected void updateRevComplementView() {
        clearSelection();
        setDisplayFeatures(false, true, false, false, false, false);
        fViewManager.setWordText();
        getDNAStrings(DNA_FUNCTIONS[2]);
        updateDetailView(SEQUENCE_VIEW);
    }

    /**
     * Unlike the strand views, this switches the detail view before setting the flags. On the
     * first visit a translation is fetched only if none is cached; later visits repaint with what
     * the view manager already holds.
     */
    protected void updateFullTranslationView() {
        updateDetailView(SEQUENCE_VIEW);
        setDisplayFeatures(false, false, false, true, false, false);
        fViewManager.setWordText();
        // First visit with nothing cached: fCount goes from 0 to 1 and a fetch starts. If that
        // fetch fails, the worker sets fCount back to 0, so the next visit takes this branch
        // again.
        if (fCount == 0) {
            if (fFullTranslation[0].equals("")) {
                clearSelection();
                updateFullTranslation();
            } else {
                clearSelection();
                repaintSequenceView();
            }
            fCount++;
        } else {
            clearSelection();
            repaintSequenceView();
        }
    }

    /**
     * ORFs are fetched only while the DNA sequence has no ORF table. A failed fetch stores no
     * table, so the next visit asks MATLAB again, while a stored table is simply repainted.
     */
    public void updateORFView() {
        updateDetailView(SEQUENCE_VIEW);
        setDisplayFeatures(false, false, true, false, false, false);
        fViewManager.setWordText();
        if (((DNASequence) fSequence).getORFALLFrames() == null) {
            clearSelection();
            getORFs();
            fORFCount++;
        } else {
            clearSelection();
            repaintSequenceView();
        }
    }

    /**
     * Updates the displayed view and features based upon the selected tree node.
     *
     * @param clickedNode the node that has been selected
     */
    public void updateTreeView(CheckTreeNode clickedNode) {
        // fCurrentNode is updated before the guard, so even an ignored click becomes the current
        // node. A click on the current node or the root, or any click after cleanup has nulled the
        // tree, changes nothing.
        CheckTreeNode prevNode = fCurrentNode;
        fCurrentNode = clickedNode;
        if ((fNavigationTree == null) || fCurrentNode.isRoot() ||
            (fCurrentNode == prevNode)) {
            return;
        }
        // Dispatch compares the node's label with the label arrays. A label that matches none of
        // them skips straight to updateActions.
        if (((String) clickedNode.getUserObject()).equals(DEFAULT_VIEW_NODES[0])) {
            updateDetailView(SEQUENCE_VIEW);
            clearSelection();
            setDisplayFeatures(false, false, false, false, false, false);
            if (fSequence.getType() != Sequence.NO_SEQUENCE) {
                // Returning to Sequence restores the stored sequence string through the local
                // "sequence" path of getDNAStrings, which replaces any complement string the
                // manager held.
                fViewManager.setWordText();
                getDNAStrings(DNA_FUNCTIONS[0]);
            }
        } else if (((String) clickedNode.getUserObject()).equals(DNA_VIEW_NODES[0])) {
            updateComplementView();
        } else if (((String) clickedNode.getUserObject()).equals(DNA_VIEW_NODES[1])) {
            updateRevComplementView();
        } else if (((String) clickedNode.getUserObject()).equals(DEFAULT_VIEW_NODES[1])) {
            updateDetailView(FEATURE_VIEW);
        } else if (((String) clickedNode.getUserObject()).equals(DEFAULT_VIEW_NODES[2])) {
            updateDetailView(COMMENT_VIEW);
        } else if (((String) clickedNode.getUserObject()).equals(DNA_NODES[1])) {
            updateFullTranslationView();
        } else if (((String) clickedNode.getUserObject()).equals(DNA_NODES[0])) {
            updateORFView();
        } else if (((String) clickedNode.getUserObject()).equals(CDS_NODES[0])) {
            updateDetailView(SEQUENCE_VIEW);
            clearSelection();
            setDisplayFeatures(false, false, false, false, true, false);
            fViewManager.setWordText();
            getCDS();
        } else if (((String) clickedNode.getUserObject()).equals(CDS_NODES[1])) {
            updateDetailView(SEQUENCE_VIEW);
            clearSelection();
            if (!fWithCDS) {
                getCDS(); // get annotated CDS from genbank or embl file
            }
            setDisplayFeatures(false, false, false, false, true, true);
            fViewManager.setWordText();
            repaintSequenceView();
        }

        updateActions();
    }

    /**
     * Returns early when the type is unchanged, so repeated choices do not rebuild the detail
     * panel. Each branch swaps the panel and then refreshes the actions, because the rules for
     * Copy and export differ per view.
     */
    private void updateDetailView(final int viewType) {
        int prevViewType = fViewType;
        fViewType = viewType;
        if (fViewType == prevViewType) {
            return;
        }

        if (fViewType == SEQUENCE_VIEW) {
            updateToSequenceView();
            updateActions();
        } else if (fViewType == FEATURE_VIEW) {
            updateToFeatureView();
            updateActions();
        } else if (fViewType == COMMENT_VIEW) {
            updateToCommentView();
            updateActions();
        }
    }

    /**
     * Get the whole sequence string or the sequence string of current selection
     *
     * @return string of sequence
     */
    public String getExportSequence() {
        // Complement views export the string the view manager shows; other views export the stored
        // sequence. A selection is 1-based and inclusive, so 3 to 7 exports characters 3 through
        // 7, and a selection ending past the string exports all of it.
        String exportSeq = "";
        String seq = fSequence.getSequenceString();
        if (isComplement() || isRevComplement()) {
            seq = fViewManager.getDNAString();
        }
        Range selection = getOneLetterSelection();
        if (selection != null && (seq.length() >= selection.getEnd())) {
            exportSeq = seq.substring(selection.getStart() - 1, selection.getEnd());
        } else {
            exportSeq = seq;
        }
        return exportSeq;
    }

    /**
     * The selection as positions of the one-letter string. In three-letter mode a protein
     * selection counts the letters of the three-letter text, three to a residue, so letters 4 to 9
     * are residues 2 to 3.
     */
    private Range getOneLetterSelection() {
        Range selection = fSelection == null ? null : fSelection.getSelectionRange();
        if (selection != null && !isDNA && isThreeLetterCode) {
            // Adding 2 before dividing rounds a partial residue outward at both ends: letters 5 to
            // 7 give (5 + 2) / 3 = 2 and (7 + 2) / 3 = 3, so residues 2 to 3. The result is
            // clamped between 1 and the sequence length.
            selection = new Range(Math.max(1, (selection.getStart() + 2) / 3),
                                  Math.min(fSequence.getLength(), (selection.getEnd() + 2) / 3));
        }
        return selection;
    }

    /**
     * Get the translated sequence of selected ORF or annotated CDS
     *
     * @return string of translated sequence of selected ORF or CDS
     */
    public String getExportTransSequence() {
        // Returns the translation of the selected ORF or CDS, or an empty string when nothing is
        // selected or the selection is some other object.
        String exportSeq = "";
        Object obj = getSelectedFeature();
        if (obj instanceof ORFData) {
            exportSeq = ((ORFData) obj).getAATranslation();
        } else if (obj instanceof CDSData) {
            exportSeq = ((CDSData) obj).getProteinTranslation();
        }
        return exportSeq;
    }

    /**
     * Methods to update Detail view based on user's selection
     */
    private void updateToSequenceView() {
        // Without a sequence nothing is shown, but the type still becomes SEQUENCE_VIEW, so the
        // actions update as they do for the sequence view.
        if (fSequence.getType() != Sequence.NO_SEQUENCE) {
            fDetailView.updateView(fSequenceView);
        }
        fViewType = SEQUENCE_VIEW;
    }

    private void updateToFeatureView() {
        fDetailView.updateView(fFeatureView);
        fViewType = FEATURE_VIEW;
    }

    private void updateToCommentView() {
        fDetailView.updateView(fCommentView);
        fViewType = COMMENT_VIEW;
    }

    public void repaintViews() {
        fViewManager.repaintSequenceView();
        fMapManager.repaintSequenceView();
    }

    /**
     * 1. Repaint sequence view when new DNA string or features are available.
     * 2. Update the viewing range and the count panel
     */
    public void repaintSequenceView() {
        // Revalidating before repainting lets a changed string or line count be laid out. The
        // viewing range is computed afterward, and the count panel title and counts follow the
        // current strand flags.
        fSequenceView.revalidateView();
        fViewManager.repaintSequenceView();
        fViewManager.computeViewingRange();
        repaintStatsPanel();
    }

    /**
     * Remove management selection and annotation selection and associate text from DetailView
     */
    private void clearSelection() {
        // Clears the range and the selected ORF or CDS, then refreshes the manager's selection
        // text. Found words are kept.
        fSelection.removeSelectionRange();
        fSVPanel.setFeatureSelected(false);
        fSVPanel.setSelectedFeature(null);
        fViewManager.setSeletionText();
    }

    /**
     * Set up menu bar.
     */
    public MJMenuBar createMenuBar() {
        // Call this only after the constructor, because it adds the actions built by
        // createActions. It also creates the genetic code, color scheme and letter code items that
        // the action classes read, so those actions work only after it has run.
        setLetterCodes();

        MJMenuBar menuBar = new MJMenuBar();

        // File Menu
        MJMenu fileMenu = new MJMenu(getResourceString("Viewer.FileMenu"));
        DTMenuMergeTag.FILE.setTag(fileMenu);
        BioinfoDesktop.SVMenuMergeTag.IMPORT.setTag(fImportWSAction);
        fileMenu.add(fImportWSAction);
        MJMenu downloadMenu = new MJMenu(getResourceString("Action.Download.Name"));
        downloadMenu.add(fDownloadNCBIAction);
        downloadMenu.add(fDownloadEMBLAction);
        fileMenu.add(downloadMenu);
        fileMenu.addSeparator();

        // Saving and exporting appear only when there is a sequence, and the translation entries
        // only for DNA.
        if (fSequence.getType() != Sequence.NO_SEQUENCE) {
            addAction(fileMenu, fSaveAsFastaAction);
            if (isDNASequence()) {
                addAction(fileMenu, fSaveTransAction);
            }
            addAction(fileMenu, fExportMLAction);
            if (isDNASequence()) {
                addAction(fileMenu, fExportTransAction);
            }
            fileMenu.addSeparator();
        }
        menuBar.add(fileMenu);

        // Edit Menu
        MJMenu editMenu = new MJMenu(getResourceString("Viewer.EditMenu"));
        DTMenuMergeTag.EDIT.setTag(editMenu);
        editMenu.add(fCopyAction);
        DTMenuMergeTag.COPY.setTag(fCopyAction);
        editMenu.addSeparator();
        if (fSequence.getType() != Sequence.NO_SEQUENCE) {
            addAction(editMenu, fGotoAction);
        }
        editMenu.add(fSelectAllAction);
        DTMenuMergeTag.SELECT_ALL.setTag(fSelectAllAction);
        menuBar.add(editMenu);

        // Sequence Menu
        fSequenceMenu = new MJMenu(getResourceString("Viewer.SequenceMenu"));
        if (fSequence.getType() != Sequence.NO_SEQUENCE) {
            addAction(fSequenceMenu, fComplementAction);
            addAction(fSequenceMenu, fRevComplementAction);
            addAction(fSequenceMenu, fTranslateAction);
            addAction(fSequenceMenu, fORFAction);
            fSequenceMenu.addSeparator();
            fGCMenu = new MJMenu(getResourceString("Action.GeneticCode.Name"));
            fGCMenuItems = new MJCheckBoxMenuItem[GENETIC_CODES.length];
            // Standard starts checked and sets fGeneticCode to its id directly, without starting
            // any fetch.
            fGCSelectedIndex = 0;
            fGeneticCode = GENETIC_CODE_IDS[fGCSelectedIndex];
            for (int i = 0; i < GENETIC_CODES.length; i++) {
                // Each item wraps the action at the same index in the array built by
                // createActions, so the item text equals GENETIC_CODES[i].
                fGCMenuItems[i] = new MJCheckBoxMenuItem(getGeneticCodeAction(i));
                if (i == fGCSelectedIndex) {
                    fGCMenuItems[i].setState(true);
                } else {
                    fGCMenuItems[i].setState(false);
                }
                fGCMenu.add(fGCMenuItems[i]);
            }
            fSequenceMenu.add(fGCMenu);
            fSequenceMenu.addSeparator();
            addAction(fSequenceMenu, fProteinPlotAction);
            fSequenceMenu.addSeparator();
        }

        addAction(fSequenceMenu, fFindAction);
        menuBar.add(fSequenceMenu);

        // Display Menu
        MJMenu displayMenu = new MJMenu(getResourceString("Viewer.DisplayMenu"));

        if (fSequence.getType() != Sequence.NO_SEQUENCE) {
            MJMenu csSubMenu = new MJMenu(getResourceString("Action.ColorScheme.Name"));
            fAAColorSchemeNames = getAAColorSchemeNames();
            fCSMenuItems = new MJCheckBoxMenuItem[fAAColorSchemeNames.length];
            // Index 1 is the first named scheme in sorted order, right after None, and it is
            // applied to both managers at once. If the alphabet has no scheme besides "NT", the
            // list holds only None and no item starts checked.
            fCSSelectedIndex = 1;
            for (int i = 0; i < fAAColorSchemeNames.length; i++) {
                fCSMenuItems[i] = new MJCheckBoxMenuItem(new ColorSchemeAction(fAAColorSchemeNames[i]));
                fCSMenuItems[i].setSelected(false);
                if (i == fCSSelectedIndex) {
                    fCSMenuItems[i].setSelected(true);
                    setAAColorScheme(fAAColorSchemeNames[i]);
                    fViewManager.changeAAColorScheme(getCurrentAAColorScheme());
                    fMapManager.changeAAColorScheme(getCurrentAAColorScheme());
                }
                csSubMenu.add(fCSMenuItems[i]);
            }
            displayMenu.add(csSubMenu);

            MJMenu lcSubMenu = new MJMenu(getResourceString("Action.AADisplay.Name"));
            fLCMenuItems = new MJCheckBoxMenuItem[fLetterCodes.length];
            // Index 1 is the one-letter code, which matches the default false value of
            // isThreeLetterCode.
            fLCSelectedIndex = 1;
            for (int i = 0; i < fLetterCodes.length; i++) {
                fLCMenuItems[i] = new MJCheckBoxMenuItem(new AADisplayAction(fLetterCodes[i]));
                fLCMenuItems[i].setSelected(false);
                if (i == fLCSelectedIndex) {
                    fLCMenuItems[i].setSelected(true);
                }
                lcSubMenu.add(fLCMenuItems[i]);
            }
            displayMenu.add(lcSubMenu);
            displayMenu.addSeparator();
            addAction(displayMenu, fZoomInAction);
            addAction(displayMenu, fZoomOutAction);
            addAction(displayMenu, fCaseChangeAction);
            addAction(displayMenu, fColorSwitchAction);
            displayMenu.addSeparator();
        }
        addAction(displayMenu, fClearWordAction);

        menuBar.add(displayMenu);
        /**
         * Activate or deactivate the actions.
         */
        initActions();
        return menuBar;
    }

    public MJToolBar createToolBar() {
        MJToolBar toolBar = new MJToolBar();
        toolBar.setFloatable(false);

        if (fSequence.getType() != Sequence.NO_SEQUENCE) {
            addAction(toolBar, fZoomInAction);
            addAction(toolBar, fZoomOutAction);
            toolBar.addSeparator();
            addAction(toolBar, fCaseChangeAction);
            addAction(toolBar, fColorSwitchAction);
            toolBar.addSeparator();
            addAction(toolBar, fClearWordAction);
            toolBar.addSeparator();
            addAction(toolBar, fViewerHelpAction);
            toolBar.addSeparator();
            // The cast holds because addViewers built fViewManager as a SequenceViewManager.
            toolBar.add(((SequenceViewManager) fViewManager).getLineLengthPanel());
        } else {
            addAction(toolBar, fViewerHelpAction);
        }
        return toolBar;
    }

    /**
     * Each getter creates its action only if the field is null. Calling them all here fixes the
     * single instances that the menus and toolbar share, so enabling one in updateActions affects
     * every place it appears.
     */
    private void createActions() {
        fCopyAction = (MJAbstractAction) getCopyAction();
        fFindAction = (MJAbstractAction) getFindAction();
        fSelectAllAction = (MJAbstractAction) getSelectAllAction();
        fGotoAction = (MJAbstractAction) getGotoAction();
        fImportWSAction = (MJAbstractAction) getImportWSAction();
        fDownloadNCBIAction = (MJAbstractAction) getDownloadNCBIAction();
        fDownloadEMBLAction = (MJAbstractAction) getDownloadEMBLAction();
        fSaveAsFastaAction = (MJAbstractAction) getSaveAsFastaAction();
        fSaveTransAction = (MJAbstractAction) getSaveTransAction();
        fExportMLAction = (MJAbstractAction) getExportMLAction();
        fExportTransAction = (MJAbstractAction) getExportTransAction();

        fComplementAction = (MJAbstractAction) getComplementAction();
        fRevComplementAction = (MJAbstractAction) getRevComplementAction();
        fTranslateAction = (MJAbstractAction) getTranslateAction();
        // getGeneticCodeActions builds a new array on every call, so it is called once here and
        // the menu reads the stored array.
        fGeneticCodeActions = (MJAbstractAction[])
                getGeneticCodeActions();
        fORFAction = (MJAbstractAction) getORFAction();
        fProteinPlotAction = (MJAbstractAction) getProteinPlotAction();

        fZoomInAction = (MJAbstractAction) getZoomInAction();
        fZoomOutAction = (MJAbstractAction) getZoomOutAction();

        fCaseChangeAction = (MJAbstractAction) getCaseChangeAction();
        fColorSwitchAction = (MJAbstractAction) getColorSwitchAction();
        fClearWordAction = (MJAbstractAction) getClearWordAction();

        fViewerHelpAction = (MJAbstractAction) getViewerHelpAction();
    }

    private void loadAlphabetProperties() {
        fAlphabetProp = SequenceViewerApi.getInstance().getAlphabetProperties();
    }

    /**
     * Sets up Names of Color Schemes of Amino Acids from configuration
     * file as an array of Strings
     */
    private String[] getAAColorSchemeNames() {

        // gets all the color names from the color scheme map, changes them to an array of Strings
        Set cSet = fAlphabetProp.getColorSchemeNameSet();
        // The "NT" entry is removed from the set obtained here, the remaining names are sorted,
        // and None is put first. Schemes named B and A therefore become None, A, B.
        cSet.remove("NT");
        Object[] objs = cSet.toArray();
        Arrays.sort(objs);

        String[] csNames = new String[objs.length + 1];

        // "None" is added at first
        csNames[0] = "None";
        for (int i = 1; i <= objs.length; i++) {
            csNames[i] = (String) (objs[i - 1]);
        }

        return csNames;
    }

    /**
     * Returns the AbstractViewManager
     */
    public AbstractViewManager getSeqViewManager() {
        return fViewManager;
    }

    /**
     * Returns the AbstractViewManager
     */
    public AbstractViewManager getMapViewManager() {
        return fMapManager;
    }

    public Sequence getSequence() {
        return fSequence;
    }

    private void setAAColorScheme(final String aaName) {
        // "None" in any case builds an empty scheme of type AA. Any other name is looked up in the
        // alphabet properties.
        if (aaName.equalsIgnoreCase("None")) {
            fAAColorScheme = new ColorScheme();
            fAAColorScheme.setName("None");
            fAAColorScheme.setType("AA");
        } else {
            fAAColorScheme = fAlphabetProp.getColorScheme(aaName);
        }
    }

    private void setNTColorScheme() {
        if (fNTColorScheme == null) {
            fNTColorScheme = SequenceViewerApi.getInstance().
                    getNTColorScheme();
        }
    }

    public static ColorScheme getNTColorScheme() {
        return fNTColorScheme;
    }

    /**
     * Gets the current color scheme associated with the Sequence Viewer
     */
    public static ColorScheme getCurrentAAColorScheme() {
        return fAAColorScheme;
    }

    /**
     * idx is a menu index; the value stored is GENETIC_CODE_IDS[idx]. Only results that have
     * already been shown once are fetched again with the new code.
     */
    private void setGeneticCode(final int idx) {
        fGeneticCode = GENETIC_CODE_IDS[idx];
        if (fCount != 0) {
            updateFullTranslation();
        }
        if (fORFCount != 0) {
            getORFs();
        }
    }

    public int getGeneticCode() {
        return fGeneticCode;
    }

    public boolean isThreeletterCode() {
        return isThreeLetterCode;
    }

    public String[] getFullTranslation() {
        return fFullTranslation;
    }

    public void setSelectedFeature(final Object obj) {
        fFeatureObject = obj;
    }

    public Object getSelectedFeature() {
        return fFeatureObject;
    }

    /**
     * Method to get DNA strings from MATLAB
     *
     * @param cmd is the MATLAB command that needs to be executed to get the requested DNA strings
     */
    public synchronized void getDNAStrings(final String cmd) {
        // Matching ignores case. The plain sequence needs no MATLAB call and repaints at once.
        if (cmd.equalsIgnoreCase(DNA_FUNCTIONS[0])) {
            fViewManager.setDNAString(fSequence.getSequenceString());
            repaintSequenceView();
        } else {
            SVMessageService.getService().
                    publish("SequenceViewManager", "MATLABbusy", "", MESSAGE, 0);
            // The finished step checks the length: a good result has one character per base, so a
            // string of any other length is taken as MATLAB's error message and shown instead.
            // Complement counts are requested only while their list is empty, so the first
            // complement or reverse complement visit computes them and both views reuse them.
            new SVMatlabWorker() {
                String result = "";

                public void construct() {
                    result = (String) SequenceViewerMatlab.
                            get_dnastrings(cmd, fSequence.getSequenceString());
                }

                public void finished() {
                    SVMessageService.getService().
                            publish("SequenceViewManager", "MATLABdone", "", MESSAGE, 0);
                    if (result.length() == fSequence.getLength()) {
                        fViewManager.setDNAString(result);
                        repaintSequenceView();
                        if (isComplement() && fComplementBaseCounts.isEmpty()) {
                            getComplementBaseCount(result);
                        } else if (isRevComplement() && fComplementBaseCounts.isEmpty()) {
                            getComplementBaseCount(result);
                        }
                    } else {
                        SVMessageUtil.error(null, "Sequence Analysis Error", result);
                    }
                }
            }.start();
        }
    }

    /**
     * Method to get Base Count of the complement or reverse complement of DNA strings
     *
     * @param seqStr is DNA string
     */
    public synchronized void getComplementBaseCount(final String seqStr) {
        // Asks MATLAB to count the letters of the given strand and parses the counts inside
        // construct, then refreshes the count panel when finished.
        SVMessageService.getService().
                publish("SequenceViewer", "MATLABbusy", "", MESSAGE, 0);

        new SVMatlabWorker() {
            private Object[] result;
            private boolean success = true;
            private String error = "";

            public void construct() {
                result = SequenceViewerMatlab.get_basecount(seqStr);
                // A well-formed answer has two elements, with the counts at index 1. Any other
                // non-null answer carries its message at index 0. Parsing happens in construct, so
                // the strand flags at that moment decide which list receives the counts.
                if (result == null || result.length != 2) {
                    success = false;
                    error = (result == null)
                            ? "Error while getting base counts."
                            : (String) result[0];
                } else {
                    parseComplementBaseObject((Object[]) result[1]);
                }
            }

            public void finished() {
                SVMessageService.getService().
                        publish("SequenceViewer", "MATLABdone", "", MESSAGE, 0);
                if (success) {
                    repaintStatsPanel();
                } else {
                    SVMessageUtil.error(null, "Base Count Error", error);
                }
            }
        }.start();
    }

    /**
     * Method to get Full Translation from MATLAB as requested by the user
     */
    public synchronized void updateFullTranslation() {
        // The code is captured before the worker starts, so a later menu change cannot alter this
        // request; setGeneticCode starts a new one instead.
        final int gc = getGeneticCode();
        SVMessageService.getService().
                publish("SequenceViewManager", "MATLABbusy", "", MESSAGE, 0);

        new SVMatlabWorker() {
            private Object[] result;
            private boolean success = true;
            private String error = "";

            public void construct() {
                result = SequenceViewerMatlab.
                        get_fulltranslation(fSequence.getSequenceString(), gc);
                // Exactly three translated strings are expected. Otherwise the full translation
                // flag is cleared, and element 0, or a fixed text when the result is null, becomes
                // the error message.
                if (result == null || result.length != 3) {
                    success = false;
                    error = (result == null) ? "Error while translating." : (String) result[0];
                    setWithFullTranslation(false);
                } else {
                    fFullTranslation = (String[]) result;
                }
            }

            public void finished() {
                SVMessageService.getService().
                        publish("SequenceViewManager", "MATLABdone", "", MESSAGE, 0);
                if (success) {
                    fViewManager.setFullTranslation(fFullTranslation);
                    repaintSequenceView();
                } else {
                    // Resetting fCount lets the next visit to Full Translation try the fetch
                    // again. It is reset here, after the visit that started the fetch counted it.
                    fCount = 0;
                    SVMessageUtil.error(null, "Full Translation Error", error);
                }
            }
        }.start();
    }

    /**
     * Method to get ORF information from MATLAB as requested by the user
     */
    public synchronized void getORFs() {
        // Like the translation fetch, this captures the genetic code first and expects a
        // two-element answer with the per-frame data at index 1.
        final int gc = getGeneticCode();
        SVMessageService.getService().
                publish("SequenceViewManager", "MATLABbusy", "", MESSAGE, 0);

        new SVMatlabWorker() {
            private Object[] result;
            private boolean success = true;
            private String error = "";

            public void construct() {
                result = SequenceViewerMatlab.get_orf(fSequence.getSequenceString(), gc);
                if (result == null || result.length != 2) {
                    success = false;
                    error = (result == null) ? "Error while finding ORFs." : (String) result[0];
                    setWithORF(false);
                } else {
                    setORFRanges((Object[]) result[1]);
                }
            }

            public void finished() {
                // Both managers get the same table. This worker clears the busy message after
                // applying the result or the error, whereas the other workers clear it first.
                if (success) {
                    fViewManager.setORFTable(((DNASequence) fSequence).getORFALLFrames());
                    fMapManager.setORFTable(((DNASequence) fSequence).getORFALLFrames());
                    repaintSequenceView();
                } else {
                    SVMessageUtil.error(null, "Find ORF Error", error);
                }
                SVMessageService.getService().
                        publish("SequenceViewManager", "MATLABdone", "", MESSAGE, 0);
            }
        }.start();
    }

    /**
     * Sets up RangeMap for ORF information and assigns the table back to
     * the underlying sequence object.
     */
    private void setORFRanges(final Object[] obj) {
        // Element i - 1 of obj describes frame i, and its ORFs are stored under "Frame" + i. An
        // element that is not three arrays (starts, stops, lengths) leaves that frame out of the
        // table.
        Hashtable orfHT = new Hashtable();
        for (int i = 1; i <= obj.length; i++) {
            Object[] matlabArray = (Object[]) obj[i - 1];
            if (matlabArray.length == 3) {
                double[] startArray = (double[]) matlabArray[0];
                double[] stopArray = (double[]) matlabArray[1];
                String[] lengthArray = (String[]) matlabArray[2];
                Vector orfSubSet = new Vector();
                for (int j = 0; j < startArray.length; j++) {
                    // first three frames
                    if (i < 4) {
                        Double tempStart = new Double(startArray[j]);
                        /**ORF can only be continue at the end of the sequence vertically.
                         If startArray are more than stopArray at this frame, the end of
                         the last start ORF should be at the end of the whole sequence.**/
                        if ((startArray.length > stopArray.length) &&
                            j == startArray.length - 1) {
                            orfSubSet.addElement
                                    (new ORFData(tempStart.intValue(), fSequence.getLength(), i,
                                                 lengthArray[j]));
                        } else {
                            Double tempStop = new Double(stopArray[j]);
                            orfSubSet.addElement
                                    (new ORFData(tempStart.intValue(), tempStop.intValue(), i,
                                                 lengthArray[j]));
                        }
                    }
                    // second three frames
                    else {
                        /**Invertly map second three frames from MATLAB to
                         ORF RangeMap in Java**/
                        Double tempStart = new Double(startArray[startArray.length - j - 1]);
                        Double tempStop;
                        if ((startArray.length > stopArray.length) &&
                            j == 0) {
                            tempStop = new Double(fSequence.getLength());
                        } else {
                            tempStop = new Double(stopArray[startArray.length - j - 1]);
                        }
                        // The host gives these positions on the reverse strand. The ORF's range is
                        // their mirror on the direct strand, and the reverse-strand positions are
                        // handed on as the two extra values. With length 100, start 10 and stop 30 the
                        // range is 100-30+1 = 71 to 100-10+1 = 91.
                        orfSubSet.addElement
                                (new ORFData(fSequence.getLength() - tempStop.intValue() + 1,
                                             fSequence.getLength() - tempStart.intValue() + 1,
                                             tempStart.intValue(), tempStop.intValue(),
                                             i, lengthArray[startArray.length - j - 1]));
                    }
                }
                orfHT.put("Frame" + i, orfSubSet);
            }
        }
        ((DNASequence) fSequence).setORFALLFrames(orfHT);
    }

    /**
     * Shows the annotated CDS if the sequence has any
     */
    public void getCDS() {
        // Does nothing when there is no CDS. Otherwise it shows only the annotated CDS and
        // repaints.
        if (((DNASequence) fSequence).getCDSCount() > 0) {
            setDisplayFeatures
                    (false, false, false, false, true, false);
            repaintSequenceView();
        }
    }

    /**
     * This method checks if input search string exists in either DNA string or
     * protein string.  If so gets the string positions of the input string
     * and paints it in sequence view
     *
     * @param word is the string value of the input search string
     */

    public void findWords(final String word, final boolean exact) {
        // For DNA the search runs on the string the view manager currently shows, so on a
        // complement view it finds matches on that strand. Proteins are searched in the stored
        // sequence.
        if (isDNA) {
            getWord(fViewManager.getDNAString(), word, exact, "NT");
        } else {
            getWord(fSequence.getSequenceString(), word, exact, "AA");
        }
    }

    public synchronized void getWord
            (final String seq, final String word, final boolean exact, final String type) {
        SVMessageService.getService().
                publish("SequenceViewManager", "MATLABbusy", "", MESSAGE, 0);

        new SVMatlabWorker() {
            private Object[] result;
            private boolean success = true;
            private String error = "";

            public void construct() {
                result = SequenceViewerMatlab.
                        get_word(seq, word, exact, type);
                // Matches come back at index 1 and are stored in construct into the current
                // strand's word list. Other answers carry a message at index 0.
                if (result == null || result.length != 2) {
                    success = false;
                    error = (result == null)
                            ? "Error while searching for word."
                            : (String) result[0];
                } else {
                    setWordRanges((Object[]) result[1]);
                }
            }

            public void finished() {
                SVMessageService.getService().
                        publish("SequenceViewManager", "MATLABdone", "", MESSAGE, 0);
                if (success) {
                    // The word text is refreshed and listeners are notified before an empty result
                    // reopens the find dialog with the not-found message. An error reopens it with
                    // the message from getFinalErrorMessage.
                    fViewManager.setWordText();

                    // Bubble up to other registered SelectionListeners
                    fSelectionListener.rangeSelectionChanged(new SelectionEvent(this));
                    if (isWordsEmpty()) {
                        error = word + " was not found in this sequence.";
                        new FindWordDialog(fSVPanel).showAgain(word, error);
                    }
                } else {
                    error = SVMessageUtil.getFinalErrorMessage(error);
                    new FindWordDialog(fSVPanel).showAgain(word, error);
                }
            }
        }.start();
    }

    /**
     * Sets up RangeMap for Find Word information and assigns the table to
     * appropriate word RangeMap.
     */
    private void setWordRanges(final Object[] obj) {
        // deals with the first element
        Object[] matlabArray = (Object[]) obj[0];
        // Only the first element is read, and it must hold two arrays of equal length. A malformed
        // result leaves the old words in place. A good result replaces the current strand's words,
        // so a search with no matches clears them.
        if (matlabArray.length == 2) {
            double[] startArray = (double[]) matlabArray[0];
            double[] stopArray = (double[]) matlabArray[1];
            if (startArray.length == stopArray.length) {
                removeWordFound();
                for (int i = 0; i < startArray.length; i++) {
                    Double tempStart = new Double(startArray[i]);
                    Double tempStop = new Double(stopArray[i]);
                    addWordFound
                            (new Range(tempStart.intValue(), tempStop.intValue()));
                }
            }
        }
    }

    /**
     * Complement is checked before reverse complement here, in addWordFound and in isWordsEmpty,
     * so all three always work on the same list.
     */
    private void removeWordFound() {
        if (isComplement()) {
            fSelection.removeComplementWords();
        } else if (isRevComplement()) {
            fSelection.removeRevComplementWords();
        } else {
            fSelection.removeWordSelection();
        }
    }

    private void addWordFound(final Range range) {
        if (isComplement()) {
            fSelection.addToComplentWords(range);
        } else if (isRevComplement()) {
            fSelection.addToRevComplementWords(range);
        } else {
            fSelection.addToWordSelections(range);
        }
    }

    protected boolean isWordsEmpty() {
        if (isComplement()) {
            return fSelection.isComplementWordsEmpty();
        } else if (isRevComplement()) {
            return fSelection.isRevComplementWordsEmpty();
        } else {
            return fSelection.isWordSelectionEmpty();
        }
    }

    private void parseBaseStruct(MLArrayRef theStruct) {
        // Base Count
        Object[] bcObj = (Object[]) theStruct.getData();
        String[] bases = theStruct.fieldNames();

        Object[] bc = (Object[]) (bcObj[1]);
        double[] result = new double[((Object[]) bc[0]).length];
        for (int i = 0; i < result.length; i++) {
            double[] value = (double[]) (((Object[]) bc[0])[i]);
            result[i] = value[0];
        }

        for (int i = 0; i < bases.length; i++) {
            fBaseAlphabet.addElement(bases[i]);
            // This runs from the constructor, where the strand flags still hold their default
            // false, so the counts fill fBaseCounts.
            if (!isComplement() && !isRevComplement()) {
                fBaseCounts.add(new Integer((int) result[i]));
            } else {
                fComplementBaseCounts.add(new Integer((int) result[i]));
            }
        }
    }

    /**
     * Same layout as parseBaseStruct, but the labels come from fBaseAlphabet. MATLAB must
     * therefore return the counts in the same order as the original struct fields and at least as
     * many of them.
     */
    private void parseComplementBaseObject(Object[] bc) {
        double[] result = new double[((Object[]) bc[0]).length];
        for (int i = 0; i < result.length; i++) {
            double[] value = (double[]) (((Object[]) bc[0])[i]);
            result[i] = value[0];
        }

        for (int i = 0; i < fBaseAlphabet.size(); i++) {
            if (!isComplement() && !isRevComplement()) {
                fBaseCounts.add(new Integer((int) result[i]));
            } else {
                fComplementBaseCounts.add(new Integer((int) result[i]));
            }
        }
    }

    private void displayStatCounts(final Graphics2D g2d) {
        if (!isComplement() && !isRevComplement()) {
            drawBaseCounts(g2d, fBaseCounts);
        } else {
            drawBaseCounts(g2d, fComplementBaseCounts);
        }
    }

    private void drawBaseCounts(final Graphics2D g2d, Vector v) {
        NumberFormat percentFormat = NumberFormat.getPercentInstance();
        // length is the number of digits in the sequence length and serves as the width of the
        // count column: 1000 bases give 4.
        int length = String.valueOf(fSequence.getLength()).length();
        int offset = fSVPrefs.getOffset();
        int lineHeight = fFMetrics.getHeight();
        int sWidth = fFMetrics.charWidth('W');
        int count = 0;
        int percentX = 0;
        int x = 0;
        int y = offset;
        int row = 0;
        int maxWidth = fStatsPanel.getPreferredSize().width;
        String baseStr;
        String dispStr;

        percentFormat.setMinimumFractionDigits(1);

        for (int i = 0; i < v.size(); i++) {
            count = ((Integer) v.get(i)).intValue();
            // Zero counts are skipped, so rows are packed with no gap for absent letters. Each
            // row's baseline is lineHeight times its row number.
            if (count != 0) {
                row++;
                y = lineHeight * row;
                baseStr = (String) fBaseAlphabet.get(i) + ":";
                dispStr = percentFormat.format((double) count / (double) fSequence.getLength());
                // Counts end at the same column, because a longer count starts further left. With
                // 1000 bases (length 4), count 25, an 8-pixel W, offset 5 and a 16-pixel "A:", x =
                // 5 + 16 + (2 + 4 - 2) * 8 = 53.
                x = offset + fFMetrics.stringWidth(baseStr) +
                    (2 + length - String.valueOf(count).length()) * sWidth;
                // The percentage starts after that column. In the same example percentX = 53+(4+2)*8
                // = 101. 25 out of 1000 formats as "2.5%" because at least one fraction digit is
                // forced.
                percentX = x + (length + String.valueOf(count).length()) * sWidth;
                g2d.setFont(fSVPrefs.getMonoSpacedFont());
                g2d.drawString(baseStr, offset, y);
                g2d.drawString(String.valueOf(count), x, y);
                g2d.drawString(dispStr, percentX, y);

                // The panel can only widen. When text runs past the preferred width, the width
                // becomes the end of that text plus 25 pixels, and that is stored as the new
                // preferred size below.
                if (percentX + (dispStr.length()) * sWidth > maxWidth) {
                    maxWidth = percentX + (dispStr.length()) * sWidth + 25;
                }
            }
        }
        // resets the minimum dimension
        fStatsPanel.setStatsPanelDimension
                (new Dimension(maxWidth, fStatsPanel.getPreferredSize().height));
    }

    /**
     * Method to open protein plot
     *
     * @param seq sequence to be plotted
     */
    public synchronized void openProteinPlot(final String seq) {
        // Sends the protein string to MATLAB. A non-null result is read as a numeric array, and
        // its first value is kept as the plot handle for closeProteinPlot.
        SVMessageService.getService().
                publish("SequenceViewManager", "MATLABbusy", "", MESSAGE, 0);

        new SVMatlabWorker() {
            private Object result;
            boolean success = false;

            public void construct() {
                result = SequenceViewerMatlab
                        .handle_proteinplot("open_proteinplot", seq);
                if (result != null) {
                    success = true;
                }
            }

            public void finished() {
                if (success) {
                    double[] res = (double[]) result;
                    fHandle = res[0];
                }
                SVMessageService.getService().
                        publish("SequenceViewManager", "MATLABdone", "", MESSAGE, 0);
            }
        }.start();
    }

    /**
     * Method to close protein plot
     */

    public void closeProteinPlot() {
        // DNA never opens a plot, because initActions disables the action for DNA. For proteins,
        // the close call is queued on the event thread with the last handle.
        if (isDNA) return;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                SequenceViewerMatlab.
                        handle_proteinplot("close_proteinplot", new Double(fHandle));
            }
        });
    }

    public Selection getSelection() {
        return fSelection;
    }

    /**
     * Initial Actions given Sequence type
     */
    private void initActions() {
        // Disables what cannot apply: the selection-based actions when there is no sequence, the
        // protein plot for DNA, and the strand, ORF, translation and genetic code controls for
        // proteins.
        if (fSequence.getType() == Sequence.NO_SEQUENCE) {
            getCopyAction().setEnabled(false);
            getSelectAllAction().setEnabled(false);
            getFindAction().setEnabled(false);
            getClearWordAction().setEnabled(false);
        } else if (isDNA) {
            getProteinPlotAction().setEnabled(false);
        } else {
            getComplementAction().setEnabled(false);
            getRevComplementAction().setEnabled(false);
            getORFAction().setEnabled(false);
            getTranslateAction().setEnabled(false);
            fGCMenu.setEnabled(false);
            for (int i = 0; i < fGeneticCodeActions.length; i++) {
                fGeneticCodeActions[i].setEnabled(false);
            }
        }
    }

    /**
     * Update all actions when view change or DNA View changes
     */
    public void updateActions() {
        // Outside the sequence view, Copy follows the text area's own selection and the
        // sequence-only actions are off. Callers must run this again after the text selection
        // changes, as SelectAllAction does.
        if (fViewType != SEQUENCE_VIEW) {
            if (fViewType == FEATURE_VIEW && fFeatureTextArea != null) {
                if (fFeatureTextArea.getSelectedText() == null) {
                    getCopyAction().setEnabled(false);
                } else {
                    getCopyAction().setEnabled(true);
                }
            } else if (fViewType == COMMENT_VIEW && fCommentTextArea != null) {
                if (fCommentTextArea.getSelectedText() == null) {
                    getCopyAction().setEnabled(false);
                } else {
                    getCopyAction().setEnabled(true);
                }
            }
            getClearWordAction().setEnabled(false);
            getFindAction().setEnabled(false);
            getGotoAction().setEnabled(false);
            getExportMLAction().setEnabled(false);
            getExportTransAction().setEnabled(false);

            getSaveAsFastaAction().setEnabled(false);
            getSaveTransAction().setEnabled(false);
        } else {
            // In the sequence view Copy needs a selected range and Clear Word needs words on the
            // current strand. Find, Go To, export and FASTA save are always on.
            if (fSelection != null && fSelection.getSelectionRange() != null) {
                getCopyAction().setEnabled(true);
            } else {
                getCopyAction().setEnabled(false);
            }
            if (isWordsEmpty()) {
                getClearWordAction().setEnabled(false);
            } else {
                getClearWordAction().setEnabled(true);
            }

            // Case change is disabled for amino acid sequences shown in three letter code
            if (isDNASequence() || !fViewManager.isThreeLetterCode()) {
                getCaseChangeAction().setEnabled(true);
            } else {
                getCaseChangeAction().setEnabled(false);
            }
            getFindAction().setEnabled(true);
            getGotoAction().setEnabled(true);
            getExportMLAction().setEnabled(true);

            // export translated sequence not enabled until protein is translated
            if (isFeatureSelected() || isWithFullTranslation()) {
                getExportTransAction().setEnabled(true);
                getSaveTransAction().setEnabled(true);
            } else {
                getExportTransAction().setEnabled(false);
                getSaveTransAction().setEnabled(false);
            }

            getSaveAsFastaAction().setEnabled(true);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    /**
     * private methods to add actions when building menu and tool bars
     */
    private void addAction(MJMenu menu, Action action) {
        // Null actions are skipped; the same rule holds for each overload below.
        if (action != null) {
            menu.add(action);
        }
    }

    private void addAction(JMenu menu, Action action) {
        if (action != null) {
            menu.add(action);
        }
    }

    private void addAction(MJPopupMenu popup, Action action) {
        if (action != null) {
            popup.add(action);
        }
    }

    private void addAction(MJToolBar toolBar, Action action) {
        if (action != null) {
            toolBar.add(action);
        }
    }

    /**
     * Methods for Genetic Code
     */
    public void setGCSelectedIndex(final int index) {
        fGCSelectedIndex = index;
        setGeneticCode(fGCSelectedIndex);
    }


    /**
     * Returns the index of the checked menu item give the text of the checked menu item
     *
     * @param itemText Text of checked menu item
     */
    private int getSelectedIndex(final String itemText, final String[] codes) {
        // Matching ignores case. Text that matches nothing returns 0, which picks the first item
        // instead of failing.
        int idx = 0;
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equalsIgnoreCase(itemText)) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    private int getSelectedIndex(final String itemText, final Vector codes) {
        int idx = 0;
        for (int i = 0; i < codes.size(); i++) {
            if (itemText.equalsIgnoreCase((String) (codes.get(i)))) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    /**
     * Set up Letter codes
     */
    private void setLetterCodes() {
        fLetterCodes = new String[2];
        fLetterCodes[0] = getResourceString("Action.ThreeLetterCode");
        fLetterCodes[1] = getResourceString("Action.OneLetterCode");
    }

    /**
     * Method to return a formatted substring of the sequence
     */

    public String seqFormattedSubstring(final int start, final int stop)
            throws IndexOutOfBoundsException {
        // Positions are 1-based and inclusive: (3, 5) takes characters 3, 4 and 5 of the view
        // manager's string. A start below 1, a reversed pair or a stop past the length throws.
        if ((start - 1) >= 0 && start <= stop && stop <= fSequence.getLength()) {
            final String subSeqStr = fViewManager.getDNAString().substring(start - 1, stop);
            return formattedSubstring(subSeqStr);
        } else {
            throw new IndexOutOfBoundsException
                    ("[" + start + ", " + stop + "), " + "sequence length " +
                     fSequence.getLength());
        }
    }

    /**
     * Method to return a formatted substring, used by copy
     */

    public String formattedSubstring(final String seqStr) throws IndexOutOfBoundsException {
        // Breaks the text into lines of 60 characters and puts a newline in front. With 130
        // characters rows is 3, so newlines go in at 60 and then at 121, which counts the first
        // newline. The result is a newline, 60 characters, a newline, 60, a newline, 10. Exactly
        // 60 characters gets no break.
        StringBuffer rowsBuffer = new StringBuffer(seqStr);
        if (rowsBuffer.length() > 60) {
            final int rows = (int)
                    (Math.ceil(rowsBuffer.length()/(double) 60));
            for (int i = 1; i < rows; i++) {
                rowsBuffer.insert((60 * i + i) - 1, "\n");
            }
        }
        rowsBuffer.insert(0, "\n");
        return rowsBuffer.toString();
    }

    public void cleanup() {
        // Releases the actions, managers, tree, selection and cached data. The panel cannot be
        // used afterward, since fSequence and fSequenceDoc are left null.
        cleanupActions();
        fViewManager.cleanup();
        fMapManager.cleanup();
        fNavigationTree.removeAll();
        fNavigationTree = null;
        fSelection.removeAll();

        if (fBaseAlphabet != null) {
            fBaseAlphabet.clear();
            fBaseAlphabet = null;
        }

        if (fBaseCounts != null) {
            fBaseCounts.clear();
            fBaseCounts = null;
        }
        if (fComplementBaseCounts != null) {
            fComplementBaseCounts.clear();
            fComplementBaseCounts = null;
        }
        if (fORFList != null) {
            fORFList.clear();
            fORFList = null;
        }
        fFullTranslation = null;
        fSequence = null;
        fSequenceDoc = null;
    }

    private void cleanupActions() {

        fCopyAction = null;
        fFindAction = null;
        fSelectAllAction = null;
        fGotoAction = null;

        fImportWSAction = null;
        fDownloadNCBIAction = null;
        fDownloadEMBLAction = null;

        fSaveAsFastaAction = null;
        fSaveTransAction = null;
        fExportMLAction = null;
        fExportTransAction = null;

        fComplementAction = null;
        fRevComplementAction = null;
        fTranslateAction = null;
        fGeneticCodeActions = null;
        fORFAction = null;
        fProteinPlotAction = null;

        fZoomInAction = null;
        fZoomOutAction = null;

        fCaseChangeAction = null;
        fColorSwitchAction = null;
        fClearWordAction = null;

        fViewerHelpAction = null;
    }

    /**
     * Key Event Handling
     */
    public void keyPressed(KeyEvent evt) {
        // Control on other platforms and Command (Meta) on Mac set the map manager's ctrl-key
        // flag; keyReleased clears it.
        if (evt.getKeyCode() == KeyEvent.VK_CONTROL && !PlatformInfo.isMacintosh()) {
            fMapManager.setCtrlKeyDown(true);
        } else if (evt.getKeyCode() == KeyEvent.VK_META && PlatformInfo.isMacintosh()) {
            fMapManager.setCtrlKeyDown(true);
        }
    }

    public void keyTyped(KeyEvent evt) {

    }

    public void keyReleased(KeyEvent evt) {
        // && binds tighter than ||, so this reads as Mac with Meta, or not Mac with Control.
        if (PlatformInfo.isMacintosh() && evt.getKeyCode() == KeyEvent.VK_META ||
            !PlatformInfo.isMacintosh() && evt.getKeyCode() == KeyEvent.VK_CONTROL) {
            fMapManager.setCtrlKeyDown(false);
        }
    }

    /**
     * Get Action Methods
     */
    Action getCopyAction() {
        // Each getter builds its action on first use, so the action field and the getter always
        // return the same instance.
        if (fCopyAction == null) {
            fCopyAction = new SequenceViewerPanel.CopySeqAction();
        }
        return fCopyAction;
    }

    Action getSelectAllAction() {
        if (fSelectAllAction == null) {
            fSelectAllAction = new SequenceViewerPanel.SelectAllAction();
        }
        return fSelectAllAction;
    }

    Action getFindAction() {
        if (fFindAction == null) {
            fFindAction = new SequenceViewerPanel.FindWordAction();
        }
        return fFindAction;
    }

    Action getGotoAction() {
        if (fGotoAction == null) {
            fGotoAction = new GotoPositionAction();
        }
        return fGotoAction;
    }

    Action getSaveAsFastaAction() {
        if (fSaveAsFastaAction == null) {
            fSaveAsFastaAction = new SaveAsFastaAction();
        }
        return fSaveAsFastaAction;
    }

    Action getSaveTransAction() {
        if (fSaveTransAction == null) {
            fSaveTransAction = new SaveTransAction();
        }
        return fSaveTransAction;
    }

    Action getExportMLAction() {
        if (fExportMLAction == null) {
            fExportMLAction = new ExportMLAction();
        }
        return fExportMLAction;
    }

    Action getExportTransAction() {
        if (fExportTransAction == null) {
            fExportTransAction = new ExportTransAction();
        }
        return fExportTransAction;
    }

    Action getImportWSAction() {
        if (fImportWSAction == null) {
            fImportWSAction = new ImportWSAction();
        }
        return fImportWSAction;
    }

    Action getDownloadNCBIAction() {
        if (fDownloadNCBIAction == null) {
            fDownloadNCBIAction = new DownloadNCBIAction();
        }
        return fDownloadNCBIAction;
    }

    Action getDownloadEMBLAction() {
        if (fDownloadEMBLAction == null) {
            fDownloadEMBLAction = new DownloadEMBLAction();
        }
        return fDownloadEMBLAction;
    }

    Action getComplementAction() {
        if (fComplementAction == null) {
            fComplementAction = new ComplementAction();
        }
        return fComplementAction;
    }


    Action getRevComplementAction() {
        if (fRevComplementAction == null) {
            fRevComplementAction = new RevComplementAction();
        }
        return fRevComplementAction;
    }

    Action getTranslateAction() {
        if (fTranslateAction == null) {
            fTranslateAction = new TranslateAction();
        }
        return fTranslateAction;
    }

    /**
     * Returns the Action of the supported Genetic Code at the given index
     */
    Action getGeneticCodeAction(final int i) {
        // Reads the array built by createActions, so it works only after the constructor has run.
        return fGeneticCodeActions[i];
    }

    Action[] getGeneticCodeActions() {
        fGeneticCodeActions = new GeneticCodeAction[GENETIC_CODES.length];
        for (int i = 0; i < fGeneticCodeActions.length; i++) {
            fGeneticCodeActions[i] = new GeneticCodeAction(GENETIC_CODES[i]);
        }
        return fGeneticCodeActions;
    }

    Action getORFAction() {
        if (fORFAction == null) {
            fORFAction = new ORFAction();
        }
        return fORFAction;
    }

    Action getProteinPlotAction() {
        if (fProteinPlotAction == null) {
            fProteinPlotAction = new ProteinPlotAction();
        }
        return fProteinPlotAction;
    }

    Action getZoomInAction() {
        if (fZoomInAction == null) {
            fZoomInAction = new ZoomInAction();
        }
        return fZoomInAction;
    }

    Action getZoomOutAction() {
        if (fZoomOutAction == null) {
            fZoomOutAction = new ZoomOutAction();
        }
        return fZoomOutAction;
    }

    Action getCaseChangeAction() {
        if (fCaseChangeAction == null) {
            fCaseChangeAction = new CaseChangeAction();
        }
        return fCaseChangeAction;
    }

    Action getColorSwitchAction() {
        if (fColorSwitchAction == null) {
            fColorSwitchAction = new ColorSwitchAction();
        }
        return fColorSwitchAction;
    }

    Action getClearWordAction() {
        if (fClearWordAction == null) {
            fClearWordAction = new ClearWordSelectionAction();
        }
        return fClearWordAction;
    }

    /**
     * Uses the desktop's shared help action, cast because the field is declared as
     * MJAbstractAction.
     */
    Action getViewerHelpAction() {
        if (fViewerHelpAction == null) {
            fViewerHelpAction = (MJAbstractAction)
                    BioinfoDesktop.getInstance().getViewerHelpAction();
        }
        return fViewerHelpAction;
    }

    /**
     * Action Classes
     */

    class CopySeqAction extends AbstractBioinfoAction {
        CopySeqAction() {
            super("Action.Copy");
        }

        public void actionPerformed(final ActionEvent evt) {
            // In the feature and comment views the text area copies its own selection. In the
            // sequence view a protein shown in three-letter code is cut from the three-letter
            // text, whose positions already count letters; otherwise seqFormattedSubstring cuts
            // the view manager's string. Both go out in 60-character lines.
            if (fViewType == FEATURE_VIEW && fFeatureTextArea != null) {
                fFeatureTextArea.copy();
                return;
            } else if (fViewType == COMMENT_VIEW && fCommentTextArea != null) {
                fCommentTextArea.copy();
                return;
            }
            StringBuffer buffer = new StringBuffer();
            String subseq = "";
            if (!isDNA && isThreeLetterCode) {
                String threeSeq = fViewManager.
                        convertToThreeLetterCode(fSequence.getSequenceString());
                subseq = threeSeq.substring(fSelection.getSelectionStart() - 1,
                                            fSelection.getSelectionEnd());
                buffer.append(formattedSubstring(subseq));
            } else {
                buffer.append(seqFormattedSubstring
                        (fSelection.getSelectionStart(), fSelection.getSelectionEnd()));
            }
            StringSelection ss = new StringSelection(buffer.toString());
            Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
            // The StringSelection is also the clipboard owner, since it implements ClipboardOwner.
            cb.setContents(ss, ss);
        }
    }

    class SelectAllAction extends AbstractBioinfoAction {
        SelectAllAction() {
            super("Action.SelectAll");
        }

        /**
         * Text views select all their text and refresh the actions so Copy becomes enabled, then
         * return without notifying the listener. The sequence view selects the whole range. In
         * three-letter mode the end is tripled, so 100 residues starting at 1 become letters 1 to
         * 300.
         */
        public void actionPerformed(final ActionEvent evt) {
            if (fViewType == FEATURE_VIEW && fFeatureTextArea != null) {
                fFeatureTextArea.selectAll();
                updateActions();
                return;
            } else if (fViewType == COMMENT_VIEW && fCommentTextArea != null) {
                fCommentTextArea.selectAll();
                updateActions();
                return;
            } else {
                Range aRange = fSequence.getRange();
                if (!isDNA && isThreeLetterCode) {
                    aRange = new Range(fSequence.getSeqStart(), 3 * fSequence.getSeqEnd());
                }
                fSelection.addSelectionRange(aRange);
            }

            fSelectionListener.rangeSelectionChanged
                    (new SelectionEvent(evt.getSource()));
        }
    }

    class FindWordAction extends AbstractBioinfoAction {
        FindWordAction() {
            super("Action.FindWord");
        }

        public void actionPerformed(final ActionEvent evt) {
            // Each dialog gets this panel as fSVPanel and reports back through its public methods.
            new FindWordDialog(fSVPanel).showAsDialog();
        }
    }

    class GotoPositionAction extends AbstractBioinfoAction {
        GotoPositionAction() {
            super("Action.GoTo");
        }

        public void actionPerformed(final ActionEvent evt) {
            new SelectPositionDialog(fSVPanel).showAsDialog();
        }
    }

    class ImportWSAction extends AbstractBioinfoAction {
        ImportWSAction() {
            super("Action.ImportML");
        }

        public void actionPerformed(final ActionEvent evt) {
            new ImportFromWSDialog(fSVPanel).showAsDialog();
        }
    }

    class DownloadNCBIAction extends AbstractBioinfoAction {
        DownloadNCBIAction() {
            super("Action.NCBI");
        }

        public void actionPerformed(final ActionEvent evt) {
            new ImportNCBISequenceDialog(fSVPanel).showAsDialog();
        }
    }

    class DownloadEMBLAction extends AbstractBioinfoAction {
        DownloadEMBLAction() {
            super("Action.EMBL");
        }

        public void actionPerformed(final ActionEvent evt) {
            new DownloadEMBLDialog(fSVPanel).showAsDialog();
        }
    }

    /**
     * Add Save/Export Actions
     */

    class ExportMLAction extends AbstractBioinfoAction {
        ExportMLAction() {
            super("Action.ExportML");
        }

        public void actionPerformed(final ActionEvent evt) {
            new ExportToWSDialog(fSVPanel, 1).showAsDialog();
        }
    }

    class ExportTransAction extends AbstractBioinfoAction {
        ExportTransAction() {
            super("Action.ExportTrans");
        }

        public void actionPerformed(final ActionEvent evt) {
            // The dialog argument is 3 while a full translation is shown and 2 otherwise.
            // ExportMLAction passes 1, and SaveTransAction makes the same 3-or-2 choice.
            if (fSVPanel.isWithFullTranslation()) {
                new ExportToWSDialog(fSVPanel, 3).showAsDialog();
            } else {
                new ExportToWSDialog(fSVPanel, 2).showAsDialog();
            }
        }
    }

    class SaveAsFastaAction extends AbstractBioinfoAction {
        SaveAsFastaAction() {
            super("Action.SaveAsFasta");
        }

        public void actionPerformed(final ActionEvent evt) {
            // The offered header is chosen by getDefaultFastaHeader from the accession, selection
            // and comments at the moment of the click.
            new SaveFastaDialog(fSVPanel, 1)
                    .showFastaHeaderDialog(getDefaultFastaHeader());
        }
    }

    class SaveTransAction extends AbstractBioinfoAction {
        SaveTransAction() {
            super("Action.SaveTrans");
        }

        public void actionPerformed(final ActionEvent evt) {
            if (fSVPanel.isWithFullTranslation()) {
                new SaveFastaDialog(fSVPanel, 3)
                        .showFastaHeaderDialog(getDefaultFastaHeader());
            } else {
                new SaveFastaDialog(fSVPanel, 2)
                        .showFastaHeaderDialog(getDefaultFastaHeader());
            }
        }
    }

    class PrintAction extends AbstractBioinfoAction {
        PrintAction() {
            super("Action.Print");
            DTMenuMergeTag.PRINT.setTag(this);
        }

        public void actionPerformed(final ActionEvent evt) {
        }
    }

    /**
     * Sequence Menu Actions
     */
    class ComplementAction extends AbstractBioinfoAction {
        ComplementAction() {
            super("Action.Complement");
        }

        public void actionPerformed(final ActionEvent evt) {
            // Selecting the node fires the tree listener, which calls updateTreeView. The direct
            // call that follows then finds the node already current and returns, so the view is
            // built once either way.
            fNavigationTree.setSelectionPath(new TreePath(fDnaViewNodes[0].getPath()));
            updateTreeView(fDnaViewNodes[0]);
        }
    }

    class RevComplementAction extends AbstractBioinfoAction {
        RevComplementAction() {
            super("Action.RevComplement");
        }

        public void actionPerformed(final ActionEvent evt) {
            fNavigationTree.setSelectionPath(new TreePath(fDnaViewNodes[1].getPath()));
            updateTreeView(fDnaViewNodes[1]);
        }
    }

    class TranslateAction extends AbstractBioinfoAction {
        TranslateAction() {
            super("Action.Translate");
        }

        public void actionPerformed(final ActionEvent evt) {
            fNavigationTree.setSelectionPath(new TreePath(fDNANodes[1].getPath()));
            updateTreeView(fDNANodes[1]);
        }
    }

    class GeneticCodeAction extends MJAbstractAction {
        GeneticCodeAction(final String name) {
            super(name);
        }

        public void actionPerformed(final ActionEvent evt) {
            // The item's text picks the index, so names must stay distinct ignoring case. A
            // different choice moves the check mark and applies the new code, which may start new
            // translation and ORF fetches.
            final MJCheckBoxMenuItem selectedItem = (MJCheckBoxMenuItem) evt.getSource();
            final int idx = getSelectedIndex(selectedItem.getText(), GENETIC_CODES);
            if (idx != fGCSelectedIndex) {
                fGCMenuItems[fGCSelectedIndex].setSelected(false);
                fGCMenuItems[idx].setSelected(true);

                // updates genetic code index in viewing frame
                setGCSelectedIndex(idx);
            }
        }
    }

    /**
     * GC Content is not supported.
     */

    class GCContentAction extends AbstractBioinfoAction {
        GCContentAction() {
            super("Action.GCContent");
        }

        public void actionPerformed(final ActionEvent evt) {
        }
    }

    class ORFAction extends AbstractBioinfoAction {
        ORFAction() {
            super("Action.ORF");
        }

        public void actionPerformed(final ActionEvent evt) {
            fNavigationTree.setSelectionPath(new TreePath(fDNANodes[0].getPath()));
            updateTreeView(fDNANodes[0]);
        }
    }

    class RestrictAction extends AbstractBioinfoAction {
        RestrictAction() {
            super("Action.Restrict");
        }

        public void actionPerformed(final ActionEvent evt) {
        }
    }

    class CodonAction extends AbstractBioinfoAction {
        CodonAction() {
            super("Action.Codon");
        }

        public void actionPerformed(final ActionEvent evt) {
        }
    }


    class ProteinPlotAction extends AbstractBioinfoAction {
        ProteinPlotAction() {
            super("Action.ProteinPlot");
        }

        public void actionPerformed(final ActionEvent evt) {
            // Uses residue positions, so a three-letter selection of letters 4 to 9 plots residues
            // 2 to 3. Without a selection the whole sequence is plotted.
            Range selection = getOneLetterSelection();
            if (selection != null) {
                openProteinPlot(fSequence.seqSubstring
                        (selection.getStart() - 1, selection.getEnd()));
            } else {
                openProteinPlot(fSequence.getSequenceString());
            }
        }
    }

    class StatAction extends AbstractBioinfoAction {
        StatAction() {
            super("Action.Stat");
        }

        public void actionPerformed(final ActionEvent evt) {
        }
    }

    class BlastAction extends AbstractBioinfoAction {
        BlastAction() {
            super("Action.Blast");
        }

        public void actionPerformed(final ActionEvent evt) {
        }
    }

    class ColorSchemeAction extends AbstractBioinfoAction {
        ColorSchemeAction(final String name) {
            super(name);
        }

        public void actionPerformed(final ActionEvent evt) {
            final MJCheckBoxMenuItem selectedItem = (MJCheckBoxMenuItem) evt.getSource();
            // Same pattern as GeneticCodeAction. A new scheme is stored in the shared static field
            // and pushed to both managers.
            final int idx =
                    getSelectedIndex(selectedItem.getText(), fAAColorSchemeNames);
            if (idx != fCSSelectedIndex) {
                fCSMenuItems[fCSSelectedIndex].setSelected(false);
                fCSMenuItems[idx].setSelected(true);
                fCSSelectedIndex = idx;
                setAAColorScheme(selectedItem.getText());
                fViewManager
                        .changeAAColorScheme(getCurrentAAColorScheme());
                fMapManager
                        .changeAAColorScheme(getCurrentAAColorScheme());
            }
        }
    }

    class AADisplayAction extends AbstractBioinfoAction {
        AADisplayAction(final String name) {
            super(name);
        }

        public void actionPerformed(final ActionEvent evt) {
            final MJCheckBoxMenuItem selectedItem = (MJCheckBoxMenuItem) evt.getSource();
            final int idx = getSelectedIndex(selectedItem.getText(), fLetterCodes);
            if (idx != fLCSelectedIndex) {
                fLCMenuItems[fLCSelectedIndex].setSelected(false);
                fLCMenuItems[idx].setSelected(true);
                fLCSelectedIndex = idx;
                // Index 0 is the three-letter code, following the order set in setLetterCodes.
                // A protein selection keeps its residues: three-letter positions count letters.
                Range selection = fSelection.getSelectionRange();
                if (idx == 0) {
                    if (selection != null && !isDNA) {
                        fSelection.addSelectionRange(3 * selection.getStart() - 2, 3 * selection.getEnd());
                    }
                    fViewManager.setThreeLetterCode(true);
                    isThreeLetterCode = true;
                } else {
                    // getOneLetterSelection runs while isThreeLetterCode is still true, so it
                    // turns letter positions back into residues: letters 4 to 9 return to 2 to 3.
                    // DNA selections pass through unchanged.
                    if (selection != null) {
                        fSelection.addSelectionRange(getOneLetterSelection());
                    }
                    fViewManager.setThreeLetterCode(false);
                    isThreeLetterCode = false;
                }
            }
        }
    }

    class ZoomInAction extends AbstractBioinfoAction {
        ZoomInAction() {
            super("Action.ZoomIn");
        }

        public void actionPerformed(final ActionEvent evt) {
            fViewManager.zoomIn();
        }
    }


    class ZoomOutAction extends AbstractBioinfoAction {
        ZoomOutAction() {
            super("Action.ZoomOut");
        }

        public void actionPerformed(final ActionEvent evt) {
            fViewManager.zoomOut();
        }
    }

    class ColorSwitchAction extends AbstractBioinfoAction {
        ColorSwitchAction() {
            super("Action.ColorSwitch");
        }

        public void actionPerformed(final ActionEvent evt) {
            // Flips the manager's color flag and repaints; the count panel is refreshed as part of
            // the repaint.
            fViewManager.setColorFlag(!fViewManager.getColorFlag());
            repaintSequenceView();
        }
    }

    class CaseChangeAction extends AbstractBioinfoAction {
        CaseChangeAction() {
            super("Action.CaseChange");
        }

        public void actionPerformed(final ActionEvent evt) {
            // The stored sequence changes case. For DNA, the displayed string, which may be a
            // complement, changes too so that both stay in agreement.
            if (fSequence.isSequenceUpperCase()) {
                fSequence.changeToLowerCase();
                if (isDNA) {
                    fViewManager.setDNAString
                            (fViewManager.getDNAString().toLowerCase());
                }
            } else {
                fSequence.changeToUpperCase();
                if (isDNA) {
                    fViewManager.setDNAString
                            (fViewManager.getDNAString().toUpperCase());
                }
            }
            repaintSequenceView();
        }
    }

    class ClearWordSelectionAction extends AbstractBioinfoAction {
        ClearWordSelectionAction() {
            super("Action.ClearWord");
        }

        /**
         * Only the current strand's word list is removed; the other strands keep theirs. Notifying
         * the listener repaints and lets updateActions disable this action.
         */
        public void actionPerformed(final ActionEvent evt) {
            removeWordFound();
            fViewManager.setWordText();
            fSelectionListener.rangeSelectionChanged
                    (new SelectionEvent(evt.getSource()));
        }
    }

    /**
     * Listens for a change in selection and tells SVPanel to repaint
     * the sequence and map views and updates the Actions
     */
    private class ManagerSelectionListener implements SelectionListener {
        /**
         * Called for range changes from the managers, the find worker and the actions, so both
         * views and the action states follow every reported change.
         */
        public void rangeSelectionChanged(final SelectionEvent evt) {
            repaintViews();
            updateActions();
        }

        public void featureSelected(final SelectionEvent e) {
            // A feature pick also scrolls the sequence view so that the selection start is at the
            // top.
            fViewManager.setTopIndexByPosition(fSelection.getSelectionStart());
            repaintViews();
            updateActions();
        }
    }

    class CheckTreeViewListener implements TreeSelectionListener {
        /**
         * The last node seen is kept, so an event with no new lead path reuses it. updateTreeView
         * then ignores it as the current node.
         */
        private CheckTreeNode node;

        public CheckTreeViewListener() {
            node = null;
        }

        public void valueChanged(final TreeSelectionEvent evt) {
            if (evt != null) {
                final TreePath curPath = evt.getNewLeadSelectionPath();
                if (curPath != null) {
                    node = (CheckTreeNode) curPath.
                            getLastPathComponent();
                }
            }
            if (node == null) {
                return;
            } else {
                updateTreeView(node);
            }
        }
    }

    /**
     * DetailView contains different panels for sequence view, feature view
     * and comment view.
     */
    public class DetailView extends JPanel {
        public DetailView() {
            setLayout(new BorderLayout());
            setBackground(Color.white);
        }

        /**
         * Holds one child at a time. Revalidating after the swap lays out the new panel before it
         * repaints.
         */
        public void updateView(final MJPanel panel) {
            removeAll();
            add(panel, BorderLayout.CENTER);
            revalidate();
            repaint();
        }

        public void clearView() {
            removeAll();
            revalidate();
            repaint();
        }
    }

    class StatsPanel extends MJPanel {
        private Dimension dim;

        public StatsPanel(final Dimension d) {
            setStatsPanelDimension(d);
            setBackground(Color.white);
        }

        public void paintComponent(final Graphics g) {
            super.paintComponent(g);
            // Drawing on a copy keeps the font set by drawBaseCounts out of later painting, and
            // the copy is disposed afterward.
            Graphics2D g2D = (Graphics2D) g.create();
            displayStatCounts(g2D);
            g2D.dispose();
        }

        /**
         * Returns the stored size, which drawBaseCounts may widen during painting.
         */
        public Dimension getPreferredSize() {
            return dim;
        }

        public void setStatsPanelDimension(final Dimension d) {
            dim = d;
            setPreferredSize(dim);
        }
    }
}

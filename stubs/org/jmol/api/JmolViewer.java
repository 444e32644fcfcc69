/*
 * Stand-in for the old Jmol viewer API (org.jmol.api.JmolViewer): Maven Central serves only later
 * Jmol releases, whose API differs. This small replacement does the part the molecule viewer
 * calls: it reads a file through its adapter (off the event thread), runs the script commands that
 * the viewer's controls send, tells its status listener what happens (load, frame, scripts, size,
 * picks, popup) and paints a plain picture: the background, the atoms as dots and the bonds as
 * lines in a simple rotatable projection, with traces, axes, boxes, halos and labels.
 */
package org.jmol.api;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jmol.api.JmolAdapter.Atom;
import org.jmol.api.JmolAdapter.Model;
import org.jmol.api.JmolAdapter.ModelSet;

public class JmolViewer {

    private static final String[] STRUCTURES = {"backbone", "cartoon", "ribbons", "rockets", "strands", "trace"};
    private static final int[] STRUCTURE_WIDTHS = {2, 6, 5, 7, 1, 3};
    private static final String[] SCHEMES = {"cpk", "amino", "structure", "chain", "charge"};
    private static final Map<String, Color> COLORS = new LinkedHashMap<>();
    static {
        COLORS.put("black", Color.BLACK);
        COLORS.put("white", Color.WHITE);
        COLORS.put("red", Color.RED);
        COLORS.put("green", Color.GREEN);
        COLORS.put("blue", Color.BLUE);
        COLORS.put("yellow", Color.YELLOW);
        COLORS.put("cyan", Color.CYAN);
        COLORS.put("magenta", Color.MAGENTA);
        COLORS.put("orange", Color.ORANGE);
        COLORS.put("pink", Color.PINK);
        COLORS.put("gray", Color.GRAY);
        COLORS.put("grey", Color.GRAY);
    }
    private static final Color[] CHAIN_COLORS = {new Color(192, 208, 255), new Color(176, 255, 176),
        new Color(255, 192, 200), new Color(255, 255, 128), new Color(255, 192, 255), new Color(176, 240, 240),
        new Color(255, 208, 112), new Color(240, 128, 128)};

    private final Component fDisplay;
    private final JmolAdapter fAdapter;
    private JmolStatusListener fListener;
    private final Map<String, String> fProperties = new HashMap<>();
    private String fAppletOptions = "";

    private volatile ModelSet fModelSet;
    private volatile String fOpenFileError;
    private volatile int fDisplayModelIndex = -1;
    private float[] fCenter = {0, 0, 0};
    private float fRadius = 10;

    // what the script commands set
    private String fSpacefill;
    private String fWireframe;
    private final Map<String, Boolean> fStructures = new LinkedHashMap<>();
    private final Map<String, String> fColorSchemes = new LinkedHashMap<>();
    private boolean fAxes, fBoundbox, fUnitcell, fDots, fHalos, fSpin;
    private String fBackground = "black";
    private String fLabel;
    private String fSelect = "all";
    private double[][] fRotation;
    private float fZoom = 100;

    private int fWidth, fHeight;
    private Image fScreenImage;
    private final AtomicInteger fScriptsRunning = new AtomicInteger();
    private volatile boolean fHaltRequested;
    private final MouseHandler fMouse = new MouseHandler();
    private boolean fMouseAttached;
    private Timer fSpinTimer;

    private JmolViewer(Component display, JmolAdapter adapter) {
        fDisplay = display;
        fAdapter = adapter;
        resetDisplay();
        setModeMouse(0);
    }

    public static JmolViewer allocateViewer(Component display, JmolAdapter adapter) {
        return new JmolViewer(display, adapter);
    }

    public void setAppletContext(String fullName, URL documentBase, URL codeBase, String options) {
        fAppletOptions = options == null ? "" : options;
    }

    public void setJmolStatusListener(JmolStatusListener listener) {
        fListener = listener;
    }

    public void setStringProperty(String key, String value) {
        fProperties.put(key, value);
    }

    /** The component the viewer paints for and listens to (the popup shows over it). */
    public Component getDisplay() {
        return fDisplay;
    }

    // ---- size and painting ----

    public void setScreenDimension(Dimension size) {
        resize(size.width, size.height);
    }

    private void resize(int width, int height) {
        if (width == fWidth && height == fHeight)
            return;
        fWidth = width;
        fHeight = height;
        if (fListener != null && width > 0 && height > 0)
            fListener.notifyResized(width, height);
    }

    public int getScreenWidth() {
        return fWidth;
    }

    public int getScreenHeight() {
        return fHeight;
    }

    public void renderScreenImage(Graphics g, Dimension size, Rectangle clip) {
        resize(size.width, size.height);
        render(g, fWidth, fHeight);
    }

    public Image getScreenImage() {
        BufferedImage image = new BufferedImage(Math.max(1, fWidth), Math.max(1, fHeight), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        render(g, image.getWidth(), image.getHeight());
        g.dispose();
        fScreenImage = image;
        return image;
    }

    public void releaseScreenImage() {
        fScreenImage = null;
    }

    public void refresh(int mode, String reason) {
        fDisplay.repaint();
    }

    // ---- files ----

    /** Reads the file; the listener hears of the result off the event thread. */
    public void openFile(String name) {
        if (EventQueue.isDispatchThread())
            new Thread(() -> load(name), "Jmol file loader").start();
        else
            load(name);
    }

    public String getOpenFileError() {
        return fOpenFileError;
    }

    private void load(String name) {
        String fileName = name.replaceFirst("^.*[/\\\\]", "");
        Object result;
        try (BufferedReader reader = name.contains("://")
                ? new BufferedReader(new InputStreamReader(new URL(name).openStream()))
                : new BufferedReader(new FileReader(name))) {
            result = fAdapter.openBufferedReader(fileName, reader);
        } catch (IOException e) {
            result = "file not found or unreadable: " + name + " (" + e.getMessage() + ")";
        }
        if (result instanceof String) {
            fOpenFileError = (String) result;
            if (fListener != null)
                fListener.notifyFileLoaded(name, fileName, null, null, fOpenFileError);
            return;
        }
        ModelSet set = (ModelSet) result;
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (Model m : set.models) {
            for (Atom a : m.atoms) {
                float[] p = {a.x, a.y, a.z};
                for (int k = 0; k < 3; k++) {
                    min[k] = Math.min(min[k], p[k]);
                    max[k] = Math.max(max[k], p[k]);
                }
            }
        }
        float radius = 0;
        for (int k = 0; k < 3; k++) {
            fCenter[k] = (min[k] + max[k]) / 2;
            radius += (max[k] - min[k]) * (max[k] - min[k]) / 4;
        }
        fRadius = (float) Math.sqrt(radius) + 2;
        resetDisplay();
        fModelSet = set;
        fDisplayModelIndex = 0;
        fOpenFileError = null;
        if (fListener != null) {
            fListener.notifyFileLoaded(name, fileName, set.name, set, null);
            fListener.notifyFrameChanged(0, 0, 0, 0, set.models.size() - 1);
        }
        fDisplay.repaint();
    }

    private void resetDisplay() {
        fSpacefill = "23%";
        fWireframe = "0.15";
        for (String s : STRUCTURES)
            fStructures.put(s, false);
        fColorSchemes.put("atoms", "cpk");
        for (String s : STRUCTURES)
            fColorSchemes.put(s, "cpk");
        fAxes = fBoundbox = fUnitcell = fDots = false;
        fLabel = null;
        fSelect = "all";
        homePosition();
    }

    // ---- models ----

    public int getModelCount() {
        ModelSet set = fModelSet;
        return set == null ? 0 : set.models.size();
    }

    public String getModelSetName() {
        ModelSet set = fModelSet;
        return set == null ? null : set.name;
    }

    public Hashtable getModelSetAuxiliaryInfo() {
        ModelSet set = fModelSet;
        if (set == null)
            return null;
        Hashtable<String, Object> info = new Hashtable<>();
        info.put("isPDB", set.isPDB);
        info.put("someModelsHaveUnitcells", set.unitCell != null);
        return info;
    }

    public String getModelName(int index) {
        return fModelSet.models.get(index).name;
    }

    public int getModelNumber(int index) {
        return fModelSet.models.get(index).number;
    }

    public int getDisplayModelIndex() {
        return fDisplayModelIndex;
    }

    /** The models an index stands for: -1 means all. */
    private List<Model> models(int index) {
        ModelSet set = fModelSet;
        if (set == null)
            return new ArrayList<>();
        return index < 0 ? set.models : set.models.subList(index, index + 1);
    }

    public int getAtomCountInModel(int index) {
        int n = 0;
        for (Model m : models(index))
            n += m.atoms.size();
        return n;
    }

    public int getBondCountInModel(int index) {
        int n = 0;
        for (Model m : models(index))
            n += m.bonds.size();
        return n;
    }

    public int getGroupCountInModel(int index) {
        int n = 0;
        for (Model m : models(index))
            n += m.groupCount;
        return n;
    }

    public int getChainCountInModel(int index) {
        int n = 0;
        for (Model m : models(index))
            n += m.chainCount;
        return n;
    }

    public int getPolymerCountInModel(int index) {
        int n = 0;
        for (Model m : models(index))
            n += m.polymerCount;
        return n;
    }

    // ---- view state ----

    /** -1 takes the mouse listeners off the display; 0 (rotate) puts them back. */
    public void setModeMouse(int mode) {
        if (mode == -1 && fMouseAttached) {
            fDisplay.removeMouseListener(fMouse);
            fDisplay.removeMouseMotionListener(fMouse);
            fDisplay.removeMouseWheelListener(fMouse);
            fMouseAttached = false;
        } else if (mode != -1 && !fMouseAttached) {
            fDisplay.addMouseListener(fMouse);
            fDisplay.addMouseMotionListener(fMouse);
            fDisplay.addMouseWheelListener(fMouse);
            fMouseAttached = true;
        }
    }

    public void setSelectionHalos(boolean show) {
        fHalos = show;
    }

    public void homePosition() {
        fRotation = new double[][] {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
        fZoom = 100;
        fDisplay.repaint();
    }

    /** The display state as a script that would set it again. */
    public String getStateInfo() {
        StringBuilder s = new StringBuilder();
        s.append("frame ").append(fDisplayModelIndex < 0 || fModelSet == null ? "all" : String.valueOf(getModelNumber(fDisplayModelIndex))).append(";\n");
        s.append("background ").append(fBackground).append(";\n");
        s.append("spacefill ").append(fSpacefill).append(";\nwireframe ").append(fWireframe).append(";\n");
        for (String t : STRUCTURES)
            s.append(t).append(fStructures.get(t) ? " on" : " off").append(";\n");
        for (Map.Entry<String, String> e : fColorSchemes.entrySet())
            s.append("color ").append(e.getKey()).append(' ').append(e.getValue()).append(";\n");
        s.append("axes ").append(onOff(fAxes)).append(";\nboundbox ").append(onOff(fBoundbox)).append(";\nunitcell ")
            .append(onOff(fUnitcell)).append(";\ndots ").append(onOff(fDots)).append(";\nselectionHalos ")
            .append(onOff(fHalos)).append(";\nselect ").append(fSelect).append(";\nspin ").append(onOff(fSpin))
            .append(";\nlabel ").append(fLabel == null ? "off" : fLabel).append(";\nzoom ").append(Math.round(fZoom)).append(";\n");
        boolean home = Arrays.deepEquals(fRotation, new double[][] {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}});
        s.append("# orientation ").append(home ? "home" : "rotated").append('\n');
        return s.toString();
    }

    private static String onOff(boolean b) {
        return b ? "on" : "off";
    }

    // ---- scripts ----

    public String evalString(String script) {
        return runScript(script, false);
    }

    public String evalStringQuiet(String script) {
        return runScript(script, true);
    }

    public String script(String script) {
        return runScript(script, false);
    }

    public String evalFile(String path) {
        String script;
        try {
            script = new String(Files.readAllBytes(Paths.get(path)));
        } catch (IOException e) {
            String error = "script file not found or unreadable: " + path;
            message("script ERROR: " + error);
            return error;
        }
        return runScript(script, false);
    }

    public boolean isScriptExecuting() {
        return fScriptsRunning.get() > 0;
    }

    /** A halt, quit or exit command stops the running script; true when the text is one of them. */
    public boolean checkHalt(String command) {
        String word = command.trim().toLowerCase();
        if (!(word.startsWith("halt") || word.startsWith("quit") || word.startsWith("exit")))
            return false;
        if (isScriptExecuting())
            fHaltRequested = true;
        return true;
    }

    private String runScript(String script, boolean quiet) {
        long start = System.currentTimeMillis();
        fScriptsRunning.incrementAndGet();
        if (!quiet && fListener != null)
            fListener.notifyScriptStart("script started: " + script, script);
        String error = null;
        try {
            for (String command : splitCommands(script)) {
                if (fHaltRequested) {
                    error = "script halted";
                    break;
                }
                error = execute(command);
                if (error != null)
                    break;
            }
        } catch (RuntimeException e) {
            error = e.toString();
        } finally {
            if (fScriptsRunning.decrementAndGet() == 0)
                fHaltRequested = false;
        }
        if (error != null)
            message("script ERROR: " + error);
        if ((!quiet || error != null) && fListener != null)
            fListener.notifyScriptTermination(error == null ? "script completed" : "script terminated: " + error,
                (int) (System.currentTimeMillis() - start));
        fDisplay.repaint();
        return error;
    }

    private static List<String> splitCommands(String script) {
        List<String> commands = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (char c : (script + "\n").toCharArray()) {
            if (c == '"')
                quoted = !quoted;
            if (!quoted && (c == ';' || c == '\n')) {
                String command = current.toString().trim();
                if (!command.isEmpty() && !command.startsWith("#"))
                    commands.add(command);
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        return commands;
    }

    private void message(String s) {
        if (fListener != null)
            fListener.sendConsoleMessage(s);
    }

    /** Runs one command; returns null, or the error text. */
    private String execute(String command) {
        String[] words = command.split("\\s+");
        String word = words[0].toLowerCase();
        String arg = command.substring(words[0].length()).trim();
        String lower = arg.toLowerCase();
        switch (word) {
            case "frame":
            case "model":
                return frame(lower);
            case "spacefill":
            case "cpk":
                String size = size(lower, "100%");
                if (size == null)
                    return "invalid spacefill size: " + arg;
                fSpacefill = size;
                return null;
            case "wireframe":
                String width = size(lower, "on");
                if (width == null || width.endsWith("%"))
                    return "invalid wireframe width: " + arg;
                fWireframe = width;
                return null;
            case "backbone": case "cartoon": case "cartoons": case "ribbon": case "ribbons": case "rocket":
            case "rockets": case "strand": case "strands": case "trace":
                Boolean on = flag(lower);
                if (on == null)
                    return "expected on or off: " + command;
                fStructures.put(structure(word), on);
                return null;
            case "color":
            case "colour":
                return color(lower);
            case "background":
                if (colorOf(lower) == null)
                    return "unknown color: " + arg;
                fBackground = lower;
                return null;
            case "axes": case "boundbox": case "unitcell": case "dots": case "spin": case "selectionhalos":
                Boolean show = flag(lower);
                if (show == null)
                    return "expected on or off: " + command;
                setShow(word, show);
                return null;
            case "select":
                fSelect = lower.isEmpty() || lower.equals("*") ? "all" : lower;
                return null;
            case "label":
            case "labels":
                String text = arg.replaceAll("^\"|\"$", "");
                fLabel = lower.isEmpty() || lower.equals("off") || lower.equals("false") ? null
                    : lower.equals("on") || lower.equals("true") ? "%a" : text;
                return null;
            case "rotate":
                return rotate(words);
            case "zoom":
                try {
                    fZoom = lower.matches("on|off|true|false|") ? 100 : Math.max(5, Float.parseFloat(lower));
                } catch (NumberFormatException e) {
                    return "invalid zoom: " + arg;
                }
                return null;
            case "reset":
                homePosition();
                return null;
            case "refresh":
                return null;
            case "load":
                openFile(arg.replaceAll("^\"|\"$", ""));
                return null;
            case "zap":
                fModelSet = null;
                fDisplayModelIndex = -1;
                if (fListener != null)
                    fListener.notifyFileLoaded(null, null, null, null, null);
                return null;
            case "echo":
                if (fListener != null)
                    fListener.sendConsoleEcho(arg.replaceAll("^\"|\"$", ""));
                return null;
            case "delay":
                return delay(lower);
            case "console":
                if (fListener != null)
                    fListener.showConsole(!lower.equals("off"));
                return null;
            case "script":
            case "source":
                return evalFile(arg.replaceAll("^\"|\"$", ""));
            case "set":
                String[] pair = arg.split("\\s+", 2);
                fProperties.put(pair[0].toLowerCase(), pair.length > 1 ? pair[1] : "");
                return null;
            case "halt":
            case "quit":
            case "exit":
                fHaltRequested = isScriptExecuting();
                return null;
            default:
                return "unrecognized command: " + words[0];
        }
    }

    private String frame(String arg) {
        ModelSet set = fModelSet;
        if (set == null)
            return "no model loaded";
        int index = -1;
        if (!(arg.equals("all") || arg.equals("0"))) {
            index = -2;
            for (int k = 0; k < set.models.size(); k++)
                if (String.valueOf(set.models.get(k).number).equals(arg))
                    index = k;
            if (index == -2)
                return "invalid model number: " + arg;
        }
        fDisplayModelIndex = index;
        if (fListener != null)
            fListener.notifyFrameChanged(index, 0, index, 0, set.models.size() - 1);
        return null;
    }

    /** "on" gives the default, "off" 0; a number, a number with '%', or null when it is neither. */
    private static String size(String arg, String onValue) {
        if (arg.isEmpty() || arg.equals("on") || arg.equals("true"))
            return onValue;
        if (arg.equals("off") || arg.equals("false"))
            return "off";
        try {
            Float.parseFloat(arg.endsWith("%") ? arg.substring(0, arg.length() - 1) : arg);
            return arg;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Boolean flag(String arg) {
        if (arg.isEmpty() || arg.equals("on") || arg.equals("true"))
            return true;
        if (arg.equals("off") || arg.equals("false") || arg.equals("0"))
            return false;
        try {
            return Float.parseFloat(arg) > 0;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String structure(String word) {
        switch (word) {
            case "cartoons": return "cartoon";
            case "ribbon": return "ribbons";
            case "rocket": return "rockets";
            case "strand": return "strands";
            default: return word;
        }
    }

    private void setShow(String what, boolean on) {
        switch (what) {
            case "axes": fAxes = on; break;
            case "boundbox": fBoundbox = on; break;
            case "unitcell": fUnitcell = on; break;
            case "dots": fDots = on; break;
            case "selectionhalos": fHalos = on; break;
            default: setSpin(on); break;
        }
    }

    private String color(String arg) {
        String[] words = arg.split("\\s+");
        String target = words.length > 1 ? structure(words[0]) : "atoms";
        String scheme = words[words.length - 1];
        if (target.equals("background"))
            return execute("background " + scheme);
        if (!fColorSchemes.containsKey(target))
            return "unknown color target: " + words[0];
        if (!Arrays.asList(SCHEMES).contains(scheme) && colorOf(scheme) == null)
            return "unknown color: " + scheme;
        fColorSchemes.put(target, scheme);
        return null;
    }

    private String rotate(String[] words) {
        if (words.length < 3 || !"xyz".contains(words[1].toLowerCase()) || words[1].length() != 1)
            return "expected rotate x|y|z DEGREES";
        try {
            rotate("xyz".indexOf(words[1].toLowerCase()), Math.toRadians(Double.parseDouble(words[2])));
        } catch (NumberFormatException e) {
            return "invalid angle: " + words[2];
        }
        return null;
    }

    private String delay(String arg) {
        long end;
        try {
            end = System.currentTimeMillis() + (long) (1000 * Float.parseFloat(arg.isEmpty() ? "1" : arg));
        } catch (NumberFormatException e) {
            return "invalid delay: " + arg;
        }
        while (System.currentTimeMillis() < end && !fHaltRequested) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return "interrupted";
            }
        }
        return null;
    }

    private void setSpin(boolean on) {
        fSpin = on;
        SwingUtilities.invokeLater(() -> {
            if (fSpin && fSpinTimer == null) {
                fSpinTimer = new Timer(50, e -> {
                    rotate(1, Math.toRadians(3));
                    fDisplay.repaint();
                });
                fSpinTimer.start();
            } else if (!fSpin && fSpinTimer != null) {
                fSpinTimer.stop();
                fSpinTimer = null;
            }
        });
    }

    /** Turns the view about a screen axis (0 = x, 1 = y, 2 = z). */
    private synchronized void rotate(int axis, double angle) {
        double c = Math.cos(angle), s = Math.sin(angle);
        double[][] r = new double[3][3];
        int i = (axis + 1) % 3, j = (axis + 2) % 3;
        r[axis][axis] = 1;
        r[i][i] = c;
        r[j][j] = c;
        r[i][j] = -s;
        r[j][i] = s;
        double[][] result = new double[3][3];
        for (int a = 0; a < 3; a++)
            for (int b = 0; b < 3; b++)
                for (int k = 0; k < 3; k++)
                    result[a][b] += r[a][k] * fRotation[k][b];
        fRotation = result;
    }

    // ---- colours ----

    private static Color colorOf(String name) {
        if (COLORS.containsKey(name))
            return COLORS.get(name);
        String[] rgb = name.replaceAll("[\\[\\]\\s]", "").split(",");
        if (rgb.length == 3) {
            try {
                return new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    private Color atomColor(Atom a, String scheme) {
        Color named = colorOf(scheme);
        if (named != null)
            return named;
        switch (scheme) {
            case "amino":
                return aminoColor(a.groupName);
            case "structure":
                return a.structure.equals("helix") ? new Color(255, 0, 128)
                    : a.structure.equals("sheet") ? new Color(255, 200, 0) : Color.WHITE;
            case "chain":
                return a.chain.isEmpty() ? CHAIN_COLORS[0] : CHAIN_COLORS[a.chain.charAt(0) % CHAIN_COLORS.length];
            case "charge":
                return a.groupName.matches("ARG|LYS") ? Color.BLUE : a.groupName.matches("ASP|GLU") ? Color.RED : Color.WHITE;
            default:
                switch (a.element.toUpperCase()) {
                    case "H": return Color.WHITE;
                    case "C": return new Color(144, 144, 144);
                    case "N": return new Color(48, 80, 248);
                    case "O": return new Color(255, 13, 13);
                    case "S": return new Color(255, 255, 48);
                    case "P": return new Color(255, 128, 0);
                    default: return new Color(255, 20, 147);
                }
        }
    }

    private static Color aminoColor(String group) {
        switch (group) {
            case "ASP": case "GLU": return new Color(230, 10, 10);
            case "CYS": case "MET": return new Color(230, 230, 0);
            case "LYS": case "ARG": return new Color(20, 90, 255);
            case "SER": case "THR": return new Color(250, 150, 0);
            case "PHE": case "TYR": return new Color(50, 50, 170);
            case "ASN": case "GLN": return new Color(0, 220, 220);
            case "GLY": return new Color(235, 235, 235);
            case "LEU": case "VAL": case "ILE": return new Color(15, 130, 15);
            case "ALA": return new Color(200, 200, 200);
            case "TRP": return new Color(180, 90, 180);
            case "HIS": return new Color(130, 130, 210);
            case "PRO": return new Color(220, 150, 130);
            default: return new Color(190, 160, 110);
        }
    }

    private boolean isSelected(Atom a) {
        switch (fSelect) {
            case "all": return true;
            case "none": return false;
            default:
                return fSelect.equalsIgnoreCase(a.element) || fSelect.equalsIgnoreCase(a.groupName)
                    || fSelect.equalsIgnoreCase(":" + a.chain);
        }
    }

    // ---- drawing ----

    /** Screen x, y and depth of a point, for the current orientation, zoom and size. */
    private double[] project(double x, double y, double z, int width, int height) {
        double[] p = {x - fCenter[0], y - fCenter[1], z - fCenter[2]};
        double[][] r = fRotation;
        double scale = scale(width, height);
        double sx = r[0][0] * p[0] + r[0][1] * p[1] + r[0][2] * p[2];
        double sy = r[1][0] * p[0] + r[1][1] * p[1] + r[1][2] * p[2];
        double sz = r[2][0] * p[0] + r[2][1] * p[1] + r[2][2] * p[2];
        return new double[] {width / 2.0 + sx * scale, height / 2.0 - sy * scale, sz};
    }

    private double scale(int width, int height) {
        return Math.min(width, height) / (2.0 * fRadius) * fZoom / 100;
    }

    /** Radius in angstrom for a size setting ("off", "N%" of van der Waals, or angstrom). */
    private static double radius(String size, Atom a) {
        if (size.equals("off"))
            return 0;
        if (size.equals("on"))
            return -1;
        if (size.endsWith("%"))
            return JmolAdapter.vdwRadius(a.element) * Float.parseFloat(size.substring(0, size.length() - 1)) / 100;
        float value = Float.parseFloat(size);
        return value >= 2 && !size.contains(".") ? value / 250 : value;
    }

    private void render(Graphics graphics, int width, int height) {
        Graphics2D g = (Graphics2D) graphics.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color background = colorOf(fBackground);
        Color contrast = background.getRed() + background.getGreen() + background.getBlue() > 384 ? Color.DARK_GRAY : Color.LIGHT_GRAY;
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        ModelSet set = fModelSet;
        if (set == null || width <= 0 || height <= 0) {
            g.dispose();
            return;
        }
        double scale = scale(width, height);
        List<Atom> atoms = new ArrayList<>();
        List<double[]> points = new ArrayList<>();
        for (Model m : models(fDisplayModelIndex)) {
            List<double[]> modelPoints = new ArrayList<>();
            for (Atom a : m.atoms)
                modelPoints.add(project(a.x, a.y, a.z, width, height));
            if (!fWireframe.equals("off")) {
                double w = radius(fWireframe, m.atoms.get(0));
                g.setStroke(new BasicStroke(w < 0 ? 1 : (float) Math.max(1, 2 * w * scale)));
                for (int[] b : m.bonds) {
                    double[] p = modelPoints.get(b[0]), q = modelPoints.get(b[1]);
                    double mx = (p[0] + q[0]) / 2, my = (p[1] + q[1]) / 2;
                    g.setColor(atomColor(m.atoms.get(b[0]), fColorSchemes.get("atoms")));
                    g.drawLine((int) p[0], (int) p[1], (int) mx, (int) my);
                    g.setColor(atomColor(m.atoms.get(b[1]), fColorSchemes.get("atoms")));
                    g.drawLine((int) mx, (int) my, (int) q[0], (int) q[1]);
                }
            }
            for (int s = 0; s < STRUCTURES.length; s++) {
                if (!fStructures.get(STRUCTURES[s]))
                    continue;
                g.setStroke(new BasicStroke(STRUCTURE_WIDTHS[s], BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                Atom previous = null;
                double[] p0 = null;
                for (int i = 0; i < m.atoms.size(); i++) {
                    Atom a = m.atoms.get(i);
                    if (a.hetero || !(a.name.equals("CA") || a.name.equals("P")))
                        continue;
                    double[] p = modelPoints.get(i);
                    if (previous != null && previous.chain.equals(a.chain) && distance(previous, a) < 7.5) {
                        g.setColor(atomColor(a, fColorSchemes.get(STRUCTURES[s])));
                        g.drawLine((int) p0[0], (int) p0[1], (int) p[0], (int) p[1]);
                    }
                    previous = a;
                    p0 = p;
                }
            }
            atoms.addAll(m.atoms);
            points.addAll(modelPoints);
        }
        g.setStroke(new BasicStroke(1));
        Integer[] order = new Integer[atoms.size()];
        for (int i = 0; i < order.length; i++)
            order[i] = i;
        Arrays.sort(order, (i, j) -> Double.compare(points.get(i)[2], points.get(j)[2]));
        for (int i : order) {
            Atom a = atoms.get(i);
            double[] p = points.get(i);
            double r = radius(fSpacefill, a);
            int pr = (int) Math.max(2, (r < 0 ? JmolAdapter.vdwRadius(a.element) : r) * scale);
            if (r != 0) {
                g.setColor(atomColor(a, fColorSchemes.get("atoms")));
                g.fillOval((int) p[0] - pr, (int) p[1] - pr, 2 * pr, 2 * pr);
            }
            if (fDots) {
                int dr = (int) (JmolAdapter.vdwRadius(a.element) * scale);
                g.setColor(atomColor(a, fColorSchemes.get("atoms")));
                for (int k = 0; k < 16; k++)
                    g.fillRect((int) (p[0] + dr * Math.cos(k * Math.PI / 8)), (int) (p[1] + dr * Math.sin(k * Math.PI / 8)), 2, 2);
            }
            if (fHalos && isSelected(a)) {
                g.setColor(Color.YELLOW);
                g.drawOval((int) p[0] - pr - 3, (int) p[1] - pr - 3, 2 * pr + 6, 2 * pr + 6);
            }
            if (fLabel != null) {
                g.setColor(contrast);
                String text = fLabel.replace("%a", a.name).replace("%e", a.element).replace("%n", a.groupName)
                    .replace("%r", String.valueOf(a.groupNumber)).replace("%c", a.chain);
                g.drawString(text, (int) p[0] + pr + 2, (int) p[1] - pr);
            }
        }
        if (fBoundbox && !atoms.isEmpty()) {
            double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
            double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
            for (Atom a : atoms) {
                double[] c = {a.x, a.y, a.z};
                for (int k = 0; k < 3; k++) {
                    min[k] = Math.min(min[k], c[k]);
                    max[k] = Math.max(max[k], c[k]);
                }
            }
            drawBox(g, contrast, new double[] {min[0], min[1], min[2]}, new double[] {max[0] - min[0], 0, 0},
                new double[] {0, max[1] - min[1], 0}, new double[] {0, 0, max[2] - min[2]}, width, height);
        }
        if (fUnitcell && set.unitCell != null) {
            float[] c = set.unitCell;
            double al = Math.toRadians(c[3]), be = Math.toRadians(c[4]), ga = Math.toRadians(c[5]);
            double cx = c[2] * Math.cos(be);
            double cy = c[2] * (Math.cos(al) - Math.cos(be) * Math.cos(ga)) / Math.sin(ga);
            double cz = Math.sqrt(Math.max(0, c[2] * c[2] - cx * cx - cy * cy));
            drawBox(g, Color.ORANGE, new double[] {0, 0, 0}, new double[] {c[0], 0, 0},
                new double[] {c[1] * Math.cos(ga), c[1] * Math.sin(ga), 0}, new double[] {cx, cy, cz}, width, height);
        }
        if (fAxes) {
            Color[] colors = {Color.RED, Color.GREEN, Color.BLUE};
            double[] o = project(fCenter[0], fCenter[1], fCenter[2], width, height);
            for (int k = 0; k < 3; k++) {
                double[] e = {fCenter[0], fCenter[1], fCenter[2]};
                e[k] += fRadius * 0.6;
                double[] p = project(e[0], e[1], e[2], width, height);
                g.setColor(colors[k]);
                g.drawLine((int) o[0], (int) o[1], (int) p[0], (int) p[1]);
                g.drawString("XYZ".substring(k, k + 1), (int) p[0] + 3, (int) p[1]);
            }
        }
        g.dispose();
    }

    private void drawBox(Graphics2D g, Color color, double[] o, double[] a, double[] b, double[] c, int width, int height) {
        double[][] corners = new double[8][];
        for (int k = 0; k < 8; k++) {
            double[] p = o.clone();
            for (int d = 0; d < 3; d++)
                p[d] += ((k & 1) != 0 ? a[d] : 0) + ((k & 2) != 0 ? b[d] : 0) + ((k & 4) != 0 ? c[d] : 0);
            corners[k] = project(p[0], p[1], p[2], width, height);
        }
        g.setColor(color);
        for (int k = 0; k < 8; k++)
            for (int bit = 1; bit < 8; bit <<= 1)
                if ((k & bit) == 0)
                    g.drawLine((int) corners[k][0], (int) corners[k][1], (int) corners[k | bit][0], (int) corners[k | bit][1]);
    }

    private static double distance(Atom a, Atom b) {
        double dx = a.x - b.x, dy = a.y - b.y, dz = a.z - b.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Mouse on the display: drag rotates, the wheel zooms, a click picks an atom, the right button asks for the popup. */
    private class MouseHandler extends MouseAdapter {
        private int fX, fY;

        public void mousePressed(MouseEvent e) {
            fX = e.getX();
            fY = e.getY();
            if ((e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) && fListener != null)
                fListener.handlePopupMenu(e.getX(), e.getY());
        }

        public void mouseDragged(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e))
                return;
            rotate(1, Math.toRadians(0.6 * (e.getX() - fX)));
            rotate(0, Math.toRadians(0.6 * (e.getY() - fY)));
            fX = e.getX();
            fY = e.getY();
            fDisplay.repaint();
        }

        public void mouseWheelMoved(MouseWheelEvent e) {
            fZoom = (float) Math.min(2000, Math.max(5, fZoom * Math.pow(1.1, -e.getWheelRotation())));
            fDisplay.repaint();
        }

        public void mouseClicked(MouseEvent e) {
            ModelSet set = fModelSet;
            if (!SwingUtilities.isLeftMouseButton(e) || set == null || fListener == null)
                return;
            int index = 0, best = -1;
            double bestDistance = 36;
            Atom picked = null;
            for (Model m : set.models) {
                boolean shown = fDisplayModelIndex < 0 || m == set.models.get(fDisplayModelIndex);
                for (Atom a : m.atoms) {
                    double[] p = project(a.x, a.y, a.z, fWidth, fHeight);
                    double d = (p[0] - e.getX()) * (p[0] - e.getX()) + (p[1] - e.getY()) * (p[1] - e.getY());
                    if (shown && d < bestDistance) {
                        bestDistance = d;
                        best = index;
                        picked = a;
                    }
                    index++;
                }
            }
            if (picked != null)
                fListener.notifyAtomPicked(best, "[" + picked.groupName + "]" + picked.groupNumber + ":" + picked.chain + "."
                    + picked.name + " #" + (best + 1) + " " + picked.x + " " + picked.y + " " + picked.z);
        }
    }
}

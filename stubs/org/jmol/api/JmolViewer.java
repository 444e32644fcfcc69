/*
 * Stand-in for the old Jmol viewer API (org.jmol.api.JmolViewer): Maven Central serves only later
 * Jmol releases, whose API differs. This plain replacement does the part the molecule viewer
 * calls: it reads a file through its adapter (off the event thread), accepts the script commands
 * that the viewer's controls and console send and keeps what they set (getStateInfo reports it),
 * tells its status listener what happens (load, frame, scripts, size, picks, popup) and paints the
 * background and the atoms as dots in a simple rotatable projection.
 */
package org.jmol.api;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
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
import java.util.function.ToIntFunction;

import javax.swing.SwingUtilities;

import org.jmol.api.JmolAdapter.Atom;
import org.jmol.api.JmolAdapter.Model;
import org.jmol.api.JmolAdapter.ModelSet;

public class JmolViewer {

    private static final String[] STRUCTURES = {"backbone", "cartoon", "ribbons", "rockets", "strands", "trace"};
    private static final String[] SHOWN = {"axes", "boundbox", "unitcell", "dots"};
    private static final String[] SCHEMES = {"cpk", "amino", "structure", "chain", "charge"};
    private static final Map<String, Color> COLORS = new HashMap<>();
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

    private final Component fDisplay;
    private final JmolAdapter fAdapter;
    private JmolStatusListener fListener;

    private volatile ModelSet fModelSet;
    private volatile String fOpenFileError;
    private volatile int fDisplayModelIndex = -1;
    private float[] fCenter = {0, 0, 0};
    private float fRadius = 10;

    // what the script commands set
    private String fSpacefill;
    private String fWireframe;
    private final Map<String, Boolean> fSwitches = new LinkedHashMap<>(); // structures, shown items, halos
    private final Map<String, String> fColorSchemes = new LinkedHashMap<>();
    private String fBackground = "black";
    private double[][] fRotation;
    private float fZoom = 100;

    private int fWidth, fHeight;
    private final AtomicInteger fScriptsRunning = new AtomicInteger();
    private volatile boolean fHaltRequested;
    private final MouseHandler fMouse = new MouseHandler();
    private boolean fMouseAttached;

    private JmolViewer(Component display, JmolAdapter adapter) {
        fDisplay = display;
        fAdapter = adapter;
        resetDisplay();
        fSwitches.put("selectionHalos", false);
        setModeMouse(0);
    }

    public static JmolViewer allocateViewer(Component display, JmolAdapter adapter) {
        return new JmolViewer(display, adapter);
    }

    /** Applet context and properties change nothing in this stand-in. */
    public void setAppletContext(String fullName, URL documentBase, URL codeBase, String options) {
    }

    public void setJmolStatusListener(JmolStatusListener listener) {
        fListener = listener;
    }

    /**
     * Ignores both arguments, whereas Jmol's viewer sets the named property.
     */
    public void setStringProperty(String key, String value) {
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
        return image;
    }

    /** The image of getScreenImage holds nothing that needs releasing. */
    public void releaseScreenImage() {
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
            fSwitches.put(s, false);
        for (String s : SHOWN)
            fSwitches.put(s, false);
        fColorSchemes.put("atoms", "cpk");
        for (String s : STRUCTURES)
            fColorSchemes.put(s, "cpk");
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

    /**
     * Holds only the isPDB and someModelsHaveUnitcells keys, whereas Jmol's auxiliary info carries
     * many more entries for a model set.
     */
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

    /** The sum of one count over the models an index stands for. */
    private int count(int index, ToIntFunction<Model> count) {
        int n = 0;
        for (Model m : models(index))
            n += count.applyAsInt(m);
        return n;
    }

    public int getAtomCountInModel(int index) {
        return count(index, m -> m.atoms.size());
    }

    public int getBondCountInModel(int index) {
        return count(index, m -> m.bonds.size());
    }

    public int getGroupCountInModel(int index) {
        return count(index, m -> m.groupCount);
    }

    public int getChainCountInModel(int index) {
        return count(index, m -> m.chainCount);
    }

    public int getPolymerCountInModel(int index) {
        return count(index, m -> m.polymerCount);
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
        fSwitches.put("selectionHalos", show);
    }

    public void homePosition() {
        fRotation = new double[][] {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
        fZoom = 100;
        fDisplay.repaint();
    }

    /** The display state as a script that would set it again. */
    public String getStateInfo() {
        // Covers only the settings this stub keeps, unlike the full state script Jmol produces.
        // The orientation goes out as a '#' line, which splitCommands skips, so running the text
        // again cannot restore a rotation.
        StringBuilder s = new StringBuilder();
        s.append("frame ").append(fDisplayModelIndex < 0 || fModelSet == null ? "all" : String.valueOf(getModelNumber(fDisplayModelIndex))).append(";\n");
        s.append("background ").append(fBackground).append(";\n");
        s.append("spacefill ").append(fSpacefill).append(";\nwireframe ").append(fWireframe).append(";\n");
        for (Map.Entry<String, Boolean> e : fSwitches.entrySet())
            s.append(e.getKey()).append(e.getValue() ? " on" : " off").append(";\n");
        for (Map.Entry<String, String> e : fColorSchemes.entrySet())
            s.append("color ").append(e.getKey()).append(' ').append(e.getValue()).append(";\n");
        s.append("zoom ").append(Math.round(fZoom)).append(";\n");
        boolean home = Arrays.deepEquals(fRotation, new double[][] {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}});
        s.append("# orientation ").append(home ? "home" : "rotated").append('\n');
        return s.toString();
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
                return frame(lower);
            case "spacefill":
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
            case "backbone": case "cartoon": case "ribbons": case "rockets": case "strands": case "trace":
            case "axes": case "boundbox": case "unitcell": case "dots":
                Boolean on = flag(lower);
                if (on == null)
                    return "expected on or off: " + command;
                fSwitches.put(word, on);
                return null;
            case "color":
                return color(lower);
            case "background":
                if (!COLORS.containsKey(lower))
                    return "unknown color: " + arg;
                fBackground = lower;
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
            case "load":
                openFile(arg.replaceAll("^\"|\"$", ""));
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

    private String color(String arg) {
        String[] words = arg.split("\\s+");
        String target = words.length > 1 ? words[0] : "atoms";
        String scheme = words[words.length - 1];
        if (target.equals("background"))
            return execute("background " + scheme);
        if (!fColorSchemes.containsKey(target))
            return "unknown color target: " + words[0];
        if (!Arrays.asList(SCHEMES).contains(scheme) && !COLORS.containsKey(scheme))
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

    // ---- drawing ----

    private static Color elementColor(String element) {
        switch (element.toUpperCase()) {
            case "H": return Color.WHITE;
            case "C": return new Color(144, 144, 144);
            case "N": return new Color(48, 80, 248);
            case "O": return new Color(255, 13, 13);
            case "S": return new Color(255, 255, 48);
            case "P": return new Color(255, 128, 0);
            default: return new Color(255, 20, 147);
        }
    }

    /** Screen x and y of an atom, for the current orientation, zoom and size. */
    private double[] project(Atom a, int width, int height) {
        double[] p = {a.x - fCenter[0], a.y - fCenter[1], a.z - fCenter[2]};
        double[][] r = fRotation;
        double scale = Math.min(width, height) / (2.0 * fRadius) * fZoom / 100;
        double sx = r[0][0] * p[0] + r[0][1] * p[1] + r[0][2] * p[2];
        double sy = r[1][0] * p[0] + r[1][1] * p[1] + r[1][2] * p[2];
        return new double[] {width / 2.0 + sx * scale, height / 2.0 - sy * scale};
    }

    /**
     * Draws only the background and one 6-pixel dot per atom in its element colour, with no bonds,
     * spheres, shading or depth order, whereas Jmol renders full 3D shapes. Spacefill, wireframe,
     * structures, shown items, halos and colour schemes are stored here but never drawn.
     */
    private void render(Graphics g, int width, int height) {
        g.setColor(COLORS.get(fBackground));
        g.fillRect(0, 0, width, height);
        for (Model m : models(fDisplayModelIndex)) {
            for (Atom a : m.atoms) {
                double[] p = project(a, width, height);
                g.setColor(elementColor(a.element));
                g.fillOval((int) p[0] - 3, (int) p[1] - 3, 6, 6);
            }
        }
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
                    double[] p = project(a, fWidth, fHeight);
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

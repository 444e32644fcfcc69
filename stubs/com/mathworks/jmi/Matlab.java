/*
 * Stand-in for the host program's engine (the numeric host that loads this toolbox). It is not the
 * real engine: it holds a workspace of named variables and a table of host functions, each written
 * in Java under com.mathworks.hostfunctions, that the project calls by name. The licence service
 * always refuses.
 */
package com.mathworks.jmi;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Matlab {

    /** A host function: takes its arguments and the number of outputs asked for. */
    public interface Function {
        Object call(Object[] args, int nlhs) throws Exception;
    }

    private static final Map<String, Function> sFunctions = new ConcurrentHashMap<>();
    private static final Map<String, Object> sWorkspace = new TreeMap<>();

    /** The single engine thread: host calls run there one at a time, never on the event thread. */
    private static final ExecutorService sEngine = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Engine");
        t.setDaemon(true);
        return t;
    });

    /** The tables of host functions of each tool; each registers its functions when loaded. */
    private static final String[] FUNCTION_TABLES = {
        "com.mathworks.hostfunctions.genome.GenomeFunctions",
        "com.mathworks.hostfunctions.sequence.viewer.SequenceViewerFunctions",
        "com.mathworks.hostfunctions.sequence.msaviewer.AlignmentFunctions",
    };

    static {
        for (String table : FUNCTION_TABLES) {
            try {
                Class.forName(table);
            } catch (ClassNotFoundException missing) {
                throw new IllegalStateException(missing);
            }
        }
    }

    /** Registers FUNCTION under NAME and returns the function it replaces, or null. */
    public static Function register(String name, Function function) {
        return sFunctions.put(name, function);
    }

    /** Calls the host function NAME on the calling thread. */
    public static Object feval(String name, Object[] args, int nlhs) throws Exception {
        Function function = sFunctions.get(name);
        if (function == null) {
            throw new Exception("Undefined function '" + name + "'.");
        }
        return function.call(args == null ? new Object[0] : args, nlhs);
    }

    /** Runs a task on the engine thread. */
    public static void runOnEngineThread(Runnable task) {
        sEngine.execute(task);
    }

    public static int getExecutionStatus(int status) {
        return status;
    }

    /** The licence service: it answers no for every feature asked for. */
    public static Object mtSendLicenseCheck(String[] features) {
        return new boolean[features.length];
    }

    // ---- workspace ----

    public static synchronized void setVariable(String name, Object value) {
        sWorkspace.put(name, value);
    }

    public static synchronized Object getVariable(String name) {
        return sWorkspace.get(name);
    }

    public static synchronized boolean isVariable(String name) {
        return sWorkspace.containsKey(name);
    }

    public static synchronized void clearVariable(String name) {
        sWorkspace.remove(name);
    }

    public static synchronized String[] getVariableNames() {
        return sWorkspace.keySet().toArray(new String[0]);
    }
}

package com.mathworks.toolbox.bioinfo.genome;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserAction;
import com.mathworks.toolbox.bioinfo.genome.browser.GenomeBrowserAPI;
import com.mathworks.toolbox.bioinfo.genome.util.BusyManager;
import com.mathworks.util.Log;

import java.util.MissingResourceException;
import java.util.Observer;
import java.util.ResourceBundle;

// Simple utility class
public final class GenomeUtils {
    // Private constructor so that only static methods are used.
    private GenomeUtils() {
    }

    // Resource for bundle which holds localized message strings
    private static ResourceBundle sResources;

    static {
        // Fetch resources from NGS resource bundle
        sResources = ResourceBundle.getBundle("com.mathworks.toolbox.bioinfo.genome.browser.resources.RES_bioinfoNGSBrowser");
    }

    /**
     * Fixed name shared by everything that asks for the genome group.
     */
    private static final String GENOME_GROUP_NAME = "NGSBrowser";
    // Return the genome group name
    public static String getGenomeGroupName() {
        return GENOME_GROUP_NAME;
    }
    
    private static boolean sLogging = false;
    
    public static void setLogging(boolean logging) {
        sLogging = logging;
    }
    
    public static boolean isLogging() {
        return sLogging;
    }
    
    /**
     * The class name is logged in place of a method name.
     */
    public static void log(Class clazz, int level, String message) {
        log(clazz.getName(),level,message);
    }
    
    /**
     * Prints only while logging is on, in the form "name : level : message". For example,
     * log("Foo", 2, "x") prints "Foo : 2 : x".
     */
    public static void log(String methodName, int level, String message) {
        if (sLogging) {
            Log.printLn(methodName + " : " + level + " : " + message);
        }
    }
    
    
    // Return string for given key
    public static String getResourceString(String key) {
        // A missing key prints its stack trace and is rethrown. Callers such as the desktop
        // constructor then fail instead of using null.
        String string = null;
        try {
            string = sResources.getString(key);
        } catch (MissingResourceException mre) {
            mre.printStackTrace();
            throw mre;
        }
        return string;
    }

    // Return the resource bundle
    public static ResourceBundle getResourceBundle() {
        return sResources;
    }
    
    /**
     * A null action is ignored. A non-null action must be a BrowserAction.ObservableAction, or the
     * cast throws ClassCastException.
     */
    public static void setObserver(MJAbstractAction action, Observer observer) {
        if (action!=null) {
            ((BrowserAction.ObservableAction)action).setObserver(observer);
        }
    }
    
    /**
     * Runtime exceptions pass through unchanged. Checked exceptions and errors are wrapped in
     * RuntimeException, so callers need no throws clause.
     */
    public static void invokeAndWait(Runnable runnable) {
        try {
            AWTUtilities.invokeAndWait(runnable);
        } catch (RuntimeException runtime) {
            throw runtime;
        } catch (Throwable exception){    
            throw new RuntimeException(exception);
        }
    }
    public static Object invokeAndWait(AWTUtilities.InvocationRunnable runnable) {
        try {
            return AWTUtilities.invokeAndWait(runnable);
        } catch (RuntimeException runtime) {
            throw runtime;
        } catch (Throwable exception){     
            throw new RuntimeException(exception);
        }
    }
    
    // Simple async feval that runs the function on the MATLAB thread
    // without waiting for its completion.
    public static void doFeval(final String fcn, final Object[] args) {
        MatlabWorker myWorker = new MatlabWorker() {
            //The evaluation gets run here on the Matlab Thread, that is
            //why we pass the buck to the AWT thread for handling any UI
            public Object runOnMatlabThread() throws Exception {
                feval(fcn, args, 0);
                return null;
            }
            public void runOnAWTEventDispatchThread(final Object obj) {
            }
        };
        myWorker.start();
    }
    
    public static void doFeval(final String fcn, final Object[] args, CompletionObserver obs) {
        // Asks for exactly one output.
        doFeval(fcn,args,1,obs);
    }
    
    // Allow getting the lhs; the result is handed to the observer on the
    // AWT thread so the handling of the result will not deadlock the UI.
    public static void doFeval(final String fcn, final Object[] args, final int nlhs, final CompletionObserver obs) {
        MatlabWorker myWorker = new MatlabWorker() {
            //The evaluation gets run here on the Matlab Thread, that is
            //why we pass the buck to the AWT thread for handling any UI
            public Object runOnMatlabThread() throws Exception {
                return feval(fcn, args, nlhs);
            }
            public void runOnAWTEventDispatchThread(final Object obj) {
                obs.completed(0,obj);
            }
        };
        myWorker.start();
    }
   
   public static void doLongRunningFeval(final String fcn, final Object[] args) {
        MatlabWorker myWorker = new MatlabWorker() {
            //The evaluation gets run here on the Matlab Thread, that is
            //why we pass the buck to the AWT thread for handling any UI
            public Object runOnMatlabThread() throws Exception {
                try {
                    feval(fcn, args, 0);
                    return Boolean.TRUE;
                }
                catch(Exception e){
                    return e;
                }
            }
            public void runOnAWTEventDispatchThread(final Object obj) {
                BusyManager.showBrowserBusy(false);
                if(obj instanceof Exception) {
                    createMessageDialog(((Exception)obj).getMessage(), getResourceString("LOAD.Error"));
                }
            }
        };
        // The busy indicator is turned on before the worker starts, so it is already showing when
        // the AWT step runs.
        BusyManager.showBrowserBusy(true);
        myWorker.start();
    }
   
    public static void doLongRunningFeval(final String fcn, final Object[] args, CompletionObserver obs) {
        doLongRunningFeval(fcn,args,1,obs);
    }
   // Allow getting the lhs; the result is handed to the observer on the
   // AWT thread so the handling of the result will not deadlock the UI.
    public static void doLongRunningFeval(final String fcn, final Object[] args, final int nlhs, final CompletionObserver obs) {
       MatlabWorker myWorker = new MatlabWorker() {
           //The evaluation gets run here on the Matlab Thread, that is
           //why we pass the buck to the AWT thread for handling any UI
           public Object runOnMatlabThread() throws Exception {
               return feval(fcn, args, nlhs);
           }
           public void runOnAWTEventDispatchThread(final Object obj) {
               // The busy indicator is turned off before the observer runs, so the observer sees
               // the browser as idle.
               BusyManager.showBrowserBusy(false);
               obs.completed(0,obj);
           }
       };
       BusyManager.showBrowserBusy(true);
       myWorker.start();
    }
   
    /**
     * Each cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2. NaN gives 0, and values
     * beyond the int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
     */
    public static int []converToIntArray(double [] doubleArray) {
        int []intArray = new int[doubleArray.length];
          for (int i=0 ; i < doubleArray.length ; i++)
             intArray[i] = (int) doubleArray[i];
          return intArray;
        }
    
    public static void createMessageDialog(final String message, final String dialogTitle) {
        // Blocks the caller until the dialog is dismissed.
        GenomeUtils.invokeAndWait(new Runnable() {
            public void run() {
                MJOptionPane.showMessageDialog(GenomeBrowserAPI.getInstance().getContainingFrame(), message, dialogTitle, MJOptionPane.DEFAULT_OPTION);
            }
        });
    }
    
    /**
     * Copies length elements from startPos, so ({5,6,7,8}, 1, 2) gives {6,7}. A negative length
     * throws NegativeArraySizeException. A range past the end throws IndexOutOfBoundsException.
     */
    public static int [] getIntSubArray(int [] incomingArray, int startPos, int length) {
        int [] newArray = new int[length];
        System.arraycopy(incomingArray,startPos,newArray,0,length);
        return newArray;
    }
    
    public static int [] getIntSubArray(int [] incomingArray, int startPos) {
        // Copies the tail from startPos. A startPos equal to the array length gives an empty
        // array.
        return getIntSubArray(incomingArray,startPos,incomingArray.length-startPos);
    }
    
    public static char [] getCharSubArray(char [] incomingArray, int startPos, int length) {
        char [] newArray = new char[length];
        System.arraycopy(incomingArray,startPos,newArray,0,length);
        return newArray;
    }
    
    public static char [] getCharSubArray(char [] incomingArray, int startPos) {
        // Copies the tail from startPos. ({'a','b','c'}, 1) gives {'b','c'}.
        return getCharSubArray(incomingArray,startPos,incomingArray.length-startPos);
    }
}

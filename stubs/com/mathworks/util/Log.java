/* Stand-in for the host's log: writes to standard error. */
package com.mathworks.util;

public class Log {
    public static void printLn(String message) {
        System.err.println(message);
    }

    public static void logException(Throwable exception) {
        exception.printStackTrace();
    }
}

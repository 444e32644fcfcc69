/* Stand-in for the host's platform facts. */
package com.mathworks.util;

public class PlatformInfo {
    public static boolean isMacintosh() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }
}

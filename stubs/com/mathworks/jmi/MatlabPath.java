/* Stand-in for the host's path service: the current folder is the process's working folder. */
package com.mathworks.jmi;

import java.io.File;

public class MatlabPath {
    public static File getCurrentDirectory() {
        return new File(System.getProperty("user.dir"));
    }
}

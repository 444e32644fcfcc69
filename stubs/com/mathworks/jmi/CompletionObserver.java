/* Stand-in for the host's completion callback of an engine call. */
package com.mathworks.jmi;

public interface CompletionObserver {
    void completed(int status, Object result);
}

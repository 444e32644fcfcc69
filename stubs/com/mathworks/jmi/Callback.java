/* Stand-in for the host's callback object: posting hands the data to the listeners that the host side added. */
package com.mathworks.jmi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class Callback {

    private final List<Consumer<Object[]>> fListeners = new CopyOnWriteArrayList<>();

    public void addListener(Consumer<Object[]> listener) {
        fListeners.add(listener);
    }

    public void postCallback(Object[] data) {
        for (Consumer<Object[]> listener : fListeners) {
            listener.accept(data);
        }
    }
}

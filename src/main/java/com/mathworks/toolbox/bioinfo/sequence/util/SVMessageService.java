package com.mathworks.toolbox.bioinfo.sequence.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A small publish/subscribe service. A job publishes on a channel (e.g. "SequenceViewManager",
 * "MSAIO") a topic such as "MATLABbusy" or "MATLABdone"; every subscriber of that channel, and
 * every subscriber of all channels, is told at once on the publishing thread. Channel names are
 * matched without regard to case.
 */
public class SVMessageService {

    /**
     * Receives the messages of the channels it subscribed to.
     */
    public interface Subscriber {
        void message(String channel, String topic, String detail, Object source, int code);
    }

    private static final SVMessageService sService = new SVMessageService();

    private final List<String> fChannels = new ArrayList<String>();
    private final List<Subscriber> fSubscribers = new ArrayList<Subscriber>();

    private SVMessageService() {
    }

    public static SVMessageService getService() {
        return sService;
    }

    /**
     * Subscribes to one channel, or to every channel when channel is null.
     */
    public synchronized void subscribe(String channel, Subscriber subscriber) {
        fChannels.add(channel);
        fSubscribers.add(subscriber);
    }

    public void publish(String channel, String topic, String detail, Object source, int code) {
        List<Subscriber> receivers = new ArrayList<Subscriber>();
        synchronized (this) {
            for (int i = 0; i < fSubscribers.size(); i++) {
                String wanted = fChannels.get(i);
                if (wanted == null || wanted.equalsIgnoreCase(channel)) {
                    receivers.add(fSubscribers.get(i));
                }
            }
        }
        for (Subscriber receiver : receivers) {
            receiver.message(channel, topic, detail, source, code);
        }
    }
}

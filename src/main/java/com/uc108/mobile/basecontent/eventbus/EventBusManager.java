/*
 * Static registry that maps a tag to its subscribers; post calls each of them at once on the
 * posting thread. Each list is copy-on-write and post iterates a copy, so subscribers may register
 * or unregister during delivery. A subscriber registered twice for a tag is called twice.
 */
package com.uc108.mobile.basecontent.eventbus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tagged events handed to the subscribers of that tag, on the caller's thread.
 */
public class EventBusManager {
    private static final Map<String, List<Subscriber>> subscribers = new ConcurrentHashMap<>();

    public interface Subscriber {
        void onEvent(String tag, Object extra);
    }

    public static void register(String tag, Subscriber subscriber) {
        List<Subscriber> list = subscribers.get(tag);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            subscribers.put(tag, list);
        }
        list.add(subscriber);
    }

    public static void unregister(String tag, Subscriber subscriber) {
        List<Subscriber> list = subscribers.get(tag);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    /**
     * A tag with no subscribers is a no-op, and extra is passed on unchecked; an exception thrown
     * by one subscriber stops delivery to the rest.
     */
    public static void post(String tag, Object extra) {
        List<Subscriber> list = subscribers.get(tag);
        if (list == null) {
            return;
        }
        for (Subscriber subscriber : new ArrayList<>(list)) {
            subscriber.onEvent(tag, extra);
        }
    }
}

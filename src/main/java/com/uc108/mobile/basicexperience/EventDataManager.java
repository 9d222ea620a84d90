package com.uc108.mobile.basicexperience;

import com.uc108.preciselogsdk.PreciseDataBean;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Recorded events, kept per event type and package, oldest first. A null package is the app's own
 * (""), as when BasicEventUtil is given no CommonData.
 */
public class EventDataManager {
    private static EventDataManager instance = new EventDataManager();
    // per type: package -> events, the package stored to last at the end
    private final Map<EventType, LinkedHashMap<String, LinkedList<PreciseDataBean>>> events = new HashMap<>();

    private EventDataManager() {
    }

    public static EventDataManager getInstance() {
        return instance;
    }

    public synchronized LinkedList<PreciseDataBean> getEventList(EventType type, String pkg) {
        LinkedHashMap<String, LinkedList<PreciseDataBean>> byPkg = events.get(type);
        return byPkg == null ? null : byPkg.get(key(pkg));
    }

    public synchronized void removeEventList(EventType type, String pkg) {
        LinkedHashMap<String, LinkedList<PreciseDataBean>> byPkg = events.get(type);
        if (byPkg != null) {
            byPkg.remove(key(pkg));
        }
    }

    /**
     * The last event of this type stored for the package, or null.
     */
    public synchronized PreciseDataBean getPrevEventData(EventType type, String pkg) {
        LinkedList<PreciseDataBean> list = getEventList(type, pkg);
        return list == null || list.isEmpty() ? null : list.getLast();
    }

    /**
     * The last event of this type stored for any package, or null.
     */
    public synchronized PreciseDataBean getPrevEventData(EventType type) {
        LinkedHashMap<String, LinkedList<PreciseDataBean>> byPkg = events.get(type);
        if (byPkg == null) {
            return null;
        }
        PreciseDataBean last = null;
        for (LinkedList<PreciseDataBean> list : byPkg.values()) {
            if (!list.isEmpty()) {
                last = list.getLast();
            }
        }
        return last;
    }

    public synchronized void setCurrentEventData(EventType type, PreciseDataBean bean, String pkg) {
        LinkedHashMap<String, LinkedList<PreciseDataBean>> byPkg = events.get(type);
        if (byPkg == null) {
            byPkg = new LinkedHashMap<>();
            events.put(type, byPkg);
        }
        LinkedList<PreciseDataBean> list = byPkg.remove(key(pkg));
        if (list == null) {
            list = new LinkedList<>();
        }
        list.add(bean);
        byPkg.put(key(pkg), list);
    }

    private static String key(String pkg) {
        return pkg == null ? "" : pkg;
    }
}

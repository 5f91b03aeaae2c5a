package com.zaltator.protocol.jkvo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps observers per key and per notification name. didSetKVO reports a new value to the
 * observers of its key; postNotificationWithName reports to the observers registered for that
 * name. Observers are called on the caller's thread, outside the lock and over a copy of the list,
 * so an observer may add or remove observers from inside its callback.
 */
public class JKVObservable {

    /**
     * The kind passed to JKVObserver.observeValue after a value has been set.
     */
    public static final String KVO_DID_CHANGE = "com.davergame.util.jkvo.kvo.did.change";

    private final transient Map<String, List<JKVObserver>> mKeyObservers = new HashMap<>();
    private final transient Map<String, List<JKVObserver>> mNotificationObservers = new HashMap<>();

    public void addObserverForKey(JKVObserver observer, String key) {
        add(mKeyObservers, observer, key);
    }

    public void removeObserver(JKVObserver observer, String key) {
        remove(mKeyObservers, observer, key);
    }

    /**
     * Removes the observer from every key and every notification name.
     */
    public void removeObserver(JKVObserver observer) {
        if (observer == null) return;
        synchronized (this) {
            for (List<JKVObserver> list : mKeyObservers.values()) {
                list.remove(observer);
            }
            for (List<JKVObserver> list : mNotificationObservers.values()) {
                list.remove(observer);
            }
        }
    }

    /**
     * Tells the observers of key that it now holds value.
     */
    public void didSetKVO(String key, Object value) {
        for (JKVObserver observer : snapshot(mKeyObservers, key)) {
            observer.observeValue(value, key, KVO_DID_CHANGE);
        }
    }

    public void registerNotificationWithName(JKVObserver observer, String name) {
        add(mNotificationObservers, observer, name);
    }

    public void unregisterNotificationWithName(JKVObserver observer, String name) {
        remove(mNotificationObservers, observer, name);
    }

    public void postNotificationWithName(String name, Object obj) {
        for (JKVObserver observer : snapshot(mNotificationObservers, name)) {
            observer.receivedNotification(name, obj);
        }
    }

    private synchronized void add(Map<String, List<JKVObserver>> map, JKVObserver observer, String key) {
        if (observer == null || key == null) return;
        List<JKVObserver> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    private synchronized void remove(Map<String, List<JKVObserver>> map, JKVObserver observer, String key) {
        if (observer == null || key == null) return;
        List<JKVObserver> list = map.get(key);
        if (list != null) {
            list.remove(observer);
        }
    }

    private synchronized List<JKVObserver> snapshot(Map<String, List<JKVObserver>> map, String key) {
        List<JKVObserver> list = key == null ? null : map.get(key);
        return list == null ? new ArrayList<JKVObserver>() : new ArrayList<>(list);
    }
}

package com.zaltator.protocol.jkvo;

/**
 * Receives key-value changes and named notifications from a JKVObservable. Both methods are called
 * on the thread that made the change or posted the notification, so UI observers post to their own
 * Handler.
 */
public interface JKVObserver {

    /**
     * @param value   the new value of the key
     * @param keyPath the observed key
     * @param kind    the change kind, JKVObservable.KVO_DID_CHANGE
     */
    void observeValue(Object value, String keyPath, String kind);

    void receivedNotification(String name, Object obj);
}

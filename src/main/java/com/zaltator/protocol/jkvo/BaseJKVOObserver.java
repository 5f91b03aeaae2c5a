package com.zaltator.protocol.jkvo;

/**
 * JKVObserver with empty methods, so an observer overrides only the one it needs.
 */
public class BaseJKVOObserver implements JKVObserver {

    @Override
    public void observeValue(Object value, String keyPath, String kind) {
    }

    @Override
    public void receivedNotification(String name, Object obj) {
    }
}

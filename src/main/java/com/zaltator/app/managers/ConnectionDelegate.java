/*
 * Turns the binder's connection-state notifications into three listener callbacks for one screen.
 * onStart registers this object as an observer with the BHUartBinder singleton, reads the current
 * state and reports it at once; later changes arrive through observeValue. Both paths go through
 * notifyState, which maps the connected and connecting constants to their callbacks and every
 * other value to onDisconnected. Each onStart needs a matching onStop so the registration is
 * removed.
 */
package com.zaltator.app.managers;

import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.UartBinderHelper;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;

/**
 * Reports the band's connection state to a screen: once on onStart, then on every change, until
 * onStop. The listener may be called on any thread.
 */
public class ConnectionDelegate extends BaseManager implements JKVObserver {

    private final OnConnectionChangedListener mListener;

    public ConnectionDelegate(OnConnectionChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onStart() {
        // Registering before reading the state means a change between the two calls still reaches
        // observeValue instead of being missed.
        BHUartBinder.getInstance().observeConnectionState(this);
        int state = BHUartBinder.getInstance().getUartConnectionState();
        // The watch family's link is kept by its SDK, not by the binder's own state.
        if (!S_Tools.is_S_OR_Z && S_DataManager.getInstance().connectOk()) {
            // For example, a binder state of disconnected with connectOk() true and is_S_OR_Z
            // false is reported as onConnected.
            state = UartBinderHelper.UART_PROFILE_CONNECTED;
        }
        notifyState(state);
    }

    @Override
    public void onStop() {
        // Removes the registration made in onStart; skipping it leaves this delegate registered
        // after the screen stops.
        BHUartBinder.getInstance().cancelObserveConnectionState(this);
    }

    /**
     * Reads the binder directly, so unlike onStart it does not apply the S_DataManager override.
     */
    public boolean isConnected() {
        return BHUartBinder.getInstance().isConnected();
    }

    @Override
    public void observeValue(Object value, String keyPath, String kind) {
        // Only change notifications for the connection-state key that carry an Integer are
        // forwarded; other kinds, keys or value types are ignored.
        if ("com.davergame.util.jkvo.kvo.did.change".equals(kind)
                && UartBinderHelper.VARNAME_CONNECTIONSTATE.equals(keyPath)
                && value instanceof Integer) {
            notifyState((Integer) value);
        }
    }

    @Override
    public void receivedNotification(String name, Object value) {
    }

    /**
     * With a null listener every report does nothing; unknown state codes count as disconnected.
     */
    private void notifyState(int state) {
        if (mListener == null) return;
        switch (state) {
            case UartBinderHelper.UART_PROFILE_CONNECTED:
                mListener.onConnected();
                break;
            case UartBinderHelper.UART_PROFILE_CONNECTING:
                mListener.onConnecting();
                break;
            default:
                mListener.onDisconnected();
                break;
        }
    }

    public interface OnConnectionChangedListener {
        void onConnected();

        void onDisconnected();

        void onConnecting();
    }
}

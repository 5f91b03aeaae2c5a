package com.zaltator.protocol.core.interfaces;

import com.zaltator.protocol.core.BHMessage;

/**
 * Receives data the band pushes on its own (not a reply to the command in flight), reassembled
 * from its packets. Called on the Bluetooth callback thread.
 */
public interface IBHNotifyIndication {
    void onNotifyDataReceived(BHMessage message);
}

package com.zaltator.protocol.core.interfaces;

import com.zaltator.protocol.core.BHMessage;

/**
 * Result of one queued band command. Called on the command queue's threads, not the main thread.
 */
public interface ICommandCallback {
    void onCommandCallBack(BHMessage message);
}

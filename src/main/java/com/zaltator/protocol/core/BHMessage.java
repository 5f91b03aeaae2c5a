package com.zaltator.protocol.core;

/**
 * A command result or a band push handed to the callbacks. For a command result, what is the
 * holder's operation id, arg3 the result code (BHCommands.CMD_RESULT_*) and obj the reply payload
 * (byte[], or null when nothing was read). For a push, cmd / ext_cmd name it and obj is its
 * reassembled payload.
 */
public class BHMessage {
    public int what;
    public byte cmd;
    public byte ext_cmd;
    public int arg3;
    public Object obj;
}

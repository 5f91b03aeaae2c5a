/*
 * Carries one outgoing command through its request and reply: the opcode pair, the packets to
 * send, a result callback and a byte buffer that gathers the reply payload. A sender arms a
 * timeout thread with onCommandSended. Payload is appended through putToBuffer or through the
 * buffer that getByteBuffer returns. onCommandFinish is reached directly or through
 * onCommandTimeOut or cancel; it stops that thread and hands the gathered bytes and a result code
 * to the callback.
 */
package com.zaltator.protocol.core;

import com.zaltator.protocol.core.interfaces.ICommandCallback;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class BHCommandHolder {
    public byte cmd;
    public byte ext_cmd;
    public int operationId;
    public List<byte[]> packets;
    /**
     * Defaults to COMMANDRESPONSE_NORMAL, where a reply is awaited under a timeout.
     * COMMANDRESPONSE_NONE makes BHCommandManager complete the command as a success after one
     * second, without waiting for a reply.
     */
    public int responseType = COMMANDRESPONSE_NORMAL;
    public static final int COMMANDRESPONSE_NONE = 0x1101;
    public static final int COMMANDRESPONSE_NORMAL = 0x1102;

    private ByteBuffer byteBuffer = null;
    private ICommandCallback callback;
    private Thread timeOutThread = null;

    private static final int BUFFER_ALLOCATE_NORMAL = 512;
    private static final int BUFFER_ALLOCATE_BIGGER = 2048;

    /**
     * Wraps the single packet in a new one-element list.
     */
    public static BHCommandHolder create(byte cmd, byte ext_cmd, int operationId,
                                  byte[] notByteBuffer,
                                  ICommandCallback callback){
        BHCommandHolder holder = new BHCommandHolder();
        holder.cmd = cmd;
        holder.ext_cmd = ext_cmd;
        holder.operationId = operationId;
        holder.packets = new ArrayList<>();
        holder.packets.add(notByteBuffer);
        holder.callback = callback;
        return holder;
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it are seen by this
     * holder.
     */
    public static BHCommandHolder create(byte cmd, byte ext_cmd, int operationId,
                                  List<byte[]> packets,
                                  ICommandCallback callback){
        BHCommandHolder holder = new BHCommandHolder();
        holder.cmd = cmd;
        holder.ext_cmd = ext_cmd;
        holder.operationId = operationId;
        holder.packets = packets;
        holder.callback = callback;
        return holder;
    }


    /**
     * Allocates only once: 2048 bytes for CMD_ID_SPORTDETAIL_READ and 512 for every other command.
     * A full ByteBuffer throws BufferOverflowException on put, so callers check remaining first.
     */
    public void initializeByteBuffer() {
        if (byteBuffer == null) {
            if (cmd == BHCommands.CMD_ID_SPORTDETAIL_READ){
                byteBuffer =  ByteBuffer.allocate(BUFFER_ALLOCATE_BIGGER);
            } else {
                byteBuffer = ByteBuffer.allocate(BUFFER_ALLOCATE_NORMAL);
            }
        }
    }

    public boolean isMatchForCMD(byte cmd, byte ext_cmd){
        return this.cmd == cmd && this.ext_cmd == ext_cmd;
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    public void putToBuffer(byte[] src, int pos, int length) {
        if (byteBuffer == null) {
            initializeByteBuffer();
        }
        byteBuffer.put(src, pos, length);
    }

    /**
     * Runs the timeout task on its own thread. onCommandFinish interrupts that thread, and the
     * timeout task built in BHCommandManager treats the interrupt as a signal to stop.
     */
    public void onCommandSended(Runnable timeOutRunnable) {
        timeOutThread = new Thread(timeOutRunnable);
        timeOutThread.start();
    }

    private void onCommandResponded(){
        if (timeOutThread != null){
            timeOutThread.interrupt();
            timeOutThread = null;
        }
    }

    /**
     * Flipping sets the limit to the number of bytes written, and exactly those bytes are copied
     * into obj; a 10-byte reply in a 512-byte buffer yields a 10-element array. The buffer is then
     * dropped, so a second finish carries no obj. When callback is null, the buffer is left in
     * place.
     */
    public void onCommandFinish(int result) {
        onCommandResponded();
        if (callback != null) {
            BHMessage msgInfo = new BHMessage();
            msgInfo.what = operationId;
            msgInfo.cmd = cmd;
            msgInfo.ext_cmd = ext_cmd;
            msgInfo.arg3 = result;


            if (byteBuffer != null) {
                ((Buffer) byteBuffer).flip();
                byte[] data = new byte[byteBuffer.limit()];
                byteBuffer.get(data);
                msgInfo.obj = data;
                ((Buffer) byteBuffer).clear();
                byteBuffer = null;
            }
            callback.onCommandCallBack(msgInfo);
        }
    }

    /**
     * Timeout and cancel both report CMD_RESULT_ERROR, the same code a device error reply uses.
     */
    public void onCommandTimeOut() {
        onCommandFinish(BHCommands.CMD_RESULT_ERROR);
    }

    public void cancel() {
        onCommandFinish(BHCommands.CMD_RESULT_ERROR);
    }

    public byte getCmd() {
        return cmd;
    }

    public byte getExt_cmd() {
        return ext_cmd;
    }
}

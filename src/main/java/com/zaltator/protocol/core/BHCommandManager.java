/*
 * Sends commands to the band one at a time and routes incoming packets either to the command in
 * flight or to a push listener. addCommand enqueues a BHCommandHolder and starts a worker thread
 * if none is alive. Whenever isBusy is false, the worker calls nextCommand, which polls the queue,
 * makes the holder current, sends it through the BleProfileService, and arms either a one-second
 * auto-complete or a 20-second timeout. onDataReceived matches each packet against the current
 * holder's cmd and ext_cmd. onCMDReceiving gathers matching packets. A last packet, a timeout or
 * clear finishes the holder and resets isBusy, so the worker moves on. Command state is guarded by
 * mLock, and the queue by its own monitor.
 */
package com.zaltator.protocol.core;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.IBHNotifyIndication;
import com.zaltator.protocol.util.CommandName;
import com.zaltator.protocol.util.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class BHCommandManager {
    private BleProfileService mUartBinder;
    /**
     * The worker loop reads this without a lock, hence volatile. It is true from the poll in
     * nextCommand until onCMDCompleted, onCMDTimeOut or clear resets it.
     */
    private volatile boolean isBusy = false;
    private Thread mThread;
    private final Object mLock = new Object();

    /**
     * Reassembles multi-packet pushed data. It is non-null only between a first packet and either
     * the last packet or a rejected one.
     */
    private ByteBuffer mNotifyIndicationBuffer = null;
    /**
     * Held weakly; once the listener is collected, pushed data is logged and discarded.
     */
    private WeakReference<IBHNotifyIndication> mNotifyIndication = null;

    private final ArrayList<BHCommandHolder> mCommandQueue;
    /**
     * The command awaiting its reply. It is set and cleared only under mLock and is null while
     * idle.
     */
    private BHCommandHolder mExecutingCommandHolder;

    /**
     * Milliseconds a reply may take before the command finishes with CMD_RESULT_ERROR.
     */
    private static final int BH_COMMAND_TIMEOUT = 20000;

    public static final int REQUESTRESULT_SUCCESS = 0;
    public static final int REQUESTRESULT_FAIL_NOTCONNECTED = 1;
    public static final int REQUESTRESULT_FAIL_SYNCING = 2;
    public static final int REQUESTRESULT_FAIL = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestResult {
    }

    /**
     * Queue placement for addCommand: append, insert at the head, replace all pending commands, or
     * append only while the service is not syncing.
     */
    static final int COMMAND_FLAG_NORMAL = 0;
    static final int COMMAND_FLAG_FIRST = 1;
    static final int COMMAND_FLAG_CLEAR = 2;
    static final int COMMAND_FLAG_SYNCCHECK = 3;

    @Retention(RetentionPolicy.SOURCE)
    @interface BHCommandEnqueueFlag {
    }

    BHCommandManager(BleProfileService uartBinder) {
        this.mUartBinder = uartBinder;
        mCommandQueue = new ArrayList<>();
    }

    /**
     * After close, mUartBinder is null, and addCommand calls it first, so the manager cannot be
     * reused.
     */
    public void close() {
        clear();
        mUartBinder = null;
    }

    public void clear() {

        // Takes mLock before the queue monitor, the same order nextCommand uses through poll.
        // Taking them in the opposite order elsewhere could deadlock.
        synchronized (mLock) {
            synchronized (mCommandQueue) {
                mCommandQueue.clear();
                isBusy = false;
                if(mExecutingCommandHolder != null){
                    //clear等同于被取消
                    mExecutingCommandHolder.onCommandTimeOut();
                    mExecutingCommandHolder = null;
                }
            }
        }
    }

    boolean isBusy(){
        return this.isBusy;
    }


    void setNotifyIndication(IBHNotifyIndication indication){
        mNotifyIndication = new WeakReference<>(indication);
    }

    /**
     * Returns REQUESTRESULT_FAIL_NOTCONNECTED without queuing when the link is down. It returns
     * REQUESTRESULT_FAIL_SYNCING only for COMMAND_FLAG_SYNCCHECK during a sync. COMMAND_FLAG_CLEAR
     * drops pending commands but not the one already executing.
     */
    @RequestResult
    int addCommand(@BHCommandEnqueueFlag int flag, BHCommandHolder cmdHolder) {
        if (!mUartBinder.isConnected()) {
            return REQUESTRESULT_FAIL_NOTCONNECTED;
        }

        synchronized (mCommandQueue) {
            switch (flag) {
                case COMMAND_FLAG_FIRST:
                    mCommandQueue.add(0, cmdHolder);
                    break;
                case COMMAND_FLAG_CLEAR:
                    mCommandQueue.clear();
                    mCommandQueue.add(cmdHolder);
                    break;
                // No break here: when no sync is running, this case falls through and appends like
                // COMMAND_FLAG_NORMAL. A flag matching no case queues nothing but still returns
                // success.
                case COMMAND_FLAG_SYNCCHECK:
                    if (mUartBinder.isSyncingData()) {
                        return REQUESTRESULT_FAIL_SYNCING;
                    }
                case COMMAND_FLAG_NORMAL:
                    mCommandQueue.add(cmdHolder);
                    break;
            }
            // Checked under the queue monitor, the same monitor the worker holds when it decides
            // to exit. A command added here is therefore either seen by the running loop or served
            // by a fresh thread.
            if (mThread == null || !mThread.isAlive()) {
                mThread = null;
                mThread = new Thread(new RequestRunnable());
                mThread.start();
            }
        }
        return REQUESTRESULT_SUCCESS;
    }

    //从本地Queue里取出一条指令
    private BHCommandHolder poll() {
        BHCommandHolder cmdHolder;
        synchronized (mCommandQueue) {
            if (mCommandQueue.size() <= 0) {
                Logger.d("The command queue is empty.");
                return null;
            }
            cmdHolder = mCommandQueue.remove(0);
        }

        return cmdHolder;
    }


    /**
     * The worker loop exits once nothing is executing and the queue is empty. Otherwise it calls
     * nextCommand whenever isBusy is false; with a command in flight, it keeps re-reading isBusy
     * until a completion clears it.
     */
    private class RequestRunnable implements Runnable {
        @Override
        public void run() {
            while (true) {
                if (!isBusy && mCommandQueue.size() <= 0) {
                    synchronized (mCommandQueue) {
                        // Rechecked under the queue monitor so addCommand cannot add an entry
                        // between this decision and the exit. mThread is cleared only if it still
                        // refers to this thread, so a newer worker is left untouched.
                        if (!isBusy && mCommandQueue.size() <= 0) {
                            if (mThread == Thread.currentThread()) mThread = null;
                            break;
                        }
                    }
                }
                if (!isBusy) {
                    nextCommand();
                }
            }
            Logger.d("All command requests are sent");
        }
    }

    private void nextCommand() {
        synchronized (mLock) {
            // Rechecked under mLock because the worker read isBusy unlocked, and a completion or
            // another worker may have changed it since.
            if (isBusy) {
                Logger.d("The command queue is busy.");
                return;
            }
            BHCommandHolder commandHolder = poll();
            if (commandHolder == null) return;
            // Set before sending so the loop does not start a second command while this one awaits
            // its reply.
            isBusy = true;
            onCMDRequest(commandHolder);
        }
    }

    /**
     * The holder becomes the current command before the send and the timeout setup start.
     */
    private void onCMDRequest(BHCommandHolder commandHolder) {
        synchronized (mLock) {
            mExecutingCommandHolder = commandHolder;
            onCMDSending(commandHolder);
        }
    }

    //发送指令
    private void onCMDSending(BHCommandHolder commandHolder) {
        // Sending and arming the completion both happen under mLock. onDataReceived also needs
        // mLock, so a reply cannot be processed before the timeout or auto-complete is in place.
        synchronized (mLock) {
            mUartBinder.onCommandSend(commandHolder);
            onCMDSendFinished(commandHolder);
        }
    }
    //设置超时，超时时间内没收到指令则发送下一条指令
    private void onCMDSendFinished(final BHCommandHolder commandHolder) {
        synchronized (mLock) {
            // No reply is expected. After one second the command completes as success if it is
            // still current, even if the sleep is interrupted, because the call is in finally.
            if(commandHolder.responseType == BHCommandHolder.COMMANDRESPONSE_NONE) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            synchronized (mLock) {
                                if (mExecutingCommandHolder == commandHolder) {
                                    onCMDCompleted(BHCommands.CMD_RESULT_SUCCESS);
                                }
                            }
                        }
                    }
                }).start();
            } else {
                // A normal command waits for a reply. The holder runs the 20-second timeout on its
                // own thread and interrupts it when it finishes.
                commandHolder.onCommandSended(getTimeOutRunnable());
            }
        }
    }

    void onDataReceived(byte[] data) {
        if (isEmptyBytes(data)) {
            Logger.e("The received data is empty.");
            return;
        }
        // Anything shorter than the 4 header bytes is dropped, because cmd, ext_cmd, flag and
        // length are read from offsets 0 to 3.
        if (data.length < BHCommands.PACKET_HEADER_LEN) {
            Logger.e("The received data is shorter than the packet header.");
            return;
        }
        // Only a packet whose first two bytes equal the current holder's cmd and ext_cmd counts as
        // a reply. Anything else, including every packet while no command is executing, goes to
        // onNotify as pushed data.
        synchronized (mLock) {
            if (mExecutingCommandHolder != null) {
                if (mExecutingCommandHolder.isMatchForCMD(data[0], data[1])) {
                    onCMDReceiving(data);
                    return;
                } else {
                    Logger.e("onCMDReceiving: The data returned by the bracelet does not match the current request command。");
                }
            }
        }

        onNotify(data);
    }

    //设备有数据返回
    private void onCMDReceiving(byte[] data) {
        synchronized (mLock) {

            // Header layout: byte 0 is cmd, byte 1 ext_cmd, byte 2 the flag (bit 7 marks the last
            // packet, the low 7 bits the packet number) and byte 3 the payload length. Payload
            // starts at PACKET_HEADER_LEN. status stays CMD_RESULT_SUCCESS unless a reply sets it.
            byte cmd, ext_cmd, flag, length, status = BHCommands.CMD_RESULT_SUCCESS;
            cmd = data[0];
            ext_cmd = data[1];
            flag = data[2];
            length = data[BHCommands.PACKET_HEADER_LEN - 1];

            boolean isLastPacket = BHCommands.isLastPacket(flag);

            if (BHCommands.isFirstPacket(flag)) {
                Logger.logObject(CommandName.cmdToString(cmd, ext_cmd) + " Receive data First Packet："
                        , StringUtils.bytesToHexString(data));
            }

            // Read replies must hold length payload bytes; write replies need just one, the status
            // byte. A length byte above 0x7F is negative as a byte, and hasPayload rejects it.
            if (!hasPayload(data, BHCommands.isReadCMD(cmd) ? length : 1)) {
                Logger.e("onCMDReceiving: Invalid packet length.");
                onCMDCompleted(BHCommands.CMD_RESULT_ERROR);
                return;
            }

            if (BHCommands.isReadCMD(cmd)) {
                //读指令，如果是执行失败(对于指令而言)特殊处理
                if (length != 2 || flag != (byte) 0x81) {
                    mExecutingCommandHolder.initializeByteBuffer();
                    // Checked before put, which would throw when space runs out. A 512-byte buffer
                    // takes 32 packets of 16 payload bytes before this check rejects the reply.
                    if (mExecutingCommandHolder.getByteBuffer().remaining() < length) {
                        Logger.e("onCMDReceiving: The received data exceeds the buffer capacity.");
                        onCMDCompleted(BHCommands.CMD_RESULT_ERROR);
                        return;
                    }
                    mExecutingCommandHolder.putToBuffer(data, BHCommands.PACKET_HEADER_LEN, length);
                } else {
                    if (data[BHCommands.PACKET_HEADER_LEN] == 0) {
                        mExecutingCommandHolder.initializeByteBuffer();
                        if (!mExecutingCommandHolder.getByteBuffer().hasRemaining()) {
                            Logger.e("onCMDReceiving: The received data exceeds the buffer capacity.");
                            onCMDCompleted(BHCommands.CMD_RESULT_ERROR);
                            return;
                        }
                        mExecutingCommandHolder.getByteBuffer().put(data[BHCommands.PACKET_HEADER_LEN + 1]);
                    } else {
                        status = data[BHCommands.PACKET_HEADER_LEN + 1];
                    }
                }
            } else {
                //写指令
                status = data[BHCommands.PACKET_HEADER_LEN];
            }

            // Only the last packet completes the command; earlier packets just add payload. For
            // write replies, the status of the last packet is the one reported.
            if (isLastPacket) {
                if (!BHCommands.isFirstPacket(flag)) {
                    Logger.logObject(CommandName.cmdToString(cmd, ext_cmd) + "Receive data Last Packet："
                            , StringUtils.bytesToHexString(data));
                }
                onCMDCompleted(status);
            }
        }
    }

    //每次发送指令，直接到返回指令都算完成。不管结果成功与否。
    private void onCMDCompleted(byte status) {
        synchronized (mLock) {
            // Once the holder has been finished and cleared, a further completion only resets
            // isBusy. Clearing isBusy lets the worker send the next command.
            if (mExecutingCommandHolder != null) {
                mExecutingCommandHolder.onCommandFinish(status);
                mExecutingCommandHolder = null;
            }
            isBusy = false;
        }
    }

    private void onCmdInterrupt() {
        if (mExecutingCommandHolder != null) {
            Logger.w("Instruction interrupted: " + CommandName.parseCMDName(mExecutingCommandHolder));
        }

        onCMDCompleted(BHCommands.CMD_RESULT_ERROR);
    }

    /**
     * Runs on the holder's timeout thread. The holder reports CMD_RESULT_ERROR through
     * onCommandTimeOut, and the queue moves on.
     */
    private void onCMDTimeOut() {
        synchronized (mLock) {
            if (mExecutingCommandHolder != null) {
                mExecutingCommandHolder.onCommandTimeOut();
                mExecutingCommandHolder = null;
            }
            isBusy = false;
        }
    }

    private void onNotify(byte[] data) {
        Logger.logObject("Push data："
                , StringUtils.bytesToHexString(data));
        // The listener is looked up and called while mLock is held, so no reply or other push is
        // processed until it returns.
        synchronized (mLock) {
            if (mNotifyIndication == null) {
                return;
            }
            IBHNotifyIndication indication = mNotifyIndication.get();
            if (indication == null) {
                Logger.w("IBHNotifyIndication is null.");
                return;
            }
            byte cmd, ext_cmd, flag, length;
            cmd = data[0];
            ext_cmd = data[1];
            flag = data[2];
            length = data[BHCommands.PACKET_HEADER_LEN - 1];

            boolean isLastPacket = BHCommands.isLastPacket(flag);

            // A first packet discards any partial data and starts a fresh 256-byte buffer. A later
            // packet that arrives with no buffer started is dropped.
            if (BHCommands.isFirstPacket(flag)) {
                mNotifyIndicationBuffer = null;
                mNotifyIndicationBuffer = ByteBuffer.allocate(256);
            }

            if (mNotifyIndicationBuffer == null) {
                return;
            }

            // A packet too short for its length, with a negative length, or one that would
            // overflow the 256 bytes abandons the whole pushed message.
            if (!hasPayload(data, length) || mNotifyIndicationBuffer.remaining() < length) {
                Logger.e("onNotify: Invalid packet length.");
                mNotifyIndicationBuffer = null;
                return;
            }

            mNotifyIndicationBuffer.put(data, BHCommands.PACKET_HEADER_LEN, length);

            // The listener receives only the concatenated payloads. cmd and ext_cmd come from the
            // last packet's header.
            if (isLastPacket) {
                ((Buffer) mNotifyIndicationBuffer).flip();
                byte[] mData = new byte[mNotifyIndicationBuffer.limit()];
                mNotifyIndicationBuffer.get(mData);
                BHMessage msgInfo = new BHMessage();
                msgInfo.cmd = cmd;
                msgInfo.ext_cmd = ext_cmd;
                msgInfo.obj = mData;
                indication.onNotifyDataReceived(msgInfo);

                ((Buffer) mNotifyIndicationBuffer).clear();
                mNotifyIndicationBuffer = null;
            }
        }
    }


    private boolean isEmptyBytes(byte[] data) {
        if(data == null)
            return true;
        return data.length <= 0;
    }

    /**
     * True when length is non-negative and at least length bytes follow the 4-byte header. A
     * 6-byte packet fits length 2 but not 3.
     */
    private boolean hasPayload(byte[] data, int length) {
        return length >= 0 && data.length - BHCommands.PACKET_HEADER_LEN >= length;
    }

    /**
     * The holder's onCommandFinish interrupts the sleep. Re-setting the flag in the catch makes
     * the check below return, so a finished command does not fail whatever command is current by
     * then.
     */
    private Runnable getTimeOutRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(BH_COMMAND_TIMEOUT);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                onCMDTimeOut();
            }
        };
    }

}

/*
 * Builds the byte frames for the device commands and wraps each in a BHCommandHolder with its
 * kind, operation, an int identifier and the caller's callback. Every frame is a four-byte header
 * (kind, operation, sequence byte N, payload length) followed by the payload. createOnePacket
 * assembles one frame, and createPackets splits a larger payload into 16-byte frames. Short
 * commands send a single frame with N of 0x81, the same value createPackets gives a lone final
 * frame (sequence 1 with the 0x80 bit set). Several factories overwrite the holder's responseType
 * after creating it, and no method keeps state between calls.
 */
package com.zaltator.protocol.core;

import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BHCommandsFactory {
    // 协议封包
    private static byte[] createOnePacket(byte kind
            , byte type
            , byte N
            , byte length
            , byte[] data) {
        // The buffer is sized from data.length, not from the length argument, so the header's
        // length byte is only right if the caller passes the matching value; every caller here
        // passes data.length or the payload's literal size.
        ByteBuffer readBuffer = ByteBuffer.allocate(4 + data.length);
        readBuffer.put(kind);
        readBuffer.put(type);
        readBuffer.put(N);
        readBuffer.put(length);
        readBuffer.put(data);
        // array() returns the backing array, which holds exactly 4 + data.length bytes, all
        // written, so nothing needs trimming; clear() only resets position and limit and leaves
        // the returned bytes as they are.
        byte[] result = readBuffer.array();
        readBuffer.clear();
        return result;
    }
    // 协议拆包
    private static ArrayList<byte[]> createPackets(byte kind
            , byte type
            , byte[] data) {
        int leftLength = data.length;
        int pageSize = 16;
        int dataLength = 0;
        // lastPacket is the packet count rounded up: 20 bytes gives ceil(1.25) = 2 packets, and an
        // empty payload gives 0, so the returned list is empty.
        int lastPacket = (int) Math.ceil(leftLength / (double) pageSize);
        ArrayList<byte[]> packets = new ArrayList<>();
        // constant is the read offset into data and advances by each copied chunk.
        int constant = 0;
        for (int j = 0; j < lastPacket; j++) {
            // Sequence numbers start at 1 and the final packet also gets the 0x80 bit, so 20 bytes
            // yields N values 0x01 and 0x82, and a 16-byte payload yields one packet with N 0x81.
            byte N = (byte) ((j + 1) & 0xff) ;
            if (j == lastPacket - 1) {
                // On the last packet leftLength holds what the earlier full pages left over: for
                // 20 bytes it is 20 - 16 = 4, and for an exact multiple such as 32 it is 16, so
                // that last packet is a full page.
                dataLength = leftLength & 0xff;
                N |= 0x80;
            } else {
                dataLength = pageSize;
                leftLength -= pageSize;
            }
            byte[] temp = new byte[dataLength];
            System.arraycopy(data, constant, temp, 0, dataLength);
            constant += dataLength;
            // Each frame is 4 + dataLength bytes, so at most 20.
            packets.add(createOnePacket(kind, type, N, (byte) dataLength, temp));
        }
        return packets;
    }

    /**
     * Sends the fixed eight-byte payload 0x01 to 0x08 with kind 0x1 and operation 0x5A as one
     * final frame, under identifier 1.
     */
    static BHCommandHolder createConnectCMD(ICommandCallback callback) {
        byte operation = (byte) 0x5A;
        byte kind = (byte) 0x1;
        byte[] data = {(byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07, (byte) 0x08};
        byte[] command = createOnePacket(kind, operation, (byte) 0x81, (byte) 8, data);
       return BHCommandHolder.create(kind,operation, 1, command, callback);
    }

    /**
     * The read requests carry a single 0x00 payload byte, and their kind has the 0x80 bit set,
     * while the matching writes use the same value without it, e.g. 0x82 here and 0x02 in
     * createWriteDateCMD.
     */
    static BHCommandHolder createReadDateCMD(ICommandCallback callback) {
        byte kind = (byte) 0x82, operation = (byte) 0x00;
        byte[] data = {(byte) 0x00};
        byte[] command = createOnePacket(kind, operation, (byte) 0x81, (byte) 1, data);
        return BHCommandHolder.create(kind, operation, BHCommands.OperationID_DeviceTime_READ, command, callback);
    }

    /**
     * The whole caller payload goes into one frame with its length cast to a byte; it is not split
     * as the alarm and user-info writes are.
     */
    static BHCommandHolder createWriteDateCMD(byte[] data, ICommandCallback callback) {
        byte kind = (byte) 0x02, operation = (byte) 0x00;
        byte[] command = createOnePacket(kind, operation, (byte) 0x81, (byte) data.length, data);
        return BHCommandHolder.create(kind, operation, BHCommands.OperationID_DeviceTime_WRITE, command, callback);
    }

    /**
     * The identifier follows the speed byte: exactly 0x01 selects OperationID_HighSpeed_Open, and
     * any other value, 0x00 included, selects OperationID_HighSpeed_Close. The byte itself is the
     * one-byte payload.
     */
    static BHCommandHolder createSetSpeedCMD(byte speed, ICommandCallback callback) {
        byte kind = (byte) 0x03, operation = (byte) 0x00;
        byte[] command = createOnePacket(kind, operation, (byte) 0x81, (byte) 1, new byte[]{speed});
        return BHCommandHolder.create(kind, operation, (speed == 0x01)? BHCommands.OperationID_HighSpeed_Open : BHCommands.OperationID_HighSpeed_Close, command, callback);
    }

    static BHCommandHolder createReadAlarmCMD(ICommandCallback callback) {
        byte kind = (byte) 0x84, operation = (byte) 0x00;
        byte[] data = {(byte) 0x00};
        byte[] command = createOnePacket(kind, operation, (byte) 0x81, (byte) data.length, data);
        return BHCommandHolder.create(kind, operation, BHCommands.OperationID_Alarm_READ,  command, callback);
    }

    /**
     * createPackets splits the payload, so the holder gets a list of frames: a 40-byte payload
     * becomes frames of 16, 16 and 8 bytes with N 0x01, 0x02 and 0x83. An empty array gives an
     * empty list.
     */
    static BHCommandHolder createWriteAlarmCMD(byte[] data, ICommandCallback callback) {
        byte kind = (byte) 0x04, operation = (byte) 0x00;
        ArrayList<byte[]> commands = createPackets(kind, operation, data);
        return BHCommandHolder.create(kind, operation, BHCommands.OperationID_Alarm_WRITE, commands, callback);
    }

    static BHCommandHolder createReadUserInfoCMD(ICommandCallback callback) {
        byte kind = (byte) 0x85, operation = (byte) 0x00;
        byte[] data = {(byte) 0x00};
        byte[] command = createOnePacket(kind, operation, (byte) 0x81, (byte) data.length, data);
        return BHCommandHolder.create(kind, operation, BHCommands.OperationID_UserInfo_READ, command, callback);
    }

    static BHCommandHolder createWriteUserInfoCMD(byte[] data, ICommandCallback callback) {
        byte kind = (byte) 0x05, operation = (byte) 0x00;
        ArrayList<byte[]> commands = createPackets(kind, operation, data);
        return BHCommandHolder.create(kind, operation, BHCommands.OperationID_UserInfo_WRITE, commands, callback);
    }

    static BHCommandHolder createReadDeviceInfoCMD(ICommandCallback callback) {
        byte kind = (byte) 0x86, operation = (byte) 0x00;
        byte[] data = {(byte) 0x00};
        byte[] command = createOnePacket(kind, operation, (byte) 0x81, (byte) data.length, data);
        return BHCommandHolder.create(kind, operation, BHCommands.OperationID_DeviceInfo_READ, command, callback);
    }

    static BHCommandHolder createReadDrinkInfoCMD(ICommandCallback callback) {
        byte kind = (byte) 0x8D, operation = (byte) 0x00;
        byte[] data = {(byte) 0x00};
        byte[] command = createOnePacket(kind, operation, (byte) 0x81, (byte) data.length, data);
        return BHCommandHolder.create(kind, operation, BHCommands.OperationID_DrinkInfo_READ, command, callback);
    }

    static BHCommandHolder createWriteDrinkInfoCMD(byte[] data, ICommandCallback callback) {
        // Kind 0xD pairs with the 0x8D read above.
        byte kind = (byte)0xD, operation = (byte)0x00;
        ArrayList<byte[]> commands = createPackets(kind, operation, data);
        return BHCommandHolder.create(kind, operation, BHCommands.OperationID_DrinkInfo_WRITE, commands, callback);
    }

    static BHCommandHolder createWriteWeatherInfoCMD(byte[] data, ICommandCallback callback) {
        // Both weather writes use kind 0x12 and differ only in operation: 0x00 here and 0x01 in
        // the 24-hour variant below.
        byte kind = (byte)0x12, operation = (byte)0x00;
        ArrayList<byte[]> commands = createPackets(kind, operation, data);
        return BHCommandHolder.create(kind, operation, BHCommands.OperationID_WeatherInfo_WRITE, commands, callback);
    }
    static BHCommandHolder createWriteWeather24HourCMD(byte[] data, ICommandCallback callback) {
        byte kind = (byte)0x12, operation = (byte)0x01;
        ArrayList<byte[]> commands = createPackets(kind, operation, data);
        return BHCommandHolder.create(kind, operation, BHCommands.OperationID_Weather24Hour_WRITE, commands, callback);
    }

    static BHCommandHolder createAgpsEnterIntoCMD(byte data, ICommandCallback callback) {
        byte kind = (byte)0x10, operation = (byte) 0x00;
        // The literal identifier 16 equals the kind byte 0x10. The caller's byte is the one-byte
        // payload, while createAgpsCloseCMD sends the same kind and operation with a fixed payload
        // of 1.
        return BHCommandHolder.create(kind, operation, 16, createOnePacket(kind, operation, (byte) 0x81, (byte)0x01, new byte[]{data}), callback);
    }
    static BHCommandHolder createAgpsCloseCMD(ICommandCallback callback) {
        byte kind = (byte)0x10, operation = (byte) 0x00;
        return BHCommandHolder.create(kind, operation, 16, createOnePacket(kind, operation, (byte) 0x81, (byte)0x01, new byte[]{1}), callback);
    }

    static BHCommandHolder createUnbondDeviceCMD(ICommandCallback callback) {
        byte kind = (byte)0x06, operation = (byte) 0x00;
        // The payload comes from BHDeviceInfoExtension, and the length byte is taken from that
        // array. The holder's responseType is then set to 4353, as in several factories below; the
        // reads and writes above keep whatever create sets.
        byte[] uData = BHDeviceInfoExtension.getUnbondBytes();
        byte[] command = createOnePacket(kind, operation, (byte) 0x81, (byte)uData.length, uData);
        BHCommandHolder commandHolder = BHCommandHolder.create(kind, operation, BHCommands.OperationID_UNBIND, command, callback);
        commandHolder.responseType = 4353;
        return commandHolder;
    }


    public static BHCommandHolder craeteOpenDFUCMD(ICommandCallback callback) {
        byte kind = (byte)0x06, operation = (byte) 0x00;
        // Uses the same kind, operation and framing as the unbind command and also sets
        // responseType to 4353; only the payload from getUpgradeBytes and the identifier differ.
        byte[] rData = BHDeviceInfoExtension.getUpgradeBytes();
        byte[] command = createOnePacket(kind, operation, (byte) 0x81, (byte)rData.length, rData);
        BHCommandHolder commandHolder = BHCommandHolder.create(kind, operation, BHCommands.OperationID_RESET, command, callback);
        commandHolder.responseType = 4353;
        return commandHolder;
    }


                                                                                                                   //记录数据读取
     static BHCommandHolder createReadRecordDateCMD (ICommandCallback callback) {
        // Follows the same one-byte 0x00 read pattern under kind 0x88.
        byte kind = (byte)0x88, operation = (byte)0x00;
        byte[] data = new byte[] { 0x00 } ;
        byte[] command = createOnePacket(kind, operation, (byte) 0x81, (byte)data.length, data);
        return BHCommandHolder.create(kind, operation, BHCommands.OperationID_RecordsDate_READ,command, callback);
    }
    static BHCommandHolder createReadSportTotalInfoCMD (byte kind, ICommandCallback callback) {
        // In the five sport reads the kind parameter is not the frame's kind: the frame kind is
        // fixed at 0x89 and the parameter becomes the operation byte. Identifier -119 is 0x89 read
        // as a signed byte.
        byte operation = (byte)(kind  + 0x00);
        byte[] data = new byte[] { 0x00 } ;
        byte[] command = createOnePacket((byte) 0x89, operation, (byte) 0x81, (byte)data.length, data);
        return BHCommandHolder.create((byte) 0x89, operation, -119,command, callback);
    }
    static BHCommandHolder createReadSportWalkInfoCMD (byte kind, ICommandCallback callback) {
        // The record type is OR-ed into the caller's value, so for kind 0x10 the five sport reads
        // send operations 0x10, 0x11, 0x12, 0x13 and 0x14.
        byte operation = (byte)(kind | 0x01) ;
        byte[] data = new byte[] { 0x00 } ;
        byte[] command = createOnePacket((byte) 0x89, operation, (byte) 0x81, (byte)data.length, data);
        return BHCommandHolder.create((byte) 0x89, operation, -119,command, callback);
    }
    static BHCommandHolder createReadSportHeartInfoCMD (byte kind, ICommandCallback callback) {
        byte operation = (byte)(kind | 0x02) ;
        byte[] data = new byte[] { 0x00 } ;
        byte[] command = createOnePacket((byte) 0x89, operation, (byte) 0x81, (byte)data.length, data);
        return BHCommandHolder.create((byte) 0x89, operation, -119,command, callback);
    }
    static BHCommandHolder createReadSportSleepInfoCMD (byte kind, ICommandCallback callback) {
        byte operation = (byte)(kind | 0x03) ;
        byte[] data = new byte[] { 0x00 } ;
        byte[] command = createOnePacket((byte) 0x89, operation, (byte) 0x81, (byte)data.length, data);
        return BHCommandHolder.create((byte) 0x89, operation, -119,command, callback);
    }
    static BHCommandHolder createReadExerciseInfoCMD (byte kind, ICommandCallback callback) {
        byte operation = (byte)(kind | 0x04) ;
        byte[] data = new byte[] { 0x00 } ;
        byte[] command = createOnePacket((byte) 0x89, operation, (byte) 0x81, (byte)data.length, data);
        return BHCommandHolder.create((byte) 0x89, operation, -119,command, callback);
    }

    static BHCommandHolder createMessageNotifyCMD (byte[] data, ICommandCallback callback, int operation) {
        byte kind = 0x07, operationByte = 0x00;
        // An operation of 0 is replaced with 0xA5, so callers pass 0 to get that default; any
        // other int keeps only its low byte after the cast below.
        if (operation == 0) {
            operation = 0xA5;
        }
        operationByte = (byte) operation;
        // Chunks the payload the same way createPackets does but inline, with the count rounded
        // up: 35 bytes gives 2 + 1 = 3 packets, and an empty array gives none.
        int packet = (data.length % 16 == 0) ? (data.length / 16) : ((data.length / 16) + 1);
        int length;
        byte N;
        ArrayList<byte[]> commands = new ArrayList<>();
        ByteBuffer src = ByteBuffer.wrap(data);
        for(int j = 0; j < packet; j++)
        {
            N = (byte) (j + 1);
            if(j == packet - 1)
            {
                N = ((byte) (N + 0x80));
                // The last chunk holds the remainder: for 35 bytes, j = 2 gives 35 - 32 = 3 bytes,
                // and N becomes 3 + 0x80 = 0x83.
                length = data.length - j * 16;
            }else{
                length = 16;
            }
            byte[] receiveBuffer = new byte[length];
            // get advances the buffer's position, so successive chunks read consecutive slices of
            // data without an explicit offset.
            src.get(receiveBuffer);
            commands.add(createOnePacket(kind, operationByte, N, (byte) length, receiveBuffer));
        }
        return BHCommandHolder.create(kind, operationByte, BHCommands.OperationID_NOTIFY_MESSAGE, commands, callback);
    }

    static BHCommandHolder createCallingNotifyCMD (byte[] data, ICommandCallback callback, String state) {
        byte kind = 0x07, operationByte = 0x00;

        int operation = 0x0B;
        // Exactly "ringing" selects operation 0x0A and any other state leaves 0x0B; a null state
        // throws NullPointerException from equals. The framing that follows matches
        // createMessageNotifyCMD.
        if (state.equals("ringing")) {
            operation = 0x0A;
        }

        operationByte = (byte) operation;
        int packet = (data.length % 16 == 0) ? (data.length / 16) : ((data.length / 16) + 1);
        int length;
        byte N;
        ArrayList<byte[]> commands = new ArrayList<>();
        ByteBuffer src = ByteBuffer.wrap(data);
        for(int j = 0; j < packet; j++)
        {
            N = (byte) (j + 1);
            if(j == packet - 1)
            {
                N = ((byte) (N + 0x80));
                length = data.length - j * 16;
            }else{
                length = 16;
            }
            byte[] receiveBuffer = new byte[length];
            src.get(receiveBuffer);
            commands.add(createOnePacket(kind, operationByte, N, (byte) length, receiveBuffer));
        }
        return BHCommandHolder.create(kind, operationByte, BHCommands.OperationID_NOTIFY_CALLING, commands, callback);
    }


    public static BHCommandHolder createOpenGpsCmd() {

        // The GPS start, stop and find-device commands share kind 0x0c and identifier 12, equal to
        // that kind. Start and stop differ only in the payload byte, 0x00 versus 0x01, and
        // find-device uses operation 0x04. None of them carries a callback.
        byte command = 0x0c , operation = 0x00 ;
        byte[] data = new byte[] { 0x00 } ;
        byte[] commands = createOnePacket(command, operation, (byte)0x81,(byte)1, data);
        BHCommandHolder commandHolder = BHCommandHolder.create(command,operation, 12,commands, null);
        commandHolder.responseType = 4353;
        return commandHolder;
    }

    public static BHCommandHolder createStopGpsCmd() {
        byte command = 0x0c , operation = 0x00 ;
        byte[] data = new byte[] { 0x01 } ;
        byte[] commands = createOnePacket(command, operation, (byte)0x81,(byte)1, data);
        BHCommandHolder commandHolder = BHCommandHolder.create(command,operation,12, commands, null);
        commandHolder.responseType = 4353;
        return commandHolder;
    }

    static BHCommandHolder createFindDeviceCmd() {

        byte command = 0x0c , operation = 0x04 ;
        byte[] data = new byte[] { 0x00 } ;
        byte[] commands = createOnePacket(command, operation, (byte)0x81,(byte)1, data);
        BHCommandHolder commandHolder = BHCommandHolder.create(command,operation, 12,commands, null);
        commandHolder.responseType = 4353;
        return commandHolder;
    }

    /**
     * 恢复出厂设置命令
     */
    public static BHCommandHolder createResroreFactoryCMD() {

        // Identifier 11 equals kind 0x0b, the operation byte is 0xfb, and no callback is attached.
        byte command = 0x0b , operation = (byte)0xfb ;
        byte[] data = new byte[] { 0x00 } ;
        byte[] commands = createOnePacket(command, operation, (byte)0x81,(byte)1, data);
        BHCommandHolder commandHolder = BHCommandHolder.create(command,operation, 11,commands, null);
        commandHolder.responseType = 4353;
        return commandHolder;

    }

    /**
     * 瞬时测量命令
     */

    public static BHCommandHolder createInstantMeasureCMD(ICommandCallback callback  ) {

        // Identifier -111 is kind 0x91 read as a signed byte.
        byte command = (byte)0x91 , operation = (byte)0x00 ;
        byte[] data = new byte[] { 0x00 } ;
        byte[] commands = createOnePacket(command, operation, (byte)0x81,(byte)1, data);
        BHCommandHolder commandHolder = BHCommandHolder.create(command,operation, -111,commands, callback);
        commandHolder.responseType = 4353;
        return commandHolder;
    }


    public static BHCommandHolder creatHeartTestCMD(ICommandCallback callback  ) {

        // The two measurement tests share kind 0x11 and identifier 17 and differ only in
        // operation: 0x01 here and 0x02 in creatBlootTestCMD.
        byte command = (byte)0x11 , operation =  0x01  ;
        byte[] data = new byte[] { 0x00 } ;
        byte[] commands = createOnePacket(command, operation, (byte)0x81,(byte)1, data);
        BHCommandHolder commandHolder = BHCommandHolder.create(command,operation, 17,commands, callback);
        commandHolder.responseType = 4353;
        return commandHolder;
    }




    public static BHCommandHolder creatBlootTestCMD(ICommandCallback callback  ) {

        byte command = (byte)0x11 , operation = 0x02  ;
        byte[] data = new byte[] { 0x00 } ;
        byte[] commands = createOnePacket(command, operation, (byte)0x81,(byte)1, data);
        BHCommandHolder commandHolder = BHCommandHolder.create(command,operation, 17,commands, callback);
        commandHolder.responseType = 4353;
        return commandHolder;
    }





    static BHCommandHolder createPhotographCMD(ICommandCallback callback,boolean isOpen) {

        // isOpen selects operation 0x02 when true and 0x03 when false, under the same kind 0x0C
        // and identifier 12 as the GPS commands.
        byte command =  0x0C, operation = (byte)(isOpen?0x02:0x03) ;
        byte[] data = new byte[] { 0x00 } ;
        byte[] commands = createOnePacket(command, operation, (byte)0x81,(byte)1, data);
        BHCommandHolder commandHolder = BHCommandHolder.create(command,operation, 12,commands, callback);
        commandHolder.responseType = 4353;
        return commandHolder;
    }


    public static BHCommandHolder createTestScreenCMD(ICommandCallback callback) {
        byte kind = (byte)0x06, operation = (byte) 0x00;
        // This test-screen command and createCloseCMD leave responseType as create set it, while
        // createTestHeartCMD overrides it with 4353.
        byte[] rData = BHDeviceInfoExtension.getTestScreen();
        byte[] command = createOnePacket(kind, operation, (byte) 0x81, (byte)rData.length, rData);
        return BHCommandHolder.create(kind, operation, BHCommands.OperationID_TEST_SCREEN, command, callback);
    }

    public static BHCommandHolder createTestHeartCMD(ICommandCallback callback) {
        byte kind = (byte)0x06, operation = (byte) 0x00;
        byte[] rData = BHDeviceInfoExtension.getTestHeartRate();
        byte[] command = createOnePacket(kind, operation, (byte) 0x81, (byte)rData.length, rData);
        BHCommandHolder commandHolder = BHCommandHolder.create(kind, operation, BHCommands.OperationID_TEST_HEART, command, callback);
        commandHolder.responseType = 4353;
        return commandHolder;
    }

    public static BHCommandHolder createCloseCMD(ICommandCallback callback) {
        byte kind = (byte)0x06, operation = (byte) 0x00;
        byte[] rData = BHDeviceInfoExtension.getCloseBytes();
        byte[] command = createOnePacket(kind, operation, (byte) 0x81, (byte)rData.length, rData);
        BHCommandHolder commandHolder = BHCommandHolder.create(kind, operation, BHCommands.OperationID_TEST_CLOSE, command, callback);
        return commandHolder;
    }

}

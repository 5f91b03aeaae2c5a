/*
 * Stand-in for the fitness band at the far end of the Bluetooth LE link (the device the app's
 * BHUartBinder / BHCommandsFactory protocol talks to). It keeps the state a band keeps — time, user
 * info, drink info, alarms, weather, a few generated days of steps, heart rate, sleep and
 * exercise, measurement history (user and drink info start as the app's BHUserInfo / BHDrinkInfo
 * defaults) — answers the app's command frames from that state in the byte
 * layouts the app's parsers read, and can push GPS requests, play-control events and measurement
 * results. It knows nothing of Bluetooth: a Link carries its frames (under Robolectric,
 * com.zaltator.testing.StandInBandGatt in src/test/java hooks it onto the Bluetooth shadows).
 * Used by the start command and the tests, never by the app's main code.
 */
package com.zaltator.stubs.band;

import com.zaltator.protocol.data.BHDrinkInfo;
import com.zaltator.protocol.data.BHUserInfo;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StandInBand {

    /**
     * A name the app's scan filter accepts (ProductConfig's "ENIGMA" entry).
     */
    public static final String DEFAULT_NAME = "ENIGMA";
    public static final String DEFAULT_ADDRESS = "C0:FF:EE:12:34:56";

    /**
     * Carries frames from the band to the app (a notification on the band's TX characteristic).
     */
    public interface Link {
        void sendFrame(byte[] frame);
    }

    // ********************************* protocol constants (as in BHCommands) *********************

    static final int CMD_CONNECT = 0x01;
    static final int CMD_TIME_WRITE = 0x02;
    static final int CMD_SPEED = 0x03;
    static final int CMD_ALARM_WRITE = 0x04;
    static final int CMD_USERINFO_WRITE = 0x05;
    static final int CMD_DEVICE_CONTROL = 0x06;
    static final int CMD_NOTIFY = 0x07;
    static final int CMD_RESTORE_FACTORY = 0x0B;
    static final int CMD_CONTROL = 0x0C;
    static final int CMD_DRINK_WRITE = 0x0D;
    static final int CMD_AGPS = 0x10;
    static final int CMD_MEASURE_TEST = 0x11;
    static final int CMD_WEATHER = 0x12;
    static final int CMD_TIME_READ = 0x82;
    static final int CMD_ALARM_READ = 0x84;
    static final int CMD_USERINFO_READ = 0x85;
    static final int CMD_DEVICEINFO_READ = 0x86;
    static final int CMD_NOTIFICATION_INDICATOR = 0x87;
    static final int CMD_RECORDDATE_READ = 0x88;
    static final int CMD_SPORTDETAIL_READ = 0x89;
    static final int CMD_DRINK_READ = 0x8D;
    static final int CMD_INSTANT_MEASURE = 0x91;

    static final int EXT_CONTROL_GPS = 0x00;
    static final int EXT_CONTROL_CAMERA_ON = 0x02;
    static final int EXT_CONTROL_CAMERA_OFF = 0x03;
    static final int EXT_CONTROL_FIND_DEVICE = 0x04;
    static final int EXT_CONTROL_PLAY = 0x5A;

    static final int STATUS_OK = 0;
    static final int STATUS_ERROR = 1;
    static final int STATUS_NOT_SUPPORTED = 2;

    public static final int GPS_REQUEST_OPEN = 0;
    public static final int GPS_REQUEST_STOP = 1;
    public static final int GPS_REQUEST_CANCEL = 2;

    /**
     * Days of history the band holds (slot T0 = today ... T7).
     */
    public static final int SLOTS = 8;

    // ********************************* state *****************************************************

    private final String name;
    private final String address;
    private Link link;
    private final ScheduledExecutorService executor;
    private long replyDelayMs = 200;
    private long measureDelayMs = 1500;

    private final Object lock = new Object();

    /** Offset of the band's clock to the phone's, set by the time write. */
    private long clockOffsetMs;
    private boolean timeSet;
    private byte[] userInfo;
    private byte[] drinkInfo;
    private byte[] alarms = new byte[240];
    private byte[] weather;
    private byte[] weather24Hour;
    private boolean handshaken;
    private boolean agpsOpen;
    private int agpsSportType;
    private int gpsReply = -1;
    private boolean cameraOn;
    private int findDeviceCount;
    private boolean unbound;
    private boolean dfuRequested;
    private final List<String> messages = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    private final List<int[]> heartMeasures = new ArrayList<>();  // {y, m, d, h, min, bpm}
    private final List<int[]> bloodMeasures = new ArrayList<>();  // {y, m, d, h, min, max, min}
    private final List<byte[]> receivedFrames = new ArrayList<>();

    private final BandDay[] days = new BandDay[SLOTS];
    private final Random random;

    // incoming multi-frame command
    private ByteArrayOutputStream incoming;
    private int incomingCmd = -1, incomingExt = -1;

    public StandInBand() {
        this(DEFAULT_NAME, DEFAULT_ADDRESS, 3, 20261217L);
    }

    /**
     * @param recordedDays how many days (today and the ones before) hold generated records
     * @param seed         seed of the generated records
     */
    public StandInBand(String name, String address, int recordedDays, long seed) {
        this.name = name;
        this.address = address;
        this.random = new Random(seed);
        this.executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "StandInBand");
            t.setDaemon(true);
            return t;
        });
        // Factory settings, in the app's own layouts.
        userInfo = new BHUserInfo().getDataBytes();
        drinkInfo = new BHDrinkInfo().getDataBytes();
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < Math.min(recordedDays, SLOTS); i++) {
            days[i] = BandDay.generate(day, random);
            day = (Calendar) day.clone();
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    /**
     * Delay before the band answers a command (the app takes a reply that arrives while it is
     * still writing as a push, so it must not be zero).
     */
    public void setReplyDelayMs(long replyDelayMs) {
        this.replyDelayMs = replyDelayMs;
    }

    /**
     * How long a heart-rate / blood-pressure / instant measurement takes (over 1 s: the app
     * completes those commands after 1 s without a reply and takes the result as a push).
     */
    public void setMeasureDelayMs(long measureDelayMs) {
        this.measureDelayMs = measureDelayMs;
    }

    public void shutdown() {
        executor.shutdownNow();
    }

    /**
     * Runs on the band's own thread after delayMs (the thread its frames are sent from).
     */
    public void runLater(long delayMs, Runnable runnable) {
        schedule(delayMs, runnable);
    }

    // ********************************* frames from the app ****************************************

    /**
     * One frame the app wrote to the band: [cmd, ext, flag, length, payload]. Multi-frame commands
     * are collected until the last-packet flag.
     */
    public void onFrameWritten(byte[] frame) {
        if (frame == null || frame.length < 4) return;
        synchronized (lock) {
            receivedFrames.add(frame.clone());
            int cmd = frame[0] & 0xFF, ext = frame[1] & 0xFF, flag = frame[2] & 0xFF;
            int length = Math.min(frame[3] & 0xFF, frame.length - 4);
            if ((flag & 0x7F) == 1 || incoming == null || cmd != incomingCmd || ext != incomingExt) {
                incoming = new ByteArrayOutputStream();
                incomingCmd = cmd;
                incomingExt = ext;
            }
            incoming.write(frame, 4, length);
            if ((flag & 0x80) != 0) {
                byte[] payload = incoming.toByteArray();
                incoming = null;
                handleCommand(cmd, ext, payload);
            }
        }
    }

    private void handleCommand(int cmd, int ext, byte[] data) {
        switch (cmd) {
            case CMD_CONNECT:
                handshaken = true;
                replyStatus(cmd, ext, STATUS_OK);
                break;
            case CMD_TIME_WRITE:
                setTime(data);
                replyStatus(cmd, ext, STATUS_OK);
                break;
            case CMD_TIME_READ:
                replyRead(cmd, ext, timeBytes());
                break;
            case CMD_SPEED:
                replyStatus(cmd, ext, STATUS_OK);
                break;
            case CMD_ALARM_WRITE:
                alarms = data.clone();
                replyStatus(cmd, ext, STATUS_OK);
                break;
            case CMD_ALARM_READ:
                replyRead(cmd, ext, alarms);
                break;
            case CMD_USERINFO_WRITE:
                userInfo = data.clone();
                replyStatus(cmd, ext, STATUS_OK);
                break;
            case CMD_USERINFO_READ:
                replyStored(cmd, ext, userInfo);
                break;
            case CMD_DRINK_WRITE:
                drinkInfo = data.clone();
                replyStatus(cmd, ext, STATUS_OK);
                break;
            case CMD_DRINK_READ:
                replyStored(cmd, ext, drinkInfo);
                break;
            case CMD_DEVICEINFO_READ:
                replyRead(cmd, ext, BandLayouts.deviceInfo(name));
                break;
            case CMD_RECORDDATE_READ:
                replyRead(cmd, ext, recordDates());
                break;
            case CMD_SPORTDETAIL_READ:
                replySportDetail(cmd, ext);
                break;
            case CMD_DEVICE_CONTROL:
                handleDeviceControl(cmd, ext, data);
                break;
            case CMD_NOTIFY:
                handleNotification(ext, data);
                replyStatus(cmd, ext, STATUS_OK);
                break;
            case CMD_RESTORE_FACTORY:
                // Answered by nobody: the app completes it after 1 s.
                restoreFactory();
                break;
            case CMD_CONTROL:
                handleControl(ext, data);
                break;
            case CMD_AGPS:
                if (data.length > 0) {
                    int value = data[0] & 0xFF;
                    agpsOpen = value != 1;
                    if (agpsOpen) agpsSportType = value;
                }
                replyStatus(cmd, ext, STATUS_OK);
                break;
            case CMD_WEATHER:
                if (ext == 0x00) weather = data.clone();
                else weather24Hour = data.clone();
                replyStatus(cmd, ext, STATUS_OK);
                break;
            case CMD_INSTANT_MEASURE:
                // No reply to the command; the stored measurements follow as a push.
                schedule(measureDelayMs, () -> sendFrames(packets(CMD_INSTANT_MEASURE, 0x00, instantMeasureBytes())));
                break;
            case CMD_MEASURE_TEST:
                measure(ext);
                break;
            default:
                if ((cmd & 0x80) == 0)
                    replyStatus(cmd, ext, STATUS_NOT_SUPPORTED);
                else
                    replyError(cmd, ext);
                break;
        }
    }

    /**
     * 16 control bytes: [0],[1] DFU, [2] test screen, [3] unbind, [4] close, [7] test heart. DFU,
     * unbind and test heart get no reply (the app completes them after 1 s).
     */
    private void handleDeviceControl(int cmd, int ext, byte[] data) {
        byte[] d = Arrays.copyOf(data, 16);
        if (d[3] == 1) {
            unbound = true;
            handshaken = false;
        } else if (d[0] == 1 && d[1] == 1) {
            dfuRequested = true;
        } else if (d[7] == 1) {
            measure(0x01);
        } else {
            replyStatus(cmd, ext, STATUS_OK);
        }
    }

    private void handleNotification(int ext, byte[] data) {
        String text = new String(data, StandardCharsets.UTF_8);
        if (ext == 0x0A) calls.add(text);
        else if (ext == 0x0B) calls.add("removed:" + text);
        else messages.add(ext + ":" + text);
    }

    /**
     * GPS reply, camera and find-device commands: none is answered (the app completes them after
     * 1 s).
     */
    private void handleControl(int ext, byte[] data) {
        switch (ext) {
            case EXT_CONTROL_GPS:
                if (data.length > 0) gpsReply = data[0] & 0xFF;
                break;
            case EXT_CONTROL_CAMERA_ON:
                cameraOn = true;
                break;
            case EXT_CONTROL_CAMERA_OFF:
                cameraOn = false;
                break;
            case EXT_CONTROL_FIND_DEVICE:
                findDeviceCount++;
                break;
        }
    }

    private void restoreFactory() {
        userInfo = new BHUserInfo().getDataBytes();
        drinkInfo = new BHDrinkInfo().getDataBytes();
        alarms = new byte[240];
        weather = null;
        weather24Hour = null;
        heartMeasures.clear();
        bloodMeasures.clear();
        handshaken = false;
    }

    /**
     * A heart-rate (ext 1) or blood-pressure (ext 2) measurement: the result is pushed on 0x11
     * with the same ext, 8 bytes year(2) month day hour minute value1 value2.
     */
    private void measure(final int ext) {
        Calendar now = bandNow();
        int[] stamp = {now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)};
        final byte[] result;
        if (ext == 0x02) {
            int high = 110 + random.nextInt(20), low = 70 + random.nextInt(15);
            bloodMeasures.add(new int[]{stamp[0], stamp[1], stamp[2], stamp[3], stamp[4], high, low});
            result = BandLayouts.measureItem(stamp, high, low);
        } else {
            int bpm = 62 + random.nextInt(25);
            heartMeasures.add(new int[]{stamp[0], stamp[1], stamp[2], stamp[3], stamp[4], bpm});
            result = BandLayouts.measureItem(stamp, bpm, 97);
        }
        schedule(measureDelayMs, () -> sendFrames(packets(CMD_MEASURE_TEST, ext, result)));
    }

    /**
     * 0x91 reply: the last 7 heart measurements then the last 7 blood measurements, 8 bytes each
     * (BHInstantMeasureBloodInfo's layout); unused entries are zero.
     */
    private byte[] instantMeasureBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(112).order(ByteOrder.LITTLE_ENDIAN);
        for (int[] m : last(heartMeasures, 7)) {
            buffer.put(BandLayouts.measureItem(m, m[5], 97));
        }
        buffer.position(56);
        for (int[] m : last(bloodMeasures, 7)) {
            buffer.put(BandLayouts.measureItem(m, m[5], m[6]));
        }
        return buffer.array();
    }

    private static List<int[]> last(List<int[]> list, int count) {
        return new ArrayList<>(list.subList(Math.max(0, list.size() - count), list.size()));
    }

    // ********************************* time and records *******************************************

    /**
     * Time write payload: year(2) month day hour minute second, little-endian.
     */
    private void setTime(byte[] data) {
        if (data.length < 7) return;
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(buffer.getShort() & 0xFFFF, (buffer.get() & 0xFF) - 1, buffer.get() & 0xFF,
                buffer.get() & 0xFF, buffer.get() & 0xFF, buffer.get() & 0xFF);
        clockOffsetMs = calendar.getTimeInMillis() - System.currentTimeMillis();
        timeSet = true;
    }

    private Calendar bandNow() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis() + clockOffsetMs);
        return calendar;
    }

    private byte[] timeBytes() {
        Calendar now = bandNow();
        ByteBuffer buffer = ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) now.get(Calendar.YEAR));
        buffer.put((byte) (now.get(Calendar.MONTH) + 1));
        buffer.put((byte) now.get(Calendar.DAY_OF_MONTH));
        buffer.put((byte) now.get(Calendar.HOUR_OF_DAY));
        buffer.put((byte) now.get(Calendar.MINUTE));
        buffer.put((byte) now.get(Calendar.SECOND));
        return buffer.array();
    }

    /**
     * 0x88 reply: per slot T0..T7 year(2) month day, little-endian; zero for an empty slot.
     */
    private byte[] recordDates() {
        ByteBuffer buffer = ByteBuffer.allocate(SLOTS * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (BandDay day : days) {
            if (day == null) {
                buffer.putInt(0);
            } else {
                buffer.putShort((short) day.year);
                buffer.put((byte) day.month);
                buffer.put((byte) day.day);
            }
        }
        return buffer.array();
    }

    /**
     * 0x89: ext = slot (0x00, 0x10 .. 0x70) + type (0 total, 1 walk, 2 heart, 3 sleep, 4
     * exercise).
     */
    private void replySportDetail(int cmd, int ext) {
        int slot = (ext >> 4) & 0x0F;
        int type = ext & 0x0F;
        BandDay day = slot < SLOTS ? days[slot] : null;
        if (day == null) {
            replyError(cmd, ext);
            return;
        }
        byte[] data;
        switch (type) {
            case 0: data = BandLayouts.totalInfo(day); break;
            case 1: data = BandLayouts.stepsInfo(day); break;
            case 2: data = BandLayouts.heartInfo(day); break;
            case 3: data = BandLayouts.sleepInfo(day); break;
            case 4: data = BandLayouts.exerciseInfo(day); break;
            default: replyError(cmd, ext); return;
        }
        replyRead(cmd, ext, data);
    }

    // ********************************* pushes *****************************************************

    /**
     * The band asks the phone to start (GPS_REQUEST_OPEN), stop or cancel a run:
     * 0x0C / 0x00 [flag, sportType].
     */
    public void pushGpsRequest(int flag, int sportType) {
        sendLater(new byte[]{CMD_CONTROL, EXT_CONTROL_GPS, (byte) 0x81, 2, (byte) flag, (byte) sportType});
    }

    /**
     * A play-control / find-phone event: 0x0C / 0x5A [event] (1/2 play-pause, 3 previous, 4 next,
     * 5/6 volume, 12 find phone, 13 stop ringing).
     */
    public void pushPlayControl(int event) {
        sendLater(new byte[]{CMD_CONTROL, (byte) EXT_CONTROL_PLAY, (byte) 0x81, 1, (byte) event});
    }

    /**
     * Tells the app that the band's records changed (0x87).
     */
    public void pushRecordsChanged() {
        sendLater(new byte[]{(byte) CMD_NOTIFICATION_INDICATOR, 0x00, (byte) 0x81, 1, 0});
    }

    // ********************************* replies ****************************************************

    private void replyStatus(int cmd, int ext, int status) {
        sendLater(new byte[]{(byte) cmd, (byte) ext, (byte) 0x81, 1, (byte) status});
    }

    /**
     * A failed read: one frame of length 2, [nonzero, error].
     */
    private void replyError(int cmd, int ext) {
        sendLater(new byte[]{(byte) cmd, (byte) ext, (byte) 0x81, 2, 1, STATUS_ERROR});
    }

    private void replyStored(int cmd, int ext, byte[] stored) {
        if (stored == null) replyError(cmd, ext);
        else replyRead(cmd, ext, stored);
    }

    private void replyRead(int cmd, int ext, byte[] payload) {
        final List<byte[]> frames = packets(cmd, ext, payload);
        schedule(replyDelayMs, () -> sendFrames(frames));
    }

    private void sendLater(final byte[] frame) {
        schedule(replyDelayMs, () -> sendFrames(Collections.singletonList(frame)));
    }

    private void schedule(long delay, Runnable runnable) {
        if (!executor.isShutdown())
            executor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    private void sendFrames(List<byte[]> frames) {
        Link current = link;
        if (current == null) return;
        for (byte[] frame : frames) {
            try {
                current.sendFrame(frame);
            } catch (RuntimeException e) {
                // The app failed handling the frame; a real band would not notice.
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits a payload into frames of at most 16 payload bytes, numbered from 1, the last one
     * flagged 0x80 (as BHCommandsFactory does).
     */
    static List<byte[]> packets(int cmd, int ext, byte[] payload) {
        List<byte[]> frames = new ArrayList<>();
        int count = Math.max(1, (payload.length + 15) / 16);
        for (int i = 0; i < count; i++) {
            int offset = i * 16;
            int length = Math.min(16, payload.length - offset);
            byte[] frame = new byte[4 + length];
            frame[0] = (byte) cmd;
            frame[1] = (byte) ext;
            frame[2] = (byte) ((i + 1) | (i == count - 1 ? 0x80 : 0));
            frame[3] = (byte) length;
            System.arraycopy(payload, offset, frame, 4, length);
            frames.add(frame);
        }
        return frames;
    }

    // ********************************* what the band holds (for tests) ****************************

    public boolean isHandshaken() {
        synchronized (lock) { return handshaken; }
    }

    public boolean isTimeSet() {
        synchronized (lock) { return timeSet; }
    }

    /** The band's clock, in the phone's time base. */
    public long getTimeMillis() {
        return System.currentTimeMillis() + clockOffsetMs;
    }

    public byte[] getUserInfo() {
        synchronized (lock) { return userInfo == null ? null : userInfo.clone(); }
    }

    public byte[] getDrinkInfo() {
        synchronized (lock) { return drinkInfo == null ? null : drinkInfo.clone(); }
    }

    public byte[] getAlarms() {
        synchronized (lock) { return alarms.clone(); }
    }

    public void setAlarms(byte[] alarms) {
        synchronized (lock) { this.alarms = alarms.clone(); }
    }

    public byte[] getWeather() {
        synchronized (lock) { return weather == null ? null : weather.clone(); }
    }

    public byte[] getWeather24Hour() {
        synchronized (lock) { return weather24Hour == null ? null : weather24Hour.clone(); }
    }

    public boolean isAgpsOpen() {
        synchronized (lock) { return agpsOpen; }
    }

    public int getAgpsSportType() {
        synchronized (lock) { return agpsSportType; }
    }

    /** The last GPS reply (0 open, 1 stop), -1 before any. */
    public int getGpsReply() {
        synchronized (lock) { return gpsReply; }
    }

    public boolean isCameraOn() {
        synchronized (lock) { return cameraOn; }
    }

    public int getFindDeviceCount() {
        synchronized (lock) { return findDeviceCount; }
    }

    public boolean isUnbound() {
        synchronized (lock) { return unbound; }
    }

    public boolean isDfuRequested() {
        synchronized (lock) { return dfuRequested; }
    }

    /** Messages received, each "type:text". */
    public List<String> getMessages() {
        synchronized (lock) { return new ArrayList<>(messages); }
    }

    /** Calls received: the caller text, or "removed:text" for a call that ended. */
    public List<String> getCalls() {
        synchronized (lock) { return new ArrayList<>(calls); }
    }

    /** Heart-rate measurements taken, oldest first: {year, month, day, hour, minute, bpm}. */
    public List<int[]> getHeartMeasures() {
        synchronized (lock) { return new ArrayList<>(heartMeasures); }
    }

    /** Blood-pressure measurements taken, oldest first: {year, month, day, hour, minute, high, low}. */
    public List<int[]> getBloodMeasures() {
        synchronized (lock) { return new ArrayList<>(bloodMeasures); }
    }

    public List<byte[]> getReceivedFrames() {
        synchronized (lock) { return new ArrayList<>(receivedFrames); }
    }

    /** The generated records of slot T0 (today) .. T7, null for an empty slot. */
    public BandDay getDay(int slot) {
        return days[slot];
    }
}

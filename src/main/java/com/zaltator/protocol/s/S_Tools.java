package com.zaltator.protocol.s;

/**
 * Switches between the two watch families and small helpers of the K6 (S-series) path.
 */
public class S_Tools {

    /**
     * True for the band spoken to by BHUartBinder, false for the K6 watch reached through
     * S_DataManager. Starts false, as S_AncsHelper.is_S_OR_Z does; SearchFragment sets it true
     * before a normal connect.
     */
    public static boolean is_S_OR_Z = false;

    /**
     * Start (seconds since the epoch) of the newest stored day of the K6 watch, set on connect.
     */
    public static long startTime;

    /** Message type used for anything the watch has no own icon for. */
    public static final byte S_NOTIFICATION_OTHER = 13;

    /**
     * The K6 message type for an app type from AncsAppPlatform.S_getAppType: types 2..13 are
     * passed on; anything else (including 1, which the watch shows as a call) becomes 13, "other".
     */
    public static byte getS_notifiactionType(int type) {
        if (type >= 2 && type <= 13) {
            return (byte) type;
        }
        return S_NOTIFICATION_OTHER;
    }

    /**
     * The bits of a byte, highest first: 0x85 gives "10000101".
     */
    public static String byteToBit(byte b) {
        StringBuilder sb = new StringBuilder(8);
        for (int i = 7; i >= 0; i--) {
            sb.append((b >> i) & 0x1);
        }
        return sb.toString();
    }
}

/*
 * Turns a command byte and its extension byte into a log label. nameOf picks the name from the
 * command byte alone, except for 0x07, where the extension byte decides. cmdToString appends both
 * bytes as two-digit hex. parseCMDName does the same for a BHCommandHolder and returns "null" when
 * there is none.
 */
package com.zaltator.protocol.util;

import com.zaltator.protocol.core.BHCommandHolder;

import java.util.Locale;

/**
 * Readable names of band commands for the log, e.g. "USERINFO_READ(0x85/0x00)".
 */
public class CommandName {

    private CommandName() {
    }

    public static String cmdToString(byte cmd, byte ext_cmd) {
        // The & 0xFF turns each signed byte into 0–255 before it is formatted, so (byte) 0x85 with
        // extension 0 reads "USERINFO_READ(0x85/0x00)".
        return String.format(Locale.ENGLISH, "%s(0x%02X/0x%02X)", nameOf(cmd, ext_cmd), cmd & 0xFF, ext_cmd & 0xFF);
    }

    public static String parseCMDName(BHCommandHolder holder) {
        if (holder == null) {
            return "null";
        }
        return cmdToString(holder.cmd, holder.ext_cmd);
    }

    private static String nameOf(byte cmd, byte ext_cmd) {
        // Switching on cmd & 0xFF lets the read commands be written as 0x82–0x91. As a raw signed
        // byte, 0x85 is negative and would match none of these cases. Any code not listed gives
        // "UNKNOWN".
        switch (cmd & 0xFF) {
            case 0x01:
                return "CONNECT";
            case 0x02:
                return "DATE_WRITE";
            case 0x82:
                return "DATE_READ";
            case 0x03:
                return "BLSPEED_WRITE";
            case 0x04:
                return "ALARM_WRITE";
            case 0x84:
                return "ALARM_READ";
            case 0x05:
                return "USERINFO_WRITE";
            case 0x85:
                return "USERINFO_READ";
            case 0x06:
                return "DEVICE_CONTROL";
            case 0x86:
                return "DEVICEINFO_READ";
            case 0x07:
                // Only command 0x07 looks at ext_cmd. Extension 0x0A or 0x0B names it NOTIFY_CALL,
                // and every other extension names it NOTIFY_MESSAGE.
                return ext_cmd == 0x0A || ext_cmd == 0x0B ? "NOTIFY_CALL" : "NOTIFY_MESSAGE";
            case 0x87:
                return "NOTIFICATION_INDICATOR";
            case 0x88:
                return "RECORDDATE_READ";
            case 0x89:
                return "SPORTDETAIL_READ";
            case 0x0B:
                return "RESTORE_FACTORY";
            case 0x0C:
                return "CONTROL_WRITE";
            case 0x8C:
                return "CONTROL_READ";
            case 0x0D:
                return "DRINKINFO_WRITE";
            case 0x8D:
                return "DRINKINFO_READ";
            case 0x10:
                return "AGPS_WRITE";
            case 0x11:
                return "HAND_TEST";
            case 0x12:
                return "WEATHER_WRITE";
            case 0x91:
                return "INSTANT_MEASURE";
            default:
                return "UNKNOWN";
        }
    }
}

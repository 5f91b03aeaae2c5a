package com.zaltator.protocol.s.setting;

import org.litepal.crud.LitePalSupport;

/**
 * The K6 watch's settings as last received from it or saved by the settings screens (one row).
 * Switches are 0 off / 1 on. The fields start at 0 on purpose: updateAll writes what differs from
 * a fresh object, so a screen writes 0 through setToDefault.
 */
public class ReceiveSettingData extends LitePalSupport {

    /** 1 for 24-hour, 0 for 12-hour. */
    public int timeFormat;
    /** 1 metric, 2 imperial. */
    public int metricSystem;
    public int heartDetectionSwitch;

    public int raiseWakeSwitch;
    public int raiseWakeStartHour;
    public int raiseWakeStartMinues;
    public int raiseWakeEndHour;
    public int raiseWakeEndMinues;

    public int notDisturbSwitch;
    public int notDisturbStartHour;
    public int notDisturbStartMinues;
    public int notDisturbEndHour;
    public int notDisturbEndMinues;

    public int drinkSwitch;
    public int drinkStartHour;
    public int drinkStartMinues;
    public int drinkEndHour;
    public int drinkEndMinues;
    /** Minutes. */
    public int drinkInterval;

    public int goalSteps;
    /** kcal. */
    public int goalCalorie;
    public int targetWarn;

    public int sedentarySwitch;
    /** 1 when the reminder pauses over the lunch break. */
    public int sedentaryAaronLi;
    public int sedentaryStartHour;
    public int sedentaryStartMinues;
    public int sedentaryEndHour;
    public int sedentaryEndMinues;
}

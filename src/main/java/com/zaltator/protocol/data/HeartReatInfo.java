package com.zaltator.protocol.data;

import org.litepal.crud.LitePalSupport;

/**
 * One heart-rate measurement the band reported (a row of its own LitePal table); id is the row id.
 */
public class HeartReatInfo extends LitePalSupport {
    public int id;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int heartRate;
}

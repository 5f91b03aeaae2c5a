package com.zaltator.protocol.data;

import org.litepal.crud.LitePalSupport;

/**
 * One blood-pressure measurement the band reported (a row of its own LitePal table); id is the row
 * id, the pressures are in mmHg.
 */
public class BloodInfo extends LitePalSupport {
    public int id;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int bloodMax;
    public int bloodMin;
}

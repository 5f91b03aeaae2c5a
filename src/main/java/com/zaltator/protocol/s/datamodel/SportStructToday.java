package com.zaltator.protocol.s.datamodel;

import java.util.List;

/**
 * The workouts of one day (rows of SportStruct), in start order. Not stored itself.
 */
public class SportStructToday {

    private final String date;
    private final List<SportStruct> structList;

    public SportStructToday(String date, List<SportStruct> structList) {
        this.date = date;
        this.structList = structList;
    }

    public String getDate() {
        return date;
    }

    public List<SportStruct> getStructList() {
        return structList;
    }
}

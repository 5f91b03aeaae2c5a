package com.zaltator.app.fragments.sleep.models;

import android.content.Context;

import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHSleepInfo;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.SleepDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The per-day sleep read shared by the week, month and year queries, for both device families.
 */
final class SleepRecords {

    private SleepRecords() {
    }

    /**
     * One valid SleepShortModel per date string, in the same order; a day without a record has
     * zero values. Null when the band's table could not be read.
     */
    static ArrayList<SleepShortModel> queryDays(Context context, List<String> dateStrList) {
        ArrayList<SleepShortModel> dataList = new ArrayList<>();
        if (S_Tools.is_S_OR_Z) {
            ArrayList<byte[]> list = BHSQLiteOpenHelper.getInstance(context).querySportInfo("SportSleep", new ArrayList<>(dateStrList));
            if (list == null)
                return null;
            // The parser is reused across days; only the header fields are needed here.
            BHSleepInfo info = new BHSleepInfo();
            for (byte[] data : list) {
                SleepShortModel model = new SleepShortModel(true);
                if (data != null) {
                    info.parseWithBytes(data, false);
                    model.totalSleepMinutes = info.totalSleepMinutes;
                    model.totalDeepMinutes = info.deepSleepMinutes;
                }
                dataList.add(model);
            }
        } else {
            for (String dateStr : dateStrList) {
                SleepShortModel model = new SleepShortModel(true);
                SleepDetails details = S_DataManager.getInstance().getSleepDetails(dateStr);
                if (details != null) {
                    // The watch keeps its durations in seconds, as SleepDayPresenter reads them.
                    model.totalSleepMinutes = details.totalSleepMinutes / 60;
                    model.totalDeepMinutes = details.deepSleepMinutes / 60;
                }
                dataList.add(model);
            }
        }
        return dataList;
    }
}

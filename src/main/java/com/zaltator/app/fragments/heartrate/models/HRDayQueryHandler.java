/*
 * Runs the day heart-rate lookup for a Date through the shared query handler and task base
 * classes. The task turns the date into a storage key. Depending on S_Tools.is_S_OR_Z, it either
 * parses stored bytes into a BHHeartInfo or gets a HeartDeatils from S_DataManager. Callers must
 * check which type they got.
 */
package com.zaltator.app.fragments.heartrate.models;

import android.content.Context;

import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryHandlerBase;
import com.zaltator.app.models.QueryParam;
import com.zaltator.app.models.QueryTaskBase;
import com.zaltator.app.models.QueryTaskCallback;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHHeartInfo;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.HeartDeatils;

import java.util.Date;

public class HRDayQueryHandler extends QueryHandlerBase<Date> {

    public HRDayQueryHandler(Context context, QueryCallback callback) {
        super(context, callback);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        return new DayQueryTask(mContext, mTaskCallback);
    }

    private static class DayQueryTask extends QueryTaskBase {
        DayQueryTask(Context context, QueryTaskCallback callback) {
            super(context, callback);
        }

        @Override
        protected Object doQuery(QueryParam param) {
            Object data = param.getParam();
            // A parameter that is not a Date gives a null result rather than an exception.
            if (!(data instanceof Date)){
                return null;
            }
            String dateStr = BHSQLiteOpenHelper.formatDateStr(((Date) data).getTime());

            if (S_Tools.is_S_OR_Z) {
                BHHeartInfo heartInfo = null;

                byte[] byteheart = BHSQLiteOpenHelper.getInstance(getContext()).
                        readSportInfo(dateStr, "SportHeart");
                // With no stored bytes for the day, heartInfo stays null, which the presenter
                // shows as zero values.
                if (byteheart != null) {
                    heartInfo = new BHHeartInfo();
                    heartInfo.parseWithBytes(byteheart);
                }
                return heartInfo;
            }
            else {
                HeartDeatils d = S_DataManager.getInstance().getHeartDeatils(dateStr);
                return d;
            }
        }
    }
}

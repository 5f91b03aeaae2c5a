/*
 * Runs the sport screen's one-day query: the handler hands the base class a DayQueryTask, and that
 * task turns a Date into a result list with exactly three slots. When S_Tools.is_S_OR_Z is set,
 * three stored blobs for the formatted day are read from BHSQLiteOpenHelper and each is parsed
 * into its data object. Otherwise, three models for the same day string are fetched from
 * S_DataManager. Either way, a missing piece is stored as null in its slot, so positions stay
 * fixed. The slot order differs between the two branches.
 */
package com.zaltator.app.fragments.sport.models;

import android.content.Context;

import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryHandlerBase;
import com.zaltator.app.models.QueryParam;
import com.zaltator.app.models.QueryTaskBase;
import com.zaltator.app.models.QueryTaskCallback;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.data.BHStepsInfo;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.SportHourSteps;
import com.zaltator.protocol.s.datamodel.SportStructToday;
import com.zaltator.protocol.s.datamodel.SportTotal;

import java.util.ArrayList;
import java.util.Date;

/**
 * 描述：运动界面 - 日界面数据的数据库查询
 */
public class SportDayQueryHandler extends QueryHandlerBase<Date> {

    public SportDayQueryHandler(Context context, QueryCallback callback) {
        super(context, callback);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        // Gives the base class a DayQueryTask bound to the handler's mContext and mTaskCallback.
        return new DayQueryTask(mContext, mTaskCallback);
    }

    private static class DayQueryTask extends QueryTaskBase {

        DayQueryTask(Context context, QueryTaskCallback callback) {
            super(context, callback);
        }

        @Override
        protected Object doQuery(QueryParam param) {
            // instanceof is also false for null, so a null or non-Date parameter ends the query
            // with a null result.
            if (!(param.getParam() instanceof Date)) {
                return null;
            }

            // The same day string is the lookup key in both branches.
            String dateStr = BHSQLiteOpenHelper.formatDateStr((Date) param.getParam());
            if (S_Tools.is_S_OR_Z) {
                String[] sqlKeys = {"SportWalk", "SportTotal", "SportExercise"};
                ArrayList<byte[]> list = BHSQLiteOpenHelper.getInstance(getContext()).querySportInfoWithKeys(sqlKeys, dateStr);
                // One blob is expected per key, in key order. Any other size is treated as a
                // failed query, and the whole result is null rather than a partial list.
                if (list == null || list.size() != 3) {
                    return null;
                }

                ArrayList<Object> rstList = new ArrayList<>();

                // Slot 0 holds steps, slot 1 the day's totals and slot 2 exercise, matching the
                // order of sqlKeys.
                if (list.get(0) != null) {
                    BHStepsInfo mStepsInfo = new BHStepsInfo();
                    mStepsInfo.parseWithBytes(list.get(0));
                    rstList.add(mStepsInfo);
                } else {
                    rstList.add(null);
                }

                if (list.get(1) != null) {
                    BHTotalSportInfo mTotalSportInfo = new BHTotalSportInfo();
                    mTotalSportInfo.parseWithBytes(list.get(1));
                    rstList.add(mTotalSportInfo);
                } else {
                    rstList.add(null);
                }

                if (list.get(2) != null) {
                    BHExerciseInfo mExerciseInfo = new BHExerciseInfo();
                    // Unlike the other two blobs, the exercise blob is parsed with parseWithData.
                    mExerciseInfo.parseWithData(list.get(2));
                    rstList.add(mExerciseInfo);
                    Logger.d(" #### 进入2222");
                } else {
                    rstList.add(null);
                }
                return rstList;
            } else {
                //运动详情
                S_DataManager.getInstance().getSportDetails();
                // In this branch, slot 0 is the day total, slot 1 the hourly steps and slot 2 the
                // day's detailed records.
                ArrayList<Object> mSportDayList = new ArrayList<>();
                //当天运动总计数据
                SportTotal mDayDataTotal = S_DataManager.getInstance().getOldSportTotal(dateStr);
                if (mDayDataTotal != null) {
                    mSportDayList.add(mDayDataTotal);
                } else {
                    mSportDayList.add(null);
                }
                //24小时运动数据
                SportHourSteps mSportHourStep = S_DataManager.getInstance().getHourStepsArray(dateStr);
                if (mSportHourStep != null) {
                    mSportDayList.add(mSportHourStep);
                } else {
                    mSportDayList.add(null);
                }
                //当天运动详细数据
                SportStructToday mSportDayDetails = S_DataManager.getInstance().getListSportStruct(dateStr);
                if (mSportDayDetails != null) {
                    mSportDayList.add(mSportDayDetails);
                } else {
                    mSportDayList.add(null);
                }
                // The list always has three entries here, although any of them may be null.
                return mSportDayList;
            }
        }
    }
}

package com.zaltator.app.features.agps.presenters;

import android.os.Handler;
import android.os.Looper;

import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.data.AgpsTrack;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.data.BHExerciseItem;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.s.S_Tools;

import java.util.Calendar;

/**
 * The result screen of a run. While it shows (onStart to onStop) it asks the band for today's
 * exercise records; the band's record of the same run (same start minute) fills the run's steps,
 * calories, stride frequency and heart rates through AgpsResultData.updateExerciseItem, whose
 * observers (the result pages) then redraw.
 */
public class AgpsResultPresenter {

    /**
     * The result fragment; the presenter only drives the data, the pages observe it.
     */
    public interface AGpsResultView {
    }

    private final AGpsResultView mView;
    private final AgpsResultData mResultData;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void observeValue(Object obj, String keyPath, String event) {
            if (!"com.davergame.util.jkvo.kvo.did.change".equals(event)) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    matchExercise(BHDataManager.getInstance().todayExerciseInfo);
                }
            });
        }
    };

    public AgpsResultPresenter(AGpsResultView view, AgpsResultData resultData) {
        mView = view;
        mResultData = resultData;
    }

    public void onStart() {
        // Only the band keeps exercise records of A-GPS runs.
        if (!S_Tools.is_S_OR_Z || mResultData == null) {
            return;
        }
        BHDataManager.getInstance().addObserverForTodayExerciseInfo(mObserver);
        matchExercise(BHDataManager.getInstance().todayExerciseInfo);
        BHDataManager.getInstance().readTodayExerciseInfo();
    }

    public void onStop() {
        if (!S_Tools.is_S_OR_Z || mResultData == null) {
            return;
        }
        BHDataManager.getInstance().removeObserverForTodayExerciseInfo(mObserver);
    }

    /**
     * Takes the band's record that started in the same minute as the run, if there is one.
     */
    private void matchExercise(BHExerciseInfo info) {
        if (info == null || info.exerciseItems == null) {
            return;
        }
        AgpsTrack track = mResultData.getTrack();
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(track.startTime);
        int count = Math.min(info.exerciseLength, info.exerciseItems.length);
        for (int i = 0; i < count; i++) {
            BHExerciseItem item = info.exerciseItems[i];
            if (item == null) {
                continue;
            }
            boolean sameDay = info.year == start.get(Calendar.YEAR)
                    && info.month == start.get(Calendar.MONTH) + 1
                    && info.day == start.get(Calendar.DAY_OF_MONTH);
            if (sameDay && item.exerciseStartHour == start.get(Calendar.HOUR_OF_DAY)
                    && item.exerciseStartMinute == start.get(Calendar.MINUTE)) {
                mResultData.updateExerciseItem(item);
                return;
            }
        }
    }
}

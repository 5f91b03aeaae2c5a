/*
 * Relays today's sport totals to a listener together with a step-goal completion rate, and picks
 * one of two data sources using the S_Tools.is_S_OR_Z flag. When the flag is set, totals come from
 * BHDataManager, pushed by key-value observation of the todayTotalInfo key between onStart and
 * onStop. Otherwise they come from S_DataManager, which calls onDataChanage once the constructor
 * has registered this object. requireUpdate pulls the current totals on demand, and every path
 * ends in notifyTotalSportInfoChanged, which casts the object to the type of the active source.
 */
package com.zaltator.app.managers;

import android.content.Context;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.manager.BHCalculator;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.SportTotal;

public class InstantsDelegate implements JKVObserver, S_DataManager.onDataChangeInterface{
    private Context mContext;

    private OnInstantsUpdateListener mOnInstantsUpdateListener;

    @Override
    public void onDataChanage(Object object) {
        notifyTotalSportInfoChanged(object);
    }


    public interface OnInstantsUpdateListener {
        /**
         * totalSportInfo is a BHTotalSportInfo or a SportTotal depending on S_Tools.is_S_OR_Z, so
         * the listener must cast it the same way.
         */
        void onSportInstantsUpdate(Object totalSportInfo, float stepsRate);
    }

    public InstantsDelegate(Context context, OnInstantsUpdateListener listener) {
        this.mContext = context;
        this.mOnInstantsUpdateListener = listener;
        // Registration happens at construction, not in onStart, so updates from S_DataManager do
        // not depend on onStart and onStop.
        S_DataManager.getInstance().setOnDataChanageInterface(this);
    }

    public void onStart() {
        BHDataManager.getInstance().addObserverForKey(this, "BHDataManager:todayTotalInfo");
    }

    public void onStop() {
        BHDataManager.getInstance().removeObserver(this, "BHDataManager:todayTotalInfo");
    }

    public void requireUpdate() {
        if (S_Tools.is_S_OR_Z){
            BHDataManager dataManager = BHDataManager.getInstance();
            notifyTotalSportInfoChanged(dataManager.todayTotalInfo);
        }else {
            S_DataManager dataManager = S_DataManager.getInstance();
            notifyTotalSportInfoChanged(dataManager.getSportTotal());
        }

    }

    @Override
    public void receivedNotification(String notificationName, Object object) {

    }

    @Override
    public void observeValue(Object newValue, String keyPath, String notificationName) {
        // The notification name and the key path must both match; any other change is ignored.
        if (notificationName.equals("com.davergame.util.jkvo.kvo.did.change") && keyPath.equals("BHDataManager:todayTotalInfo")) {
            notifyTotalSportInfoChanged(newValue);
        }
    }

    private void notifyTotalSportInfoChanged(Object totalSportInfo) {
        if (S_Tools.is_S_OR_Z){
            // The object must be the type for the active flag. A null passes the cast and is
            // dropped on the next line.
            BHTotalSportInfo bhTotalSportInfo = (BHTotalSportInfo) totalSportInfo;
            if (bhTotalSportInfo == null) return;
            float stepsRate = calcStepsAchieveRate(bhTotalSportInfo.todaySteps);
            if (mOnInstantsUpdateListener != null) {
                mOnInstantsUpdateListener.onSportInstantsUpdate(bhTotalSportInfo, stepsRate);
            }
        }else {
            SportTotal bhTotalSportInfo = (SportTotal) totalSportInfo;
            if (bhTotalSportInfo == null) return;
            float stepsRate = BHCalculator.S_calcStepCompletionRate(bhTotalSportInfo.getWalkSteps());
            if (mOnInstantsUpdateListener != null) {
                mOnInstantsUpdateListener.onSportInstantsUpdate(bhTotalSportInfo, stepsRate);
            }
        }

    }

    private float calcStepsAchieveRate(int steps) {
        int stepsGoal = BHDataManager.getInstance().userInfoExtension.getUserInfo().stepsGoal;
        // For example, 7500 steps against a goal of 10000 gives 0.75, and the rate goes above 1
        // once the goal is passed. A goal of zero returns 0 instead of an infinite float.
        if (stepsGoal == 0) return 0.0f;
        else return (float) steps / (float) stepsGoal;
    }
}

/*
 * Bridges the shared BHDataManager singleton and one screen's listener for user and drink
 * settings. Between onStart and onStop it observes the "UserInfo" and "DrinkInfo" keys. Each
 * did-change event for either key pushes both current extensions to the listener together, as an
 * explicit requireUserInfo call does. The two save methods skip the request when the candidate
 * equals the cached extension. Otherwise they hand it to the data manager and pass the returned
 * code to alertRequestResult. Saving-progress notifications become toasts shown with the stored
 * context.
 */
package com.zaltator.app.managers;

import android.content.Context;
import android.util.Log;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.extension.BHDrinkInfoExtension;
import com.zaltator.protocol.extension.BHUserInfoExtension;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.boAt.wearables.R;

public class UserInfoDelegate extends BaseManager implements JKVObserver {

    private Context mContext;
    /**
     * May be null, in which case notifyUserInfoUpdate drops every update without error.
     */
    private OnUserInfoUpdateListener mOnUserInfoUpdateListener;

    public UserInfoDelegate(Context context, OnUserInfoUpdateListener listener) {
        mContext = context;
        mOnUserInfoUpdateListener = listener;
    }

    private BHDataManager getDataManager() {
        return BHDataManager.getInstance();
    }

    /**
     * Reads the currently cached values on demand, so a caller can get data without waiting for a
     * change event.
     */
    public void requireUserInfo() {
        notifyUserInfoUpdate(BHDataManager.getInstance().userInfoExtension,
                BHDataManager.getInstance().drinkInfoExtension);
    }

    @Override
    public void onStart() {
        // The key strings here must match the ones passed to removeObserver in onStop exactly.
        BHDataManager.getInstance().addObserverForKey(this, "UserInfo");
        BHDataManager.getInstance().addObserverForKey(this, "DrinkInfo");
    }

    @Override
    public void onStop() {
        BHDataManager.getInstance().removeObserver(this, "UserInfo");
        BHDataManager.getInstance().removeObserver(this, "DrinkInfo");
    }

    @Override
    public void observeValue(Object o, String s, String s1) {
        // Only did-change events are handled, and any other change kind is ignored. Both keys lead
        // to the same call, so the listener always receives both extensions even when only one of
        // them changed.
        if (s1.equals("com.davergame.util.jkvo.kvo.did.change")) {
            if (s.equals("UserInfo")) {
                notifyUserInfoUpdate(BHDataManager.getInstance().userInfoExtension,
                        BHDataManager.getInstance().drinkInfoExtension);
            } else if (s.equals("DrinkInfo")) {
                notifyUserInfoUpdate(BHDataManager.getInstance().userInfoExtension,
                        BHDataManager.getInstance().drinkInfoExtension);
            }
        }
    }

    @Override
    public void receivedNotification(String name, Object object) {
        // User and drink saves go through the same three stages (saving, success, failed) and map
        // to the same three strings. Unknown names fall through with no effect. The failure cases
        // also write a debug log line.
        switch (name) {
            case "SAVING_USERINFO":
                ToastUtils.toast(mContext, R.string.settings_saving);
                break;
            case "SAVING_USERINFO_SUCCESS":
                ToastUtils.toast(mContext, R.string.settings_saving_success);
                break;
            case "SAVING_USERINFO_FAILED":
                ToastUtils.toast(mContext, R.string.settings_saving_failed);
                Log.d("ProfileFramgent", "Saving Userinfo failed");
                break;
            case "SAVING_DRINKINFO":
                ToastUtils.toast(mContext, R.string.settings_saving);
                break;
            case "SAVING_DRINKINFO_SUCCESS":
                ToastUtils.toast(mContext, R.string.settings_saving_success);
                break;
            case "SAVING_DRINKINFO_FAILED":
                ToastUtils.toast(mContext, R.string.settings_saving_failed);
                Log.d("ProfileFramgent", "Saving Drinkinfo failed");
                break;
        }
    }

    private void notifyUserInfoUpdate(BHUserInfoExtension userInfoExtension,
                                  BHDrinkInfoExtension drinkInfoExtension) {
        if (mOnUserInfoUpdateListener != null) {
            mOnUserInfoUpdateListener.onUserInfoUpdate(userInfoExtension, drinkInfoExtension);
        }
    }

    public void trySaveSettings(BHUserInfoExtension toSaveUserInfo) {
        // Relies on the extension's equals, so an unchanged form sends no save request and shows
        // no result alert.
        if (toSaveUserInfo.equals(getDataManager().userInfoExtension)) {
            Logger.d("toSaveUserInfo is equal to cached.");
            return;
        }

        // The integer status returned by the data manager goes to alertRequestResult, which is
        // inherited rather than declared here.
        int result = BHDataManager.getInstance().saveUserInfo(toSaveUserInfo);
        alertRequestResult(mContext, result);
    }

    public void trySaveDrinkSettings(BHDrinkInfoExtension toSaveDrinkInfo) {
        if (toSaveDrinkInfo.equals(getDataManager().drinkInfoExtension)) {
            Logger.d("toSaveDrinkInfo is equal to cached.");
            return;
        }

        int result = BHDataManager.getInstance().saveDrinkInfo(toSaveDrinkInfo);
        alertRequestResult(mContext, result);
    }

    /**
     * Receives user and drink info as a pair. Each argument is whatever the data manager holds at
     * that moment and is not checked for null before delivery.
     */
    public interface OnUserInfoUpdateListener {
        void onUserInfoUpdate(BHUserInfoExtension userInfo, BHDrinkInfoExtension drinkInfo);
    }
}

/*
 * newInstance loads the saved payload, or fresh defaults with the phone's language, and callers
 * then change the wrapped record through getUserInfo, the flag setters and setDisplayLanguage
 * before saveToPreference stores it again. Each flag is one bit of functionSwitch, and each setter
 * changes only its own bit and leaves the others as they are. clone, equals and hashCode all go
 * through the 36 bytes from getDataBytes, so a field counts only as far as its encoding keeps it.
 */
package com.zaltator.protocol.extension;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.os.ConfigurationCompat;

import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.data.BHUserInfo;
import com.zaltator.protocol.manager.BHLanguageHelper;

import java.util.Arrays;
import java.util.Locale;

/**
 * BHUserInfo with its switch bits as flags, content equality (two extensions are equal when their
 * payloads are, which lets a caller skip a save that changes nothing) and storage in the
 * "UserInfo" SharedPreferences as the Base64 of the payload.
 */
public class BHUserInfoExtension {

    private static final String SHP_NAME_USERINFO = "UserInfo";
    private static final String SHP_KEY_USERINFO_BYTES = "UserInfoBytes";

    private final BHUserInfo mUserInfo;

    /**
     * The stored user info, or the defaults with the phone's language when none is stored.
     */
    public static BHUserInfoExtension newInstance(Context context) {
        return new BHUserInfoExtension(resumeFromPreference(context));
    }

    private BHUserInfoExtension(BHUserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public BHUserInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * An independent copy: edits to it do not reach this instance.
     */
    @Override
    public BHUserInfoExtension clone() {
        BHUserInfo userInfo = new BHUserInfo();
        // Fields sent as one byte survive only as their low 8 bits: height 300 is written as
        // (byte) 300 and parsed back as 44.
        userInfo.parseWithBytes(mUserInfo.getDataBytes());
        return new BHUserInfoExtension(userInfo);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BHUserInfoExtension)) {
            return false;
        }
        // Two records whose fields differ only beyond their encoded width compare equal.
        return ProtocolUtils.equals(mUserInfo.getDataBytes(), ((BHUserInfoExtension) obj).mUserInfo.getDataBytes());
    }

    @Override
    public int hashCode() {
        // Consistent with equals because both read the same payload; the record is mutable, so an
        // instance edited while inside a hash set keeps a stale hash.
        return Arrays.hashCode(mUserInfo.getDataBytes());
    }

    //******************************************* 开关 ***********************************************

    private boolean isSwitchOn(int mask) {
        // All bits of mask must be set; every mask used here has a single bit, so this tests that
        // one bit.
        return (mUserInfo.functionSwitch & mask) == mask;
    }

    private void setSwitch(int mask, boolean on) {
        // OR sets the bit and AND with the complement clears it: the default 0x58 with call remind
        // turned off becomes 0x58 & ~0x08 = 0x50.
        if (on) {
            mUserInfo.functionSwitch |= mask;
        } else {
            mUserInfo.functionSwitch &= ~mask;
        }
    }

    public boolean isImperial() {
        return isSwitchOn(BHUserInfo.SWITCH_IMPERIAL);
    }

    public void setImperialEnabled(boolean enabled) {
        setSwitch(BHUserInfo.SWITCH_IMPERIAL, enabled);
    }

    public boolean isFahrenheit() {
        return isSwitchOn(BHUserInfo.SWITCH_FAHRENHEIT);
    }

    public void setFahrenheitEnabled(boolean enabled) {
        setSwitch(BHUserInfo.SWITCH_FAHRENHEIT, enabled);
    }

    /**
     * No setter exists for this bit here; it changes only through a parsed payload or a direct
     * write to functionSwitch.
     */
    public boolean is12HourSystem() {
        return isSwitchOn(BHUserInfo.SWITCH_12_HOUR);
    }

    public boolean isCallRemindEnabled() {
        return isSwitchOn(BHUserInfo.SWITCH_CALL_REMIND);
    }

    public void setCallRemindEnabled(boolean enabled) {
        setSwitch(BHUserInfo.SWITCH_CALL_REMIND, enabled);
    }

    public boolean isMessageRemindEnabled() {
        return isSwitchOn(BHUserInfo.SWITCH_MESSAGE_REMIND);
    }

    public void setMessageRemindEnabled(boolean enabled) {
        setSwitch(BHUserInfo.SWITCH_MESSAGE_REMIND, enabled);
    }

    public boolean isRestingHeartMonitorEnabled() {
        return isSwitchOn(BHUserInfo.SWITCH_RESTING_HEART);
    }

    public void setRestingHeartMonitorEnabled(boolean enabled) {
        setSwitch(BHUserInfo.SWITCH_RESTING_HEART, enabled);
    }

    public boolean isRollToLightEnabled() {
        return isSwitchOn(BHUserInfo.SWITCH_ROLL_TO_LIGHT);
    }

    public void setRollToLightEnabled(boolean enabled) {
        setSwitch(BHUserInfo.SWITCH_ROLL_TO_LIGHT, enabled);
    }

    public boolean isSedentaryRemindEnabled() {
        return isSwitchOn(BHUserInfo.SWITCH_SEDENTARY_REMIND);
    }

    public void setSedentaryRemindEnabled(boolean enabled) {
        setSwitch(BHUserInfo.SWITCH_SEDENTARY_REMIND, enabled);
    }

    public boolean isHighHeartRemindEnabled() {
        return isSwitchOn(BHUserInfo.SWITCH_HIGH_HEART_REMIND);
    }

    public boolean isLowHeartRemindEnabled() {
        return isSwitchOn(BHUserInfo.SWITCH_LOW_HEART_REMIND);
    }

    public void setHeartRemindEnabled(boolean highEnabled, boolean lowEnabled) {
        // The two heart alarms are separate bits, so either can be on without the other.
        setSwitch(BHUserInfo.SWITCH_HIGH_HEART_REMIND, highEnabled);
        setSwitch(BHUserInfo.SWITCH_LOW_HEART_REMIND, lowEnabled);
    }

    //******************************************* 语言 ***********************************************

    /**
     * The band shows the phone's current language (English when the band does not have it).
     */
    public void setDisplayLanguage() {
        // Locale.getDefault() is the process default, which can differ from a context's
        // configuration; the overload below reads the configuration instead.
        mUserInfo.displayLanguage = (byte) BHLanguageHelper.getLanguageIndex(Locale.getDefault());
    }

    /**
     * As setDisplayLanguage(), with the language of the context's configuration.
     */
    public void setDisplayLanguage(Context context) {
        // Only the first, preferred locale of the configuration's list is used.
        mUserInfo.displayLanguage = (byte) BHLanguageHelper.getLanguageIndex(
                ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0));
    }

    //******************************************* 本地存储相关 ***********************************************

    public void saveToPreference(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHP_NAME_USERINFO, Context.MODE_PRIVATE).edit();
        editor.putString(SHP_KEY_USERINFO_BYTES, Base64.encodeToString(mUserInfo.getDataBytes(), Base64.DEFAULT));
        // apply() writes in the background and does not report failure.
        editor.apply();
    }

    private static BHUserInfo resumeFromPreference(Context context) {
        SharedPreferences shp = context.getSharedPreferences(SHP_NAME_USERINFO, Context.MODE_PRIVATE);
        BHUserInfo userInfo = new BHUserInfo();
        String bytesString = shp.getString(SHP_KEY_USERINFO_BYTES, null);
        // The phone's language is taken only when nothing is stored; a saved payload keeps the
        // language it was saved with until setDisplayLanguage is called.
        if (TextUtils.isEmpty(bytesString)) {
            userInfo.displayLanguage = (byte) BHLanguageHelper.getLanguageIndex(Locale.getDefault());
        } else {
            // A stored payload shorter than 36 bytes keeps the defaults for every field after the
            // point where reading stopped.
            userInfo.parseWithBytes(Base64.decode(bytesString, Base64.DEFAULT));
        }
        return userInfo;
    }
}

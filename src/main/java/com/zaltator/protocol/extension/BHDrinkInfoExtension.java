/*
 * newInstance rebuilds the record from the stored payload, callers then edit it in place through
 * getDrinkInfo or the flag setters, and saveToPreference writes its current payload back. clone,
 * equals and hashCode all work on the 8 bytes from getDataBytes, so they see a field only as far
 * as its encoded form keeps it.
 */
package com.zaltator.protocol.extension;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.data.BHDrinkInfo;

import java.util.Arrays;

/**
 * BHDrinkInfo with its flags, content equality (equal payloads) and storage in the "DrinkInfo"
 * SharedPreferences as the Base64 of the payload.
 */
public class BHDrinkInfoExtension {

    private static final String SHP_NAME_DRINKINFO = "DrinkInfo";
    private static final String SHP_KEY_DRINKINFO_BYTES = "DrinkInfoBytes";

    private final BHDrinkInfo mDrinkInfo;

    /**
     * The stored drink info, or the defaults when none is stored.
     */
    public static BHDrinkInfoExtension newInstance(Context context) {
        // The new extension owns the freshly parsed record, so it shares no state with other
        // instances.
        return new BHDrinkInfoExtension(resumeFromPreference(context));
    }

    private BHDrinkInfoExtension(BHDrinkInfo drinkInfo) {
        mDrinkInfo = drinkInfo;
    }

    public BHDrinkInfo getDrinkInfo() {
        return mDrinkInfo;
    }

    /**
     * An independent copy: edits to it do not reach this instance.
     */
    @Override
    public BHDrinkInfoExtension clone() {
        BHDrinkInfo drinkInfo = new BHDrinkInfo();
        // Copying by encoding and parsing again keeps only what the payload holds: drinkInterval
        // 70000 is written as 16 bits and comes back as 4464 (70000 - 65536).
        drinkInfo.parseWithBytes(mDrinkInfo.getDataBytes());
        return new BHDrinkInfoExtension(drinkInfo);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BHDrinkInfoExtension)) {
            return false;
        }
        // Two records whose int fields differ only above the low 16 bits encode to the same bytes
        // and count as equal.
        return ProtocolUtils.equals(mDrinkInfo.getDataBytes(), ((BHDrinkInfoExtension) obj).mDrinkInfo.getDataBytes());
    }

    @Override
    public int hashCode() {
        // Built from the same bytes as equals, so equal objects hash alike; the record is mutable,
        // so the hash of an instance already inside a hash set goes stale once it is edited.
        return Arrays.hashCode(mDrinkInfo.getDataBytes());
    }

    /**
     * Whether dates show the month before the day (date order 0).
     */
    public boolean isDate() {
        return mDrinkInfo.monthdayorder == 0;
    }

    public boolean isDrinkEnabled() {
        return mDrinkInfo.drinkSet != 0;
    }

    public void setDrinkEnabled(boolean enabled) {
        // isDrinkEnabled treats any non-zero byte as on, but this writes exactly 1.
        mDrinkInfo.drinkSet = (byte) (enabled ? 1 : 0);
    }

    //******************************************* 本地存储相关 ***********************************************

    public void saveToPreference(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHP_NAME_DRINKINFO, Context.MODE_PRIVATE).edit();
        editor.putString(SHP_KEY_DRINKINFO_BYTES, Base64.encodeToString(mDrinkInfo.getDataBytes(), Base64.DEFAULT));
        // apply() commits in the background, so the stored value may not be on disk yet when this
        // returns.
        editor.apply();
    }

    private static BHDrinkInfo resumeFromPreference(Context context) {
        SharedPreferences shp = context.getSharedPreferences(SHP_NAME_DRINKINFO, Context.MODE_PRIVATE);
        BHDrinkInfo drinkInfo = new BHDrinkInfo();
        String bytesString = shp.getString(SHP_KEY_DRINKINFO_BYTES, null);
        // With nothing stored, the defaults stay (reminders from 9 to 21, both intervals 60
        // minutes); a stored payload shorter than 8 bytes keeps the defaults of the fields after
        // the cut.
        if (!TextUtils.isEmpty(bytesString)) {
            drinkInfo.parseWithBytes(Base64.decode(bytesString, Base64.DEFAULT));
        }
        return drinkInfo;
    }
}

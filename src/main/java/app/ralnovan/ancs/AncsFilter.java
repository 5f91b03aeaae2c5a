package app.ralnovan.ancs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Tells AncsService which packages may reach the band, from AncsHelper's mask. Between register and
 * unregister it follows changes of the stored mask.
 */
public class AncsFilter {

    private final Context mContext;
    private volatile int mMask;

    private final SharedPreferences.OnSharedPreferenceChangeListener mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (AncsHelper.KEY_ANCS_MASK.equals(key)) {
                mMask = AncsHelper.getAncsMask(mContext);
            }
        }
    };

    public AncsFilter(Context context) {
        mContext = context.getApplicationContext();
        mMask = AncsHelper.getAncsMask(mContext);
    }

    public void register(Context context) {
        mMask = AncsHelper.getAncsMask(mContext);
        AncsHelper.preferences(mContext).registerOnSharedPreferenceChangeListener(mListener);
    }

    public void unregister(Context context) {
        AncsHelper.preferences(mContext).unregisterOnSharedPreferenceChangeListener(mListener);
    }

    /**
     * Whether the package's flag (the "other" flag for unknown apps) is set in the mask.
     */
    public boolean isPckEnabled(String packageName) {
        return (mMask & AncsAppPlatform.fromPackageName(packageName).getFlag()) != 0;
    }
}

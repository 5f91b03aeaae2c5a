package com.zaltator.app.assistant;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.zaltator.protocol.UserDefaults;
import com.boAt.wearables.R;

/**
 * Short UI sounds (the circle menu's gear tick). Loaded while the host activity is started and
 * released when it stops; silent while the app's sound-effect switch is off.
 */
public class SoundEffectHelper {

    private static SoundEffectHelper sInstance;

    private SoundPool mSoundPool;
    private int mGearSoundId;

    private SoundEffectHelper() {
    }

    public static synchronized SoundEffectHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SoundEffectHelper();
        }
        return sInstance;
    }

    public void load(Context context) {
        if (mSoundPool != null) {
            return;
        }
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        mSoundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attributes).build();
        mGearSoundId = mSoundPool.load(context.getApplicationContext(), R.raw.gear_sound, 1);
    }

    public void playGearSound(Context context) {
        if (mSoundPool == null || !UserDefaults.isSoundEffectEnable(context)) {
            return;
        }
        mSoundPool.play(mGearSoundId, 1f, 1f, 1, 0, 1f);
    }

    /** Releases the loaded sounds; the next getInstance().load(...) loads them again. */
    public static synchronized void destroy() {
        if (sInstance != null) {
            if (sInstance.mSoundPool != null) {
                sInstance.mSoundPool.release();
                sInstance.mSoundPool = null;
            }
            sInstance = null;
        }
    }
}

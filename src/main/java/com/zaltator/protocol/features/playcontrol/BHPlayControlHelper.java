/*
 * Turns numeric control events into phone actions: media key presses sent through AudioManager,
 * music-stream volume steps, and a find-phone alarm that plays the default ringtone at full ring
 * volume and vibrates. onMusicControl is the single entry point and dispatches on the event code.
 * The alarm methods share the ringtone, the saved ring volume and a raised flag under the object's
 * lock. A later ring or stopRingtone therefore makes the pending timer thread skip its volume
 * restore. A static helper also runs an external command and returns its standard output.
 */
package com.zaltator.protocol.features.playcontrol;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltator.protocol.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class BHPlayControlHelper {
    /**
     * 震动的时间
     */
    private static final long RING_DURATION = 10000;
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    private Context mContext;
    /**
     * Set from uptime at construction; onMusicControl ignores every event while it is zero or
     * negative.
     */
    private long mEventTime;
    private Vibrator mVibrator;
    private Ringtone ringtone;
    /**
     * Ring volume saved before the find-phone alarm raised it, written back when the alarm ends or
     * is stopped.
     */
    private int current;
    /**
     * True between saving current and restoring it, so a repeated ring does not save the already
     * maxed volume as the original.
     */
    private boolean mRingVolumeRaised;
    /**
     * Wall-clock time of the last accepted find-phone request; starting at 0 lets the first
     * request pass the 10 s throttle.
     */
    private long mCurMillisecond;

    public BHPlayControlHelper(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mEventTime = SystemClock.uptimeMillis();
    }


    public void onMusicControl(int event) {
        if (mEventTime <= 0) {
            Logger.w(" ##### mEventTime <= 0");
            return;
        }
        Log.d("PlayControl", "#### onMusicControl: " + event);

        //是否是播放相关的事件类型
        switch (event) {
            // Codes 1 and 2 both toggle play/pause, 3 is previous, 4 is next, 5 and 6 step the
            // volume, 12 starts and 13 stops the find-phone alarm, and any other code is ignored.
            case 4:
                sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            case 3:
                sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            case 1:
            case 2:
                play_pause();
                break;
            case 5:
                volumeUp();
                break;
            case 12:
                // Throttles ringing to once per RING_DURATION: a request at t=0 rings, a repeat at
                // t=4000 ms is dropped, and one at t=10001 ms rings again.
                if (System.currentTimeMillis() - mCurMillisecond > RING_DURATION) {
                    mCurMillisecond = System.currentTimeMillis();
                    findPhone();
                }
                break;
            case 13:
                stopRingtone();
                break;
            case 6:
                volumeDown();
                break;
        }
    }

    /**
     * Local broadcast, delivered only to receivers registered with this process's
     * LocalBroadcastManager.
     */
    private static void postBroadcast(String action, Context context) {
        Intent i = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    private void play_pause() {
        // Chooses by whether any music is playing right now, so codes 1 and 2 act as one toggle
        // rather than separate play and pause.
        if (mAudioManager.isMusicActive()) {
            sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE);
        } else {
            sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY);
        }
    }

    private boolean sendMusicKeyEvent(int keyCode) {

        KeyEvent keyEvent = null;
        long now = SystemClock.uptimeMillis();

        // A full press is sent: a down event, then an up copy made by changeAction with the same
        // key code and timestamps.
        keyEvent = new KeyEvent(now,
                now,
                KeyEvent.ACTION_DOWN,
                keyCode,
                0);
        dispatchMediaKeyToAudioService(keyEvent);

        keyEvent = KeyEvent.changeAction(keyEvent, KeyEvent.ACTION_UP);
        dispatchMediaKeyToAudioService(keyEvent);
        return false;
    }

    private void dispatchMediaKeyToAudioService(KeyEvent keyEvent) {
        try {
            mAudioManager.dispatchMediaKeyEvent(keyEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void volumeUp() {
        // Moves the music stream one step; FLAG_SHOW_UI shows the system volume panel.
        mAudioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    private void volumeDown() {
        mAudioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 默认的手机查找
     */
    public synchronized void defaultCallMediaPlayer() {
        //设置手机音量为最大值
        int maxRingVolume = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_RING);
        // Saves the original volume only on the first ring of a cycle; a second call before the
        // restore would otherwise record the maximum as the original.
        if (!mRingVolumeRaised) {
            current = mAudioManager
                    .getStreamVolume(AudioManager.STREAM_RING);
            mRingVolumeRaised = true;
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_RING,
                maxRingVolume, AudioManager.FLAG_SHOW_UI);


        // Each call fetches a new Ringtone for the default ringtone URI and stores it as the
        // latest, which the timer thread compares against.
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(mContext, alert);
        if (ringtone.isPlaying()) {
            ringtone.stop();
        }

        ringtone.play();

        if(mVibrator==null){
            mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Vibration lasts the same 10000 ms as the ring timer below.
        if(mVibrator!=null)mVibrator.vibrate(RING_DURATION);
        // Captured so this thread stops the ringtone it started, even after a later call has
        // replaced the ringtone field.
        final Ringtone playing = ringtone;
        // Background timer: sleeps RING_DURATION, then stops the ring; an interrupt only cuts the
        // wait short.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(RING_DURATION);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Runs after 10 s; the volume is restored only if this cycle is still the latest
                // and stopRingtone has not already restored it.
                synchronized (BHPlayControlHelper.this) {
                    playing.stop();
                    if (ringtone == playing && mRingVolumeRaised) {
                        mRingVolumeRaised = false;
                        mAudioManager.setStreamVolume(AudioManager.STREAM_RING, current, AudioManager.FLAG_SHOW_UI);
                    }
                }
            }
        }).start();

    }

    private synchronized void stopRingtone() {
        // 尚未开始查找手机时没有可停止的铃声
        if (ringtone == null) {
            return;
        }
        // Restores current and clears the flag, so the pending timer thread still stops its
        // ringtone but does not restore the volume again.
        ringtone.stop();
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        mRingVolumeRaised = false;
        mAudioManager.setStreamVolume(AudioManager.STREAM_RING, current, AudioManager.FLAG_SHOW_UI);

    }

    private void findPhone() {
        // Any exception from starting the alarm is printed and swallowed, so onMusicControl
        // returns normally.
        try {
            defaultCallMediaPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs cmd through Runtime.exec, which splits it on whitespace without a shell. It returns all
     * standard output, an empty string if there is none, or null if starting or reading fails;
     * standard error is not read.
     */
    public static String execByRuntime(String cmd) {
        Process process = null;
        InputStreamReader reader = null;
        BufferedReader bufrd = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            reader = new InputStreamReader(process.getInputStream());
            bufrd = new BufferedReader(reader);
            char[] buffer = new char[4096];
            StringBuilder output = new StringBuilder();
            int read;
            // read blocks until at least one char is available and returns -1 at end of stream, so
            // the loop ends only at end of stream or on an error.
            while ((read = bufrd.read(buffer)) > 0) {
                output.append(buffer, 0, read);
            }
            return output.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close sits in its own try, so a failure in one still lets the others and
            // process.destroy run.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable e) {

            }
            try {
                if (bufrd != null) {
                    bufrd.close();
                }
            } catch (Throwable e) {

            }
            try {
                if (process != null) {
                    process.destroy();
                }
            } catch (Throwable e) {

            }
        }
        return null;
    }
}

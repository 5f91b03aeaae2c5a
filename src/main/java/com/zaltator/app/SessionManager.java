package com.zaltator.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Usage sessions of the app. startSession opens a session (or keeps the open one going); once no
 * activity of the app has been started for SESSION_TIMEOUT_MS, the session closes by itself and
 * is reported through the callback, lasting from its start to the moment the app went to the
 * background.
 */
public class SessionManager {

    static final long SESSION_TIMEOUT_MS = 30 * 1000;

    private static SessionManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SessionCompleteCallback mCallback;
    private Session mSession;
    /** Activities started after this manager was created and not stopped since. */
    private final Set<Activity> mStartedActivities = Collections.newSetFromMap(new WeakHashMap<>());
    private long mBackgroundSince;

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            endSession();
        }
    };

    private SessionManager(Context context) {
        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    /** The one manager of the process; a later call replaces the callback. */
    public static synchronized SessionManager getInstance(Context context, SessionCompleteCallback callback) {
        if (sInstance == null) {
            sInstance = new SessionManager(context);
        }
        sInstance.mCallback = callback;
        return sInstance;
    }

    public void startSession() {
        mHandler.removeCallbacks(mTimeoutRunnable);
        if (mSession == null) {
            mSession = new Session(UUID.randomUUID().toString(), SystemClock.elapsedRealtime());
        }
    }

    private void endSession() {
        Session session = mSession;
        if (session == null) return;
        mSession = null;
        session.mLength = mBackgroundSince - session.mStartTime;
        if (mCallback != null) {
            mCallback.onSessionComplete(session);
        }
    }

    private final Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            mStartedActivities.add(activity);
            mHandler.removeCallbacks(mTimeoutRunnable);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (mStartedActivities.remove(activity) && mStartedActivities.isEmpty() && mSession != null) {
                mBackgroundSince = SystemClock.elapsedRealtime();
                mHandler.postDelayed(mTimeoutRunnable, SESSION_TIMEOUT_MS);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public interface SessionCompleteCallback {
        void onSessionComplete(Session session);
    }

    public static class Session {
        private final String mUuid;
        private final long mStartTime;
        private long mLength;

        Session(String uuid, long startTime) {
            mUuid = uuid;
            mStartTime = startTime;
        }

        public String getUuid() {
            return mUuid;
        }

        /** In milliseconds. */
        public long getSessionLength() {
            return mLength;
        }
    }
}

/*
 * Sets up the app-wide singletons at process start and tracks whether any activity is visible. It
 * also arms a 4000 ms fallback that builds a Context-only MainPresenter when no main screen has
 * been created by then. On configuration changes it re-syncs the language through the data manager
 * that S_Tools.is_S_OR_Z selects.
 */
package com.zaltator.app;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import app.ralnovan.openshare.OpenShareHelper;

import com.zaltator.app.camera.util.BitmapUtils;
import com.zaltator.app.features.agps.uitls.Tools;
import com.zaltator.app.managers.BHFilterManager;
import com.zaltator.app.utils.ASCrashHandler;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.googlefit.GoogleFitSync;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;

import org.litepal.LitePalApplication;

public class MyApplication extends LitePalApplication {

    /**
     * Set in onCreate, so getInstance returns null before that.
     */
    private static MyApplication application;

    /**
     * Read by MainPresenter.onStopGpsRequest; true while at least one activity is started.
     */
    public static boolean isForeground = false;
    /**
     * Counts started activities minus stopped ones. For example, A starts (1) and B starts (2); A
     * stopping (1) keeps isForeground true, and B stopping (0) clears it.
     */
    private int activityAount = 0;
    private Tools tools;


    public static MyApplication getInstance() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("#### MyApplication");
        application = this;

        /****   crash handler ****/
        ASCrashHandler.getInstance().init(this);
        BHDataManager.getInstance().init(this);
        S_DataManager.getInstance().init(this);
        BHFilterManager.getInstance().init(this);
        GoogleFitSync.getInstance().init(this);
        tools = Tools.getInstance(getApplicationContext());
        // MainPresenter.onStart reads AppUtils.isSwatch to choose between MainActivity and
        // MainActivity2.
        AppUtils.isSwatch = tools.getBooleanSwatch("SWITCH_HOME_PAGE_INTERFACE");
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        // Caches the screen size in pixels once for BitmapUtils.
        BitmapUtils.mScreenWidth = dm.widthPixels;
        BitmapUtils.mScreenHeight = dm.heightPixels;

        OpenShareHelper.setAppIdForWeChat(ProductConfig.getAppIdForWeChat());
        OpenShareHelper.getInstance().init(this);

        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        // Stamped after initialisation and compared with AppUtils.endTime, which
        // MainPresenter.onCreate sets.
        AppUtils.startTime = System.currentTimeMillis();

        // Skipped while UserDefaults.isGuideFirst is true. After 4000 ms, if
        // MainPresenter.onCreate has not stamped an endTime at or after startTime, a Context-only
        // MainPresenter runs the protocol lifecycle hooks.
        if (!UserDefaults.isGuideFirst(getContext()))
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppUtils.startTime > AppUtils.endTime)
                        new MainPresenter(getApplicationContext());
                }
            }, 4000);
    }


    /**
     * 统计已启动的 Activity 数量，判断应用是否在前台
     */
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Logger.d("Appliaction  onActivityStarted");
            activityAount++;
            if (activityAount > 0) {
                isForeground = true;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Logger.d("Appliaction  onActivityResumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Logger.d("Appliaction  onActivityPaused");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Logger.d("Appliaction  onActivityStopped");
            activityAount--;
            if (activityAount == 0) {
                isForeground = false;
            }

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Logger.d("Appliaction  onActivitySaveInstanceState");
            // Unless AppUtils.isShare is set, any state save marks AppUtils.isFirst true.
            if (!AppUtils.isShare)
                AppUtils.isFirst = true;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger.d("Appliaction  onActivityDestroyed");
        }
    };


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.d("Appliaction   onConfigurationChanged");
        // The language is re-sent before the superclass call. When is_S_OR_Z is true it goes
        // through BHDataManager, and when false through S_DataManager.
        if (S_Tools.is_S_OR_Z) {
            BHDataManager.getInstance().syncingLanguage();
        } else {
            S_DataManager.getInstance().sendLanguageSetting();
        }
        super.onConfigurationChanged(newConfig);
    }
}

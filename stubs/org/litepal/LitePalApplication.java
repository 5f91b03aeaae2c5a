// Stand-in for LitePal's org.litepal.LitePalApplication (library not served here): an Application
// that keeps itself as the context LitePal opens its database with.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    /**
     * The application context LitePal works with (set when the application is created, or by
     * LitePal.initialize).
     */
    public static Context getContext() {
        return sContext;
    }
}

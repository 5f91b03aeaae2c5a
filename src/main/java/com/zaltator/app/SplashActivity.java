package com.zaltator.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltator.app.features.agps.uitls.Tools;
import com.zaltator.app.utils.AppUtils;

/**
 * The launcher: opens the home page the user chose in the app settings (the circle-menu
 * MainActivity2 when the home-page switch is on, the tabbed MainActivity otherwise) and finishes.
 */
public class SplashActivity extends Activity {

    static final String KEY_HOME_PAGE_SWITCH = "SWITCH_HOME_PAGE_INTERFACE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read again here: the switch may have changed since MyApplication read it.
        AppUtils.isSwatch = Tools.getInstance(getApplicationContext()).getBooleanSwatch(KEY_HOME_PAGE_SWITCH);
        Intent intent = new Intent(this, AppUtils.isSwatch ? MainActivity2.class : MainActivity.class);
        startActivity(intent);
        finish();
    }
}

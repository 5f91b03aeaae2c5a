/*
 * Stores the home-page switch in Tools' preferences, launches SplashActivity, and returns the
 * class name of the activity it started. The third call sets the switch back to false, showing
 * that each launch reads the value stored just before it, not one left from the previous run.
 */
package com.zaltator.app;

import android.content.Intent;

import com.zaltator.app.features.agps.uitls.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The launcher opens the home page the home-page switch names, and finishes. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private String opened(boolean homePageSwitch) {
        // The key must be the one SplashActivity reads. It is written before setup(), which runs
        // the activity's creation and so its choice of the next screen.
        Tools.getInstance(RuntimeEnvironment.getApplication()).putBoolean("SWITCH_HOME_PAGE_INTERFACE", homePageSwitch);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void opensMainActivityOrMainActivity2BySwitch() {
        assertEquals(MainActivity.class.getName(), opened(false));
        assertEquals(MainActivity2.class.getName(), opened(true));
        assertEquals(MainActivity.class.getName(), opened(false));
    }
}

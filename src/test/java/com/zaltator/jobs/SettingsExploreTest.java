package com.zaltator.jobs;

import android.app.Activity;
import android.view.View;

import com.boAt.wearables.R;
import com.zaltator.app.UserDefaults;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.stubs.band.StandInBand;
import com.zaltator.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ralnovan.assistant.fragment.TabViewController;

@RunWith(RobolectricTestRunner.class)
public class SettingsExploreTest {
    @Test
    public void explore() {
        UserDefaults.setGuideFirst(false, RuntimeEnvironment.getApplication());
        S_Tools.is_S_OR_Z = true;
        StandInBand band = new StandInBand();
        Activity main = AppStart.launch(band, true);
        System.out.println("MAC " + com.zaltator.protocol.core.BHDataManager.getInstance().deviceInfoExtension.getMacAddress());
        for (int i = 0; i < 40 && !BHUartBinder.getInstance().isConnected(); i++) { AppStart.idle(1); try { Thread.sleep(50);} catch (Exception e) {} }
        System.out.println("CONNECTED " + BHUartBinder.getInstance().isConnected() + " hs " + band.isHandshaken() + " frames " + band.getReceivedFrames().size());
        View decor = main.getWindow().getDecorView();
        TabViewController tabs = AppStart.find(decor, TabViewController.class);
        tabs.getTabBar().selectTab(3);
        AppStart.idle(1);
        System.out.println("TAB3\n" + AppStart.texts(decor));
        for (int id : new int[]{R.id.relDevice}) {
            decor.findViewById(id).performClick();
            AppStart.idle(2);
            System.out.println("SCREEN\n" + AppStart.texts(decor));
        }
    }
}

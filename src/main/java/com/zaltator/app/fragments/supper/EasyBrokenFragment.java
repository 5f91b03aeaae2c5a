/*
 * Shows a help page for a device that keeps disconnecting, with two tappable rows. The first row
 * opens the system list of apps exempt from battery optimization, and the second row hands off to
 * Util to open an auto-start settings page. ignoreBatteryOptimization works apart from the click
 * handlers. It checks whether this app is already exempt, then either asks the system directly for
 * the exemption or opens the full exemption list.
 */
package com.zaltator.app.fragments.supper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.utils.Util;
import com.boAt.wearables.R;

/*
 * 易断连
 * */

public class EasyBrokenFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_easy_broken;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar actionBar) {
        super.onNavigationBarCreated(actionBar);
        actionBar.setTitle(R.string.supper_whitelist);
        actionBar.setFillStatusBar(true);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        findViewById(R.id.electricity_protection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below API 23 the tap does nothing, because the battery-optimization settings
                // action only exists from Android 6.0 (M) on.
                if (Build.VERSION.SDK_INT >= 23) {
                    Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.self_starting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Util decides which settings screen opens; this handler only passes the
                // fragment's context.
                Util.startToAutoStartSettingNotCompatibility(getContext());
            }
        });
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    /*
     * 添加忽略使用电池优化
     * */
    public void ignoreBatteryOptimization(Activity activity) {

        // The power service and the package manager come from mActivity, while the package name
        // comes from the activity argument.
        PowerManager powerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
        boolean hasIgnored = false;
        //判断当前app是否已经加入电池优化的白名单，如果没有弹出加入电池优化的白名单的设置对话框。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Before M, hasIgnored stays false and the method starts nothing.
            hasIgnored = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
            if (!hasIgnored) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                // Without a matching activity, startActivity would throw
                // ActivityNotFoundException, so the direct request is only sent when something can
                // handle it.
                if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                    startActivity(intent);
                }
            } else {
                // The app is already exempt, so this opens the general list where the user can
                // review the setting.
                Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                startActivity(intent);
            }
        }
    }
}

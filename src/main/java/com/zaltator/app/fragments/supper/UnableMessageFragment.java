/*
 * Guides the user through granting notification access with a single button. The button's label
 * reflects the current grant state. Tapping it starts the request through NotificationUtils, and
 * the label is refreshed when the result returns.
 */
package com.zaltator.app.fragments.supper;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.utils.NotificationUtils;
import com.boAt.wearables.R;

/**
 * 打开消息推送权限注意事项
 * */

public class UnableMessageFragment extends BaseFragment {

    /**
     * onActivityResult matches on this request code and ignores any other code.
     */
    private static final int REQUEST_CODE_AUTHORITY = 6280;
    private TextView textView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_unable_message;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar actionBar) {
        super.onNavigationBarCreated(actionBar);
        actionBar.setTitle(R.string.supper_push_message);
        actionBar.setFillStatusBar(true);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        textView = findViewById(R.id.message_push_button);

        // Access not granted shows the whitelist-settings label; access granted shows the restart
        // label.
        if (!NotificationUtils.checkNotificationAuthority(mActivity.getApplicationContext())) {
            textView.setText(R.string.supper_whitelist_settings);
        } else {
            textView.setText(R.string.supper_push_message_settings_restart);
        }

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing this fragment routes the result back to this fragment's
                // onActivityResult.
                NotificationUtils.requestAuthorityForMonitoringNotifications(UnableMessageFragment.this, REQUEST_CODE_AUTHORITY);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_AUTHORITY) {
            // Checks the real permission state again instead of reading resultCode or data, so the
            // label follows whatever the user actually set.
            if (NotificationUtils.checkNotificationAuthority(mActivity.getApplicationContext())) {
                textView.setText(R.string.supper_push_message_settings_restart);
            } else {
                textView.setText(R.string.supper_whitelist_settings);
            }
        }
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }
}

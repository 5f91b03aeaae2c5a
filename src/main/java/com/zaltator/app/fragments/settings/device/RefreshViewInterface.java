package com.zaltator.app.fragments.settings.device;

/**
 * Implemented by a screen that an editor asks to redraw itself after a change that affects other
 * rows (e.g. DeviceSettingsFragment after the time format changed).
 */
public interface RefreshViewInterface {
    void refreshView();
}

package com.zaltator.app.utils;

/**
 * The drink-reminder intervals: the same list as SettingUtils (getVibrationTypeOptions and
 * parseVibrationTypeName are inherited from it).
 */
public class DrinkUtils extends SettingUtils {
}

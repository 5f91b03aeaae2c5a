/*
 * Keeps one BHDeviceInfo in memory, loaded from the private "DeviceInfo" preferences when
 * newInstance runs, and writes it back under four keys. Setters change only the in-memory copy,
 * and saveToPreference persists every field. onDeviceConnected and onDeviceRemoved update the copy
 * and then save it. saveS_Series, clearS_Address and saveS_version write to the preferences
 * directly without touching the loaded copy. Static helpers build 16-byte command arrays with
 * single flag bytes set.
 */
package com.zaltator.protocol.extension;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltator.protocol.data.BHDeviceInfo;

public class BHDeviceInfoExtension {

    private static final String SHP_NAME_DEVICEINFO = "DeviceInfo";
    private static final String SHP_KEY_DEVICENAME = "DeviceName";
    private static final String SHP_KEY_MACADDRESS = "MacAddress";
    private static final String SHP_KEY_DEVICEVERSION = "DeviceVersion";
    private static final String SHP_KEY_DEVICEVERSION_HIGH = "DeviceVersionHigh";

    /**
     * Loaded once at construction; later preference writes made through the saveS_ and clearS_
     * methods do not refresh it.
     */
    private final BHDeviceInfo mDeviceInfo;

    public static BHDeviceInfoExtension newInstance(Context context) {
        // Reads the stored values at call time, so each instance reflects the preferences as they
        // stood when it was created.
        return new BHDeviceInfoExtension(resumeFromPreference(context));
    }

    //构造函数
    private BHDeviceInfoExtension(BHDeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    public BHDeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public int getDeviceVersion() {
        return mDeviceInfo.dev_version;
    }

    public String getDeviceVersionHigh() {
        return mDeviceInfo.dev_version_high;
    }

    private static SharedPreferences getDeviceShp(Context context) {
        return context.getSharedPreferences(SHP_NAME_DEVICEINFO, Context.MODE_PRIVATE);
    }

    /**
     * 保存设备名和地址
     */
    public void saveS_Series(Context context, String address, String name) {
        SharedPreferences preferences = getDeviceShp(context);
        SharedPreferences.Editor editor = preferences.edit();

        // Name and address are written together, but mDeviceInfo keeps its old values until a new
        // instance is loaded.
        editor.putString(SHP_KEY_DEVICENAME, name);
        editor.putString(SHP_KEY_MACADDRESS, address);
        editor.apply();
    }

    public void clearS_Address(Context context) {
        SharedPreferences preferences = getDeviceShp(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Writes an empty string instead of removing the key, which reads back the same as the
        // default used by resumeFromPreference.
        editor.putString(SHP_KEY_MACADDRESS, "");
        editor.apply();
    }


    /**
     * 保存设备版本
     */
    public void saveS_version(Context context, int high) {
        SharedPreferences preferences = getDeviceShp(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Only the integer version is stored; DeviceVersionHigh is left as it was.
        editor.putInt(SHP_KEY_DEVICEVERSION, high);
        editor.apply();
    }

    private static BHDeviceInfo resumeFromPreference(Context context) {
        SharedPreferences preferences = getDeviceShp(context);

        BHDeviceInfo info = new BHDeviceInfo();
        // Defaults when nothing is stored: name null, address empty, version 1, high version
        // "00000000".
        info.deviceName = preferences.getString(SHP_KEY_DEVICENAME, null);
        info.macAddress = preferences.getString(SHP_KEY_MACADDRESS, "");
        info.dev_version = preferences.getInt(SHP_KEY_DEVICEVERSION, 1);
        info.dev_version_high = preferences.getString(SHP_KEY_DEVICEVERSION_HIGH, "00000000");

        return info;
    }

    public void removeFromPreference(Context context) {
        SharedPreferences preferences = getDeviceShp(context);
        SharedPreferences.Editor editor = preferences.edit();

        // Removes three keys; DeviceVersionHigh stays, so a reload keeps the saved high version.
        editor.remove(SHP_KEY_DEVICENAME);
        editor.remove(SHP_KEY_MACADDRESS);
        editor.remove(SHP_KEY_DEVICEVERSION);
        editor.apply();
    }

    public void saveToPreference(Context context) {
        SharedPreferences preferences = getDeviceShp(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SHP_KEY_DEVICENAME, mDeviceInfo.deviceName);
        editor.putString(SHP_KEY_MACADDRESS, mDeviceInfo.macAddress);
        editor.putInt(SHP_KEY_DEVICEVERSION, mDeviceInfo.dev_version);
        editor.putString(SHP_KEY_DEVICEVERSION_HIGH, mDeviceInfo.dev_version_high);
        // apply updates the in-memory preference map at once and writes to disk in the background,
        // so no success result is returned.
        editor.apply();
    }

    public void onDeviceConnected(Context context, String deviceName, String macAddress) {
        mDeviceInfo.deviceName = deviceName;
        mDeviceInfo.macAddress = macAddress;
        saveToPreference(context);
    }

    public void onDeviceRemoved(Context context) {
        // Blanks the name and address and resets the high version to its default, but keeps
        // dev_version as it was before saving.
        mDeviceInfo.deviceName = "";
        mDeviceInfo.macAddress = "";
        mDeviceInfo.dev_version_high = "00000000";
        saveToPreference(context);
    }

    public String getDeviceName() {
        return mDeviceInfo.deviceName;
    }

    public String getMacAddress() {
        return mDeviceInfo.macAddress;
    }

    public void setDeviceName(String deviceName) {
        // Changes only the in-memory copy; saveToPreference must be called to persist it.
        mDeviceInfo.deviceName = deviceName;
    }

    public void setMacAddress(String macAddress) {
        mDeviceInfo.macAddress = macAddress;
    }

    /**
     * upgrade
     */
    public static byte[] getUpgradeBytes() {
        // Each helper returns a new zero-filled 16-byte array with flag bytes set to 1: upgrade
        // sets indexes 0 and 1, test screen 2, unbond 3, close 4 and heart rate 7.
        byte[] mValue = new byte[16];
        mValue[0] = (byte) 0x01;
        mValue[1] = (byte) 0x01;
        return mValue;
    }

    /**
     * test screen
     */
    public static byte[] getTestScreen() {
        byte[] mValue = new byte[16];
        mValue[2] = (byte) 0x01;

        return mValue;
    }

    public static byte[] getUnbondBytes() {
        byte[] mValue = new byte[16];
        mValue[3] = (byte) 0x01;
        return mValue;
    }

    public static byte[] getCloseBytes() {
        byte[] mValue = new byte[16];
        mValue[4] = (byte) 0x01;
        return mValue;
    }

    /**
     * test heart rate
     */
    public static byte[] getTestHeartRate() {
        byte[] mValue = new byte[16];
        mValue[7] = (byte) 0x01;

        return mValue;
    }
}

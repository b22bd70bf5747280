/*
 * Answers battery questions in two ways: the no-argument methods read state kept by
 * BatteryReceiver, and the Context methods read the sticky ACTION_BATTERY_CHANGED broadcast.
 * registerReceiver returns that broadcast when given a null receiver, without registering
 * anything. Levels are compared as fractions against the two thresholds.
 */
package com.garnolia.healthcare.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.garnolia.healthcare.receiver.BatteryReceiver;

public class BatteryUtils {

    /**
     * A fraction in 0..1, not a percentage; the low check is true at or below it and the safe
     * check at or above 0.1.
     */
    public static final float LOW_BATTERY_THREATHOLD = 0.05f; // 배터리 5% 아래
    public static final float SAFE_BATTERY_THREATHOLD = 0.1f; //배터리 10% 이상

    public static boolean isCharging() {
        return BatteryReceiver.isCharging();
    }

    public static boolean isLowBattery() {
        // The level reported by BatteryReceiver is compared directly with the fractional
        // thresholds.
        return BatteryReceiver.getBatteryLevel() <= LOW_BATTERY_THREATHOLD;
    }

    public static boolean isSafeBattery() {
        return BatteryReceiver.getBatteryLevel() >= SAFE_BATTERY_THREATHOLD;
    }

    public static boolean isAcCharging(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // With no sticky intent, plugged falls back to 0, which matches neither AC nor USB.
        int plugged = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) : 0;
        return plugged == BatteryManager.BATTERY_PLUGGED_AC;
    }

    public static boolean isUsbCharging(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int status = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : 0;
        int plugged = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) : 0;

        return plugged == BatteryManager.BATTERY_PLUGGED_USB;
    }

    public static float getBatteryLevel(Context context) {

        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : 0;
        int scale = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : 0;

        // Example: level 37 on scale 100 gives 0.37. With no sticky intent both values are 0, and
        // 0/0f is NaN.
        return level / (float) scale;
    }

    public static boolean isCharging(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : 0;
        // A full battery also counts as charging.
        return status == BatteryManager.BATTERY_STATUS_CHARGING ||
               status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public static boolean isLowBattery(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, intentFilter);

        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : 0;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : 0;

        float batteryPct = level / (float) scale;

        // Level 4 of 100 gives 0.04, which is at or below 0.05 and so low; a NaN ratio compares
        // false, so a missing intent reads as not low.
        return batteryPct <= LOW_BATTERY_THREATHOLD;
    }
}

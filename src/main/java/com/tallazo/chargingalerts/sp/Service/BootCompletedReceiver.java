/*
 * On each broadcast it receives, starts BatteryBroadcastServies only if both boolReminder and
 * boolBoot are true in the default preferences. Both default to false, so nothing starts until the
 * settings have been saved. Any exception is swallowed.
 */
package com.tallazo.chargingalerts.sp.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootCompletedReceiver extends BroadcastReceiver {

    private SharedPreferences sharedPreferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            boolean boolReminder = sharedPreferences.getBoolean("boolReminder", false);
            boolean boolBoot = sharedPreferences.getBoolean("boolBoot", false);

            if (boolReminder && boolBoot) {
                Intent serviceIntent = new Intent();
                serviceIntent.setClass(context, BatteryBroadcastServies.class);
                context.startService(serviceIntent);
            }
        } catch (Exception ex) {
        }
    }
}

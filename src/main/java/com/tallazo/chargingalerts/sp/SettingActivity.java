/*
 * Shows one switch for each setting, loaded from preferences, and saves each change as it happens.
 * Most keys live in the default shared preferences. The permanent-notification flag is kept in
 * "your_prefs" and mirrored in a static field. The charging-animation and battery-alert switches
 * also start or stop their services at once. The boot switch and the battery-level switch only
 * store a value for other code to read. Every write uses commit, so the value is on disk before
 * any service started in the same handler runs.
 */
package com.tallazo.chargingalerts.sp;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.tallazo.chargingalerts.sp.BatteryAnimation.ChargingAnimation;
import com.tallazo.chargingalerts.sp.Service.BatteryBroadcastServies;

/**
 * One switch for each setting that the services and receivers read.
 */
public class SettingActivity extends AppCompatActivity {
    /**
     * Read by Service.BatteryBroadcastReceiver, which also reloads it from "your_prefs"; 1 posts
     * the permanent notification.
     */
    public static int permanantNotificationCheckValue;
    Switch swChargingAnimation, swBatteryLevel, swBatteryAlerts, swBoot, swPermanentNotification, swFahrenheit;
    /**
     * sharedPreferences is the default store used by the other screens and services. sp is the
     * separate "your_prefs" file, which holds only "permanant_notification_key".
     */
    SharedPreferences sharedPreferences, sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sp = getSharedPreferences("your_prefs", MODE_PRIVATE);

        swChargingAnimation = findViewById(R.id.sw_charging_animation);
        swBatteryLevel = findViewById(R.id.sw_battery_level);
        swBatteryAlerts = findViewById(R.id.sw_battery_alerts);
        swBoot = findViewById(R.id.sw_boot);
        swPermanentNotification = findViewById(R.id.sw_permanent_notification);
        swFahrenheit = findViewById(R.id.sw_fahrenheit);

        // The stored values are shown before the listeners are set, so showing them changes nothing.
        swChargingAnimation.setChecked(sharedPreferences.getString("chargingAnimation", "off").equals("on"));
        swBatteryLevel.setChecked(sharedPreferences.getString("batterylevel", "off").equals("on"));
        swBatteryAlerts.setChecked(sharedPreferences.getBoolean("boolReminder", false));
        swBoot.setChecked(sharedPreferences.getBoolean("boolBoot", false));
        // The default of 5 means nothing has been stored yet. Only the value 1 checks the switch,
        // so a missing key shows as off.
        permanantNotificationCheckValue = sp.getInt("permanant_notification_key", 5);
        swPermanentNotification.setChecked(permanantNotificationCheckValue == 1);
        // Service.BatteryBroadcastReceiver shows Celsius only for "C".
        swFahrenheit.setChecked(!sharedPreferences.getString("image", "C").equals("C"));

        // The string "on" or "off" is saved first, and then the ChargingAnimation service is
        // started or stopped to match.
        swChargingAnimation.setOnCheckedChangeListener((buttonView, isChecked) -> {
            savePreferencesString("chargingAnimation", isChecked ? "on" : "off");
            Intent service = new Intent(this, ChargingAnimation.class);
            if (isChecked) {
                startService(service);
            } else {
                stopService(service);
            }
        });
        swBatteryLevel.setOnCheckedChangeListener((buttonView, isChecked) -> savePreferencesString("batterylevel", isChecked ? "on" : "off"));
        // The boolean is saved before BatteryBroadcastServies is started or stopped.
        swBatteryAlerts.setOnCheckedChangeListener((buttonView, isChecked) -> {
            savePreferencesBoolean("boolReminder", isChecked);
            Intent service = new Intent(this, BatteryBroadcastServies.class);
            if (isChecked) {
                startService(service);
            } else {
                stopService(service);
            }
        });
        // This only stores the flag; no service is started or stopped here.
        swBoot.setOnCheckedChangeListener((buttonView, isChecked) -> savePreferencesBoolean("boolBoot", isChecked));
        swPermanentNotification.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The static field is updated together with the stored value, so code in this process
            // that reads the field sees the change without reloading preferences.
            permanantNotificationCheckValue = isChecked ? 1 : 0;
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("permanant_notification_key", permanantNotificationCheckValue);
            editor.commit();
            // From Android 13 notifications show only once the user allows them.
            if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The value is stored whether or not the user grants the permission. Request code
                // 1 identifies this request in any result callback.
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        });
        // "F" selects Fahrenheit; any value other than "C" checks the switch when the screen
        // loads.
        swFahrenheit.setOnCheckedChangeListener((buttonView, isChecked) -> savePreferencesString("image", isChecked ? "F" : "C"));
    }

    private void savePreferencesString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private void savePreferencesBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}

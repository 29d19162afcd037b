/*
 * Start screen. Three buttons open the animation gallery, the alarm screen and the settings
 * screen. For as long as the activity exists, it listens for the charger being plugged in or out.
 * The receiver is registered in onCreate and unregistered in onDestroy, so it is tied to this
 * activity's lifetime rather than the process.
 */
package com.tallazo.chargingalerts.sp;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallazo.chargingalerts.sp.BatteryAnimation.ListBatteryAnimationActivity;
import com.tallazo.chargingalerts.sp.Service.BatteryBroadcastReceiver;

/**
 * Start screen. While it exists, plugging the charger in or out sets txtCbLevel through
 * Service.BatteryBroadcastReceiver.
 */
public class BatteryInfoActivity extends AppCompatActivity {
    /**
     * This is static so that BatteryBroadcastReceiver can reach it without a reference to the
     * activity. Each onCreate replaces it with the new screen's view.
     */
    public static TextView txtCbLevel;
    Button btnAnimation, btnAlarm, btnSetting;
    BatteryBroadcastReceiver powerReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_info);

        txtCbLevel = findViewById(R.id.txt_cb_level);
        btnAnimation = findViewById(R.id.btn_animation);
        btnAlarm = findViewById(R.id.btn_alarm);
        btnSetting = findViewById(R.id.btn_setting);

        btnAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BatteryInfoActivity.this, ListBatteryAnimationActivity.class));
            }
        });
        btnAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BatteryInfoActivity.this, AlarmActivity.class));
            }
        });
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BatteryInfoActivity.this, SettingActivity.class));
            }
        });

        // Only plug and unplug events are delivered here, not battery level changes.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        powerReceiver = new BatteryBroadcastReceiver();
        // The same instance is kept in powerReceiver so that onDestroy can unregister exactly this
        // registration.
        registerReceiver(powerReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Leaving this out would leave the receiver registered after the activity is gone; an
        // unregister call must pass the instance that was registered.
        unregisterReceiver(powerReceiver);
        super.onDestroy();
    }
}

package com.tallazo.chargingalerts.sp.Service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class BatteryBroadcastServies extends Service {
    BatteryBroadcastReceiver chargingReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each start command registers a new receiver instance in place of the last one. START_STICKY
     * asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i("123456789", "StartCommand");

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        if (chargingReceiver != null) unregisterReceiver(chargingReceiver);
        chargingReceiver = new BatteryBroadcastReceiver();
        registerReceiver(chargingReceiver, intentFilter);

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (chargingReceiver != null) unregisterReceiver(chargingReceiver);
        super.onDestroy();
    }

}

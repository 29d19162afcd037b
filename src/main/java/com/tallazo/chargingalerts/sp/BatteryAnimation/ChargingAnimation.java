/*
 * Runs a foreground service that keeps a BatteryBroadcastReceiver registered for battery changes.
 * onCreate loads settings into fields. Each start with a non-null intent swaps in a fresh
 * receiver, builds a silent notification that opens ListBatteryAnimationActivity, and promotes the
 * service to the foreground. The service returns START_STICKY and starts itself again when its
 * task is removed. onDestroy unregisters the current receiver. Binding returns a binder that hands
 * callers in the same process this instance.
 */
package com.tallazo.chargingalerts.sp.BatteryAnimation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.tallazo.chargingalerts.sp.R;

public class ChargingAnimation extends Service {
    String channelId = "default";
    Handler handler;
    /**
     * Returned from onBind.
     */
    Binder binder = new ViewServiceBinder();
    Notification notification;
    NotificationCompat.Builder notificationBuilder;
    int iPerNoti;
    String buttonID;
    Context context;
    BatteryBroadcastReceiver receiver;
    String  strHealth,strTemparature,strFullBattery;
    int iBatteryLevel,iImgIcon,iFullBattery,level,iFullLevel;
    SharedPreferences sharedPreferences;

    /**
     * Lets a client in the same process that binds reach the running service object directly.
     */
    public class ViewServiceBinder extends Binder {
        public ChargingAnimation getService() {
            return ChargingAnimation.this;
        }
    }

    public ChargingAnimation() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context=this;
        // Created here but not registered. As a result, the first onStartCommand's unregister
        // throws, and that exception is swallowed.
        receiver = new BatteryBroadcastReceiver();
        sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(context);
        iPerNoti = sharedPreferences. getInt("perNoti", 2);
        iFullBattery = sharedPreferences. getInt("sbFullBattery", 95);
        iFullLevel = sharedPreferences.getInt("SPBattery",0);
        strFullBattery=sharedPreferences. getString("tbFullBattery","false");
        iBatteryLevel=sharedPreferences. getInt("batteryLevel",2);
        iImgIcon=sharedPreferences. getInt("imgIcon",1);
    }



    /**
     * Refreshes the preference fields, builds the notification for the iPerNoti mode, makes sure
     * the channel exists, then calls startForeground. The batteryLevel parameter is not read; the
     * level comes from preferences, falling back to the field level, which is never assigned and
     * so is 0.
     */
    private void createNotification(Intent intent, int batteryLevel) {

        // The request code comes from an extra keyed "101" and is 0 if absent. With
        // FLAG_UPDATE_CURRENT, a PendingIntent with the same code has its extras replaced rather
        // than a second one being made.
        int requestCode = intent.getIntExtra("101", 0);
        iBatteryLevel=sharedPreferences. getInt("batteryLevel",level);
        iImgIcon=sharedPreferences. getInt("imgIcon",1);
        iPerNoti = sharedPreferences. getInt("perNoti", 2);
        strTemparature=sharedPreferences. getString("strTemparature","38℃");
        strHealth=sharedPreferences. getString("Health","Good");

        // FLAG_IMMUTABLE is added from API 23 on; newer platform levels refuse PendingIntents that
        // state neither mutability flag.
        PendingIntent activity = PendingIntent.getActivity(context, requestCode, new Intent(context, ListBatteryAnimationActivity.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        // Modes 1 and 2 build the same notification. Any other value builds nothing and leaves
        // this.notification unchanged, which is null on a first call.
        if (iPerNoti == 1) {
            this.notification = builder.setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(false).setContentIntent(activity).setContentText("title").setStyle(new NotificationCompat.BigTextStyle()).build();
        } else if (iPerNoti == 2) {
            this.notification = builder.setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(false).setContentIntent(activity).setContentText("title").setStyle(new NotificationCompat.BigTextStyle()).build();
        }

        // On API 26 and up, a notification needs its channel. Sound, lights and vibration are
        // turned off so the persistent notification stays silent; the light color has no effect
        // once lights are disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The same id 5001 is used on every start, so a repeat start replaces the notification
        // instead of adding one.
        startForeground(5001, this.notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        // Each start command makes a new Handler whose runnable does nothing but post itself again
        // every 1000 ms, so repeated starts leave one such loop per start.
        this.handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ChargingAnimation.this.handler.postDelayed(this, 1000);
            }
        };
        this.handler.postDelayed(runnable, 1000);
        // The system restarts a START_STICKY service with a null intent; in that case no receiver
        // is registered and no notification is built.
        if (intent != null) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // An earlier start's receiver is unregistered first, so onDestroy's unregister leaves
            // none behind. It throws when none was registered yet, which is ignored.
            try {
                unregisterReceiver(this.receiver);
            } catch (Exception unused) {
            }
            this.receiver = new BatteryBroadcastReceiver();

            // Registering for this sticky action also delivers the current battery intent to the
            // receiver straight away, so the charging check runs once at registration.
            registerReceiver(this.receiver, intentFilter);
            createNotification(intent, level);
        }
        return START_STICKY;
    }
    /**
     * Opens the default preferences of this service itself, rather than using the
     * sharedPreferences field.
     */
    private void savePreferencesInt(String key, int value) {
        SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Throws if the receiver was never registered, as after a null-intent restart; the
        // exception is ignored.
        try {
            unregisterReceiver(receiver);
        } catch (Exception unused) {
        }
    }


    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        // Asks the service to start again after the user removes the app's task.
        startService(new Intent(this, ChargingAnimation.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }
}

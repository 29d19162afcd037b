/*
 * A started service that, while running, checks every five seconds whether the current time lies
 * in a saved start–end window. When it does and the saved "spLevel" is at most "sbLevel", it
 * schedules a broadcast to Alarm_Reciver with state "alarm on" and moves itself to the foreground
 * with a notification. A start command whose action lacks "start" ends the loop, cancels that
 * broadcast, sends "alarm off" and stops the service. The polling runnable reads the preferences,
 * intent and alarm manager that onStartCommand sets up, so it must run after that method.
 */
package com.tallazo.chargingalerts.sp.Service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.tallazo.chargingalerts.sp.AlarmActivity;
import com.tallazo.chargingalerts.sp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyServies extends Service {
    AlarmManager alarm_manager;
    /**
     * Captured once per start command, so every alarm the loop sets targets that moment;
     * AlarmManager delivers an alarm whose time has already passed at once.
     */
    Calendar datetime;
    MediaPlayer mediaPlayer;
    PendingIntent pendingIntent;
    Intent my_intent;
    String startTime;
    String endTime;
    int iLevel;
    int spLevel;
    SharedPreferences sharedPreferences;
    /**
     * Created on the main thread, so the polling runnable runs on the main looper.
     */
    private Handler handler = new Handler();
    private Runnable updateRunnable;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds the foreground notification, whose tap opens AlarmActivity.
     */
    private Notification updateNotification() {
        Context context = this.getApplicationContext();
        PendingIntent action = PendingIntent.getActivity(context, 0,
                new Intent(context, AlarmActivity.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE));
        // Stores 2 under "number" in the default preferences each time a notification is built.
        savePreferencesInt("number", 2);
        sharedPreferences.getInt("number", 1);
        // Creating a channel whose id already exists leaves its importance as first set, so
        // repeating this on each pass does not change it.
        NotificationChannel channel = new NotificationChannel("sample_channel", "SampleChannel", NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Sample channel description");
        notificationManager.createNotificationChannel(channel);
        return new NotificationCompat.Builder(this, "sample_channel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Notification")
                .setContentText("Notification")
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(action)
                .setAutoCancel(true)
                .build();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

         // The runnable reads the window and levels from this object, so it must be assigned
         // before the loop is posted.
         sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        datetime = Calendar.getInstance();

        alarm_manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        my_intent = new Intent(this, Alarm_Reciver.class);
        // Each start command creates a new player, so the previous one is released first.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(MyServies.this, RingtoneManager.getActualDefaultRingtoneUri(MyServies.this, RingtoneManager.TYPE_RINGTONE));




        // A null intent (the system recreating this sticky service) resumes the loop; any action
        // not containing "start" takes the stop path.
        if (intent == null || intent.getAction().contains("start")) {

            // Removes the loop posted by an earlier start command, so repeated starts keep only
            // one loop running.
            handler.removeCallbacks(updateRunnable);
            handler = new Handler();
            updateRunnable = new Runnable() {
                @Override
                public void run() {
                    // Example: at 14:05 this yields "14:05", which is parsed into a time on the
                    // epoch day and printed as "2:5 PM", the form that isHourInInterval and the
                    // saved times use.
                    String time = new SimpleDateFormat("H:mm", Locale.getDefault()).format(new Date());
                    SimpleDateFormat format24h = new SimpleDateFormat("H:m");
                    SimpleDateFormat format12h = new SimpleDateFormat("h:m a");
                    Date now = null;
                    try {
                        now = format24h.parse(time);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    System.out.println(format12h.format(now));
                    String newTime= format12h.format(now);

                    // With no saved window, both ends default to the current time, so the
                    // inclusive check passes.
                    startTime = sharedPreferences.getString("sttime",newTime);
                    endTime = sharedPreferences.getString("edtime",newTime);

                    // Both default to 20, so with nothing saved the level condition holds.
                    spLevel = sharedPreferences.getInt("spLevel",20);
                    iLevel = sharedPreferences.getInt("sbLevel",20);

                    if (isHourInInterval(newTime, startTime, endTime)) {
                        if (spLevel <= iLevel) {
                            my_intent.putExtra("state", "alarm on");
                             // Request code 0 and the same intent target give the same
                             // PendingIntent on every pass.
                             pendingIntent = PendingIntent.getBroadcast(MyServies.this, 0, my_intent, PendingIntent.FLAG_IMMUTABLE);
                            // set the alarm for particular time
                             alarm_manager.set(AlarmManager.RTC_WAKEUP, datetime.getTimeInMillis(), pendingIntent);
                            // Posts notification id 1 again on every pass that meets both
                            // conditions.
                            startForeground(1, updateNotification());

                        }
                    }
                    // Reschedules itself every 5000 ms whatever the outcome, until removeCallbacks
                    // ends it.
                    handler.postDelayed(this, 5000);

                }
            };
            handler.post(updateRunnable);
        } else {
            handler.removeCallbacks(updateRunnable);
            // pendingIntent is set only once the loop has scheduled an alarm, so a stop that comes
            // first skips the cancel.
            if (pendingIntent != null) alarm_manager.cancel(pendingIntent);
            my_intent.putExtra("state", "alarm off");
            // The receiver gets "alarm off" right away rather than through the alarm.
            sendBroadcast(my_intent);
            stopForeground(true);
            stopSelf();
        }
        // The system may recreate the service after killing it and call this again with a null
        // intent.
        return START_STICKY;
    }

    /**
     * Compares the clock times of "h:m a" texts, with both ends inclusive.
     */
    public static boolean isHourInInterval(String target, String start, String end) {
        // Times are parsed onto the same epoch day, so only the clock time counts. Example: "9:30
        // PM" lies in "9:0 PM"–"11:0 PM", while a window across midnight such as "10:0 PM"–"2:0
        // AM" contains no time.
        SimpleDateFormat format12h = new SimpleDateFormat("h:m a");
        try {
            return   ((format12h.parse(target).compareTo(format12h.parse(start)) >= 0)
                    && (format12h.parse(target).compareTo(format12h.parse(end)) <= 0) );
        } catch (ParseException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the loop so it no longer runs once the service is gone.
        handler.removeCallbacks(updateRunnable);
        // MediaPlayer.create gives null when the ringtone can't be played, e.g. when none is set.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    private void savePreferencesInt(String key, int value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // commit writes synchronously, so the value is stored before this returns.
        editor.commit();
    }
}

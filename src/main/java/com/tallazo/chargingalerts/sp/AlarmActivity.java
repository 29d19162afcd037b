/*
 * Lets the user pick an alarm window on two time pickers and sends "start" or "stop" to MyServies.
 * Start saves both picker times as "h:m a" text under "sttime" and "edtime" in the default shared
 * preferences, then starts the service with action "start". Stop sends only the action and leaves
 * the saved window as it is.
 */
package com.tallazo.chargingalerts.sp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.tallazo.chargingalerts.sp.Service.MyServies;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Sets the time window in which Service.MyServies sounds the alarm, and starts or stops it.
 */
public class AlarmActivity extends AppCompatActivity {
    TimePicker tpStart, tpEnd;
    Button btnStart, btnStop;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        tpStart = findViewById(R.id.tp_start);
        tpEnd = findViewById(R.id.tp_end);
        btnStart = findViewById(R.id.btn_start);
        btnStop = findViewById(R.id.btn_stop);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes synchronously, so both times are stored before the service is
                // started and reads them.
                savePreferencesString("sttime", getTime(tpStart));
                savePreferencesString("edtime", getTime(tpEnd));
                startService(new Intent(AlarmActivity.this, MyServies.class).setAction("start"));
            }
        });
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startService(new Intent(AlarmActivity.this, MyServies.class).setAction("stop"));
            }
        });
    }

    /**
     * The "h:m a" text that MyServies builds for the current time, e.g. "2:5 PM".
     */
    private String getTime(TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance();
        // Only the hour and minute are replaced; the date and seconds stay at their current
        // values, and the format drops them. For example, 0:00 gives "12:0 AM" and 23:59 gives
        // "11:59 PM". Minutes are not zero-padded, so 14:05 gives "2:5 PM".
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        // No Locale is passed, so the AM/PM marker comes from the device's default locale.
        return new SimpleDateFormat("h:m a").format(calendar.getTime());
    }

    private void savePreferencesString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
}

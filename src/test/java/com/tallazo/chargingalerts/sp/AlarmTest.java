/*
 * Robolectric tests for the alarm flow. AlarmActivity stores a window and starts MyServies. While
 * the current time lies inside that window, the service schedules an AlarmManager broadcast to
 * Alarm_Reciver with "alarm on" and runs in the foreground with notification 1. A "stop" clears
 * the alarms, broadcasts "alarm off" and stops the service. Alarm_Reciver forwards the state to
 * RingtonePlayingService, which loops a single player. The fields give each test the application,
 * the default preferences and the shadow AlarmManager to inspect.
 */
package com.tallazo.chargingalerts.sp;

import static com.tallazo.chargingalerts.sp.AnimationTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TimePicker;

import com.tallazo.chargingalerts.sp.Service.Alarm_Reciver;
import com.tallazo.chargingalerts.sp.Service.MyServies;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Calendar;

/** The alarm window, its service, receiver and ringtone. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    @Before
    public void setUpDefaultRingtone() {
        // A default ringtone URI is stored and registered with ShadowMediaPlayer, with a duration
        // of 1000 ms and no preparation delay, so MediaPlayer.create can load it in the test.
        Uri ringtone = Uri.parse("content://media/internal/audio/media/1");
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, ringtone.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void alarmIsSetOnlyInsideTheWindowAndStopSwitchesItOff() {
        // setup runs the activity through create, start and resume, so the click listeners are
        // attached.
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        ((TimePicker) activity.findViewById(R.id.tp_start)).setCurrentHour(0);
        ((TimePicker) activity.findViewById(R.id.tp_start)).setCurrentMinute(0);
        ((TimePicker) activity.findViewById(R.id.tp_end)).setCurrentHour(23);
        ((TimePicker) activity.findViewById(R.id.tp_end)).setCurrentMinute(59);
        activity.findViewById(R.id.btn_start).performClick();
        // Hour 0 is formatted as "12" with AM, and the minute is not padded.
        assertEquals("12:0 AM", prefs.getString("sttime", null));
        assertEquals("11:59 PM", prefs.getString("edtime", null));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("start", start.getAction());

        // The exact intent captured from the activity is replayed into a service created with it.
        ServiceController<MyServies> service = Robolectric.buildService(MyServies.class, start).create().startCommand(0, 1);
        // Posted main-looper work has to run before the scheduled alarm can be inspected.
        idle();
        Intent alarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(Alarm_Reciver.class.getName(), alarm.getComponent().getClassName());
        assertEquals("alarm on", alarm.getStringExtra("state"));
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals(AlarmActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        activity.findViewById(R.id.btn_stop).performClick();
        // The stop intent is sent to the same controller, so it acts on the running service's
        // state.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // get(0) is the first broadcast the application recorded, which is the "alarm off" sent on
        // stop.
        Intent off = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("alarm off", off.getStringExtra("state"));
        assertEquals(Alarm_Reciver.class.getName(), off.getComponent().getClassName());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // A window away from now: nothing is set.
        String away = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? "11:0 PM" : "1:0 AM";
        prefs.edit().putString("sttime", away).putString("edtime", away).commit();
        Robolectric.buildService(MyServies.class, start).create().startCommand(0, 1);
        idle();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void aStopBeforeAnyAlarmWithNoRingtoneOrARestartWithoutIntentDoesNotCrashAndOneStopEndsEveryLoop() {
        // A null ringtone setting checks that a stop arriving before any alarm does not need a
        // player.
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, null);
        Intent stop = new Intent(app, MyServies.class).setAction("stop");
        Robolectric.buildService(MyServies.class, stop).create().startCommand(0, 1).destroy();

        prefs.edit().putString("sttime", "12:0 AM").putString("edtime", "11:59 PM").commit();
        MyServies service = Robolectric.buildService(MyServies.class).create().get();
        // A null intent is what the system passes when it restarts a sticky service; the saved
        // window is still used.
        service.onStartCommand(null, 0, 1); // the system restarting the sticky service
        idle();
        assertEquals("alarm on", shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("state"));
        service.onStartCommand(new Intent(app, MyServies.class).setAction("start"), 0, 2);
        service.onStartCommand(stop, 0, 3);
        // Ten seconds of looper time gives any repeating work posted by the service the chance to
        // run. The alarm list is still empty afterwards, which shows that one stop ended both
        // earlier starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void windowComparesClockTimesNotText() {
        // Compared as text, "10" sorts before "9". The call still returns true, which shows the
        // times are compared as clock values.
        assertTrue(MyServies.isHourInInterval("10:0 AM", "9:0 AM", "11:30 AM"));
        // The start of the window counts as inside it.
        assertTrue(MyServies.isHourInInterval("9:0 AM", "9:0 AM", "11:30 AM"));
        // 2:05 PM is 14:05, which is after 11:30 AM.
        assertFalse(MyServies.isHourInInterval("2:5 PM", "9:0 AM", "11:30 AM"));
        assertFalse(MyServies.isHourInInterval("8:59 AM", "9:0 AM", "11:30 AM"));
    }

    @Test
    public void alarmOnPlaysOneLoopingRingtoneAndAlarmOffStopsIt() {
        app.sendBroadcast(new Intent(app, Alarm_Reciver.class).putExtra("state", "alarm on"));
        idle();
        Intent on = shadowOf(app).getNextStartedService();
        assertEquals(RingtonePlayingService.class.getName(), on.getComponent().getClassName());
        assertEquals("alarm on", on.getStringExtra("state"));

        ServiceController<RingtonePlayingService> service = Robolectric.buildService(RingtonePlayingService.class, on).create().startCommand(0, 1);
        // The package-private field can be read because the test is in the same package.
        MediaPlayer player = service.get().mediaPlayer;
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // A second "alarm on" keeps the same player, so only one ringtone sounds.
        service.startCommand(0, 2);
        assertSame(player, service.get().mediaPlayer);

        service.withIntent(new Intent(app, RingtonePlayingService.class).putExtra("state", "alarm off")).startCommand(0, 3);
        // END is the state the shadow reports once the player has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}

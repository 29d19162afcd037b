/*
 * Drives the app's battery monitoring end to end under Robolectric: the monitor service and its
 * receiver, the full-battery alert with speech, the ongoing status notification, the battery info
 * screen, boot start and the settings switches. Each test feeds battery broadcasts from
 * AnimationTest.battery and drains queued work with AnimationTest.idle, then checks default
 * preferences, started or stopped services, started activities and posted notifications. The
 * expected text shows the broadcast reports level 57 and 31 degrees. Several steps depend on
 * earlier ones: the "dismissval" flag links the receiver and the alert, so the order of calls
 * inside a test matters.
 */
package com.tallazo.chargingalerts.sp;

import static com.tallazo.chargingalerts.sp.AnimationTest.battery;
import static com.tallazo.chargingalerts.sp.AnimationTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.tallazo.chargingalerts.sp.BatteryAnimation.ChargingAnimation;
import com.tallazo.chargingalerts.sp.Service.BatteryBroadcastReceiver;
import com.tallazo.chargingalerts.sp.Service.BatteryBroadcastServies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The battery monitor and the screens that join it: settings, battery info and the full-battery alert. */
@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {
    /**
     * JUnit builds a new instance for each test, so these handles point at the application
     * Robolectric sets up fresh for that test.
     */
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    NotificationManager notificationManager = app.getSystemService(NotificationManager.class);

    /**
     * Each call takes one entry off the shadow's queue of started services, so a second call
     * without a new start returns null.
     */
    String nextStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void monitorServiceRegistersAReceiverThatTheNextBatteryBroadcastReaches() {
        // The same service gets two start commands, so the count of 1 below shows that a repeated
        // start does not register the receiver a second time.
        ServiceController<BatteryBroadcastServies> service = Robolectric.buildService(BatteryBroadcastServies.class, new Intent()).create().startCommand(0, 1).startCommand(0, 2);
        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle();
        // A discharging broadcast sets "dismissval" to 1, which re-arms the full-battery alert.
        assertEquals(1, prefs.getInt("dismissval", 0));
        assertEquals(1, AnimationTest.registered(BatteryBroadcastReceiver.class));
        service.destroy();
        assertEquals(0, AnimationTest.registered(BatteryBroadcastReceiver.class));
    }

    @Test
    public void chargingAtTheFullLevelOpensTheAlertOnceUntilTheNextDischarge() {
        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING));
        // With "sbFullLevel" 90 and "spfLevel" 100 the receiver starts no activity, which is the
        // negative case for the next step.
        prefs.edit().putInt("dismissval", 1).putInt("sbFullLevel", 90).putInt("spfLevel", 100).commit();
        new BatteryBroadcastReceiver().onReceive(app, battery(BatteryManager.BATTERY_STATUS_CHARGING));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Raising "sbFullLevel" to 100, equal to "spfLevel", is the only change, and the same
        // charging broadcast now opens the alert.
        prefs.edit().putInt("sbFullLevel", 100).commit();
        new BatteryBroadcastReceiver().onReceive(app, battery(BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals(BatteryFullTTSActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ActivityController<BatteryFullTTSActivity> alert = Robolectric.buildActivity(BatteryFullTTSActivity.class).setup();
        idle();
        // Opening the alert clears "dismissval" to 0, so the charging broadcast below starts no
        // second alert until a discharge sets it back to 1.
        assertEquals(0, prefs.getInt("dismissval", 1));
        ShadowTextToSpeech speech = shadowOf(alert.get().textToSpeech);
        // The spoken text is checked only after this init callback is fired by hand with SUCCESS.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the speech engine is ready
        assertEquals(app.getString(R.string.battery_full), speech.getLastSpokenText());
        new BatteryBroadcastReceiver().onReceive(app, battery(BatteryManager.BATTERY_STATUS_CHARGING));
        assertNull(shadowOf(app).getNextStartedActivity());

        alert.get().findViewById(R.id.btn_dismiss).performClick();
        assertTrue(speech.isStopped());
        assertTrue(alert.get().isFinishing());
    }

    /**
     * The sticky broadcast goes out before the direct onReceive call, so any later read of the
     * current battery state sees the same status; the notification is looked up under id 2.
     */
    Notification permanentNotification(int status) {
        app.sendStickyBroadcast(battery(status));
        new BatteryBroadcastReceiver().onReceive(app, battery(status));
        return shadowOf(notificationManager).getNotification(2);
    }

    @Test
    public void permanentNotificationShowsLevelStatusAndTemperatureOnlyWhenSwitchedOn() {
        // The switch is off by default, so no notification is posted under id 2.
        assertNull(permanentNotification(BatteryManager.BATTERY_STATUS_CHARGING));

        // The switch lives in the separate "your_prefs" file, not in the default preferences the
        // other settings use.
        app.getSharedPreferences("your_prefs", 0).edit().putInt("permanant_notification_key", 1).commit();
        Notification notification = permanentNotification(BatteryManager.BATTERY_STATUS_CHARGING);
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.startsWith(app.getString(R.string.app_name)));
        // 31 is the Celsius reading and the text ends with the status word that matches the
        // broadcast.
        assertTrue(text, text.endsWith("\nBattery  57% / Charging / 31\u2103"));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The small icon is picked by level, here the drawable for 57.
        assertEquals(R.drawable.m_style1_57, notification.getSmallIcon().getResId());
        assertNotNull(notificationManager.getNotificationChannel(notification.getChannelId()));

        // The default-preferences "image" value "F" selects Fahrenheit: 31 × 9/5 + 32 = 87.8, and
        // the test expects 87, so the fraction is dropped.
        prefs.edit().putString("image", "F").commit();
        text = permanentNotification(BatteryManager.BATTERY_STATUS_DISCHARGING).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.endsWith("\nBattery  57% / Discharging / 87°F"));
    }

    @Test
    public void batteryInfoShowsTheLevelWhenTheChargerIsPluggedInOrOut() {
        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING));
        ActivityController<BatteryInfoActivity> info = Robolectric.buildActivity(BatteryInfoActivity.class).setup();
        TextView label = info.get().findViewById(R.id.txt_cb_level);

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        // On connect the label shows the level charging started from; on disconnect it switches
        // back to the plain level.
        assertEquals("Since 57%,", label.getText().toString());
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        assertEquals("Battery Level 57%.", label.getText().toString());

        // After destroy the label keeps its last text, so the screen no longer reacts to power
        // broadcasts once it is gone.
        info.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertEquals("Battery Level 57%.", label.getText().toString());
    }

    @Test
    public void bootStartsTheMonitorOnlyWhenAlertsAndBootAreBothOn() {
        // With only "boolReminder" on, boot starts nothing; "boolBoot" must be on as well.
        prefs.edit().putBoolean("boolReminder", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(nextStartedService());

        prefs.edit().putBoolean("boolBoot", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(BatteryBroadcastServies.class.getName(), nextStartedService());
    }

    @Test
    public void eachSettingStoresItsValueAndStartsOrStopsItsService() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // Each click toggles one switch: the first stores "on" and starts the service, the second
        // stores "off" and stops it.
        settings.findViewById(R.id.sw_charging_animation).performClick();
        assertEquals("on", prefs.getString("chargingAnimation", "off"));
        assertEquals(ChargingAnimation.class.getName(), nextStartedService());
        settings.findViewById(R.id.sw_charging_animation).performClick();
        assertEquals("off", prefs.getString("chargingAnimation", "on"));
        assertEquals(ChargingAnimation.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        settings.findViewById(R.id.sw_battery_alerts).performClick();
        assertTrue(prefs.getBoolean("boolReminder", false));
        assertEquals(BatteryBroadcastServies.class.getName(), nextStartedService());
        settings.findViewById(R.id.sw_battery_alerts).performClick();
        assertFalse(prefs.getBoolean("boolReminder", true));
        assertEquals(BatteryBroadcastServies.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        settings.findViewById(R.id.sw_battery_level).performClick();
        settings.findViewById(R.id.sw_boot).performClick();
        settings.findViewById(R.id.sw_permanent_notification).performClick();
        settings.findViewById(R.id.sw_fahrenheit).performClick();
        assertEquals("on", prefs.getString("batterylevel", "off"));
        assertTrue(prefs.getBoolean("boolBoot", false));
        assertEquals(1, app.getSharedPreferences("your_prefs", 0).getInt("permanant_notification_key", 0));
        // The permanent-notification switch also sets a static field on SettingActivity, besides
        // the "your_prefs" value.
        assertEquals(1, SettingActivity.permanantNotificationCheckValue);
        assertEquals("F", prefs.getString("image", "C"));

        // A fresh screen shows the stored state, so this switch starts on and one click turns it
        // off and stores 0.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.sw_permanent_notification).performClick();
        assertEquals(0, app.getSharedPreferences("your_prefs", 0).getInt("permanant_notification_key", 1));
    }
}

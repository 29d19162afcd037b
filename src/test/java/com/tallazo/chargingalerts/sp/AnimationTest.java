/*
 * Robolectric tests with native graphics for the animation gallery, the preview, the ad area, the
 * ChargingAnimation service, BatteryAnimation.BatteryBroadcastReceiver and the PreviewActivity
 * charging screen. The static helpers build a fixed battery intent, drain the main looper, compare
 * a shown image against a drawable, and count registered receivers; AlarmTest imports idle from
 * here. Each test sets its flags in the default preferences, which FastSave also reads, and then
 * checks the screen, the stored values or the started activity.
 */
package com.tallazo.chargingalerts.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.tallazo.chargingalerts.sp.BatteryAnimation.BatteryBroadcastReceiver;
import com.tallazo.chargingalerts.sp.BatteryAnimation.ChargingAnimation;
import com.tallazo.chargingalerts.sp.BatteryAnimation.ListBatteryAnimationActivity;
import com.tallazo.chargingalerts.sp.BatteryAnimation.PreviewActivity;
import com.tallazo.chargingalerts.sp.BatteryAnimation.ViewAnimationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The animation gallery, preview, ad area, charging service, receiver and charging screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** The device's battery: level 57, 31.2 °C, present. */
    static Intent battery(int status) {
        // Battery temperature is reported in tenths of a degree, so 312 is 31.2 °C. No EXTRA_SCALE
        // is put in the intent, and the tests expect 57 to be stored as it is.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_PRESENT, true);
    }

    static void idle() {
        // This runs every task already queued on the main looper, but does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fails unless the image shows the drawable (Glide loads it on the main looper). */
    static void assertShows(int drawable, ImageView image) throws InterruptedException {
        // The loop waits at most about two seconds (100 × 20 ms). Glide decodes off the main
        // thread, and the result only reaches the view once the looper runs.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // If nothing was shown in time, getDrawable is null and this line fails the test with an
        // exception.
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        Bitmap expected = BitmapFactory.decodeResource(image.getResources(), drawable);
        // Only the centre pixel of each bitmap is compared, with the position computed from each
        // bitmap's own size, so the two bitmaps do not need the same dimensions.
        assertEquals(expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    static long registered(Class<?> receiver) {
        // This counts the application's registered receivers whose instance is of the given class.
        // One test uses it to confirm both registration and removal.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().filter(w -> receiver.isInstance(w.getBroadcastReceiver())).count();
    }

    Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void galleryListsTenAnimationsInTwoColumnsAndATapOpensThePreview() {
        ListBatteryAnimationActivity activity = Robolectric.buildActivity(ListBatteryAnimationActivity.class).setup().get();
        // The RecyclerView needs a layout pass before its view holders exist.
        idle();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        // Tapping position 3 stores index 3 as "AnimationFile" and opens the preview.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(3, prefs.getInt("AnimationFile", -1));
        assertEquals(ViewAnimationActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void previewShowsTheChosenAnimationDateAndLevelAndSetAnimationStoresIt() throws Exception {
        // Index 4 is expected to show drawable a5, and later index 2 shows a3, so the stored index
        // is one less than the drawable's number.
        prefs.edit().putInt("AnimationFile", 4).putString("batterylevel", "on").putInt("batteryLevel", 57).commit();
        ViewAnimationActivity activity = Robolectric.buildActivity(ViewAnimationActivity.class).setup().get();
        assertEquals("Battery Level : 57%", ((TextView) activity.findViewById(R.id.txt_battery_level)).getText().toString());
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()),
                ((TextView) activity.findViewById(R.id.txt_date)).getText().toString());
        assertShows(R.drawable.a5, activity.findViewById(R.id.img_anim));

        activity.findViewById(R.id.setanimation).performClick();
        // "Set animation" copies the index to "setanimation" and closes the screen.
        assertEquals(4, prefs.getInt("setanimation", -1));
        assertTrue(activity.isFinishing());

        prefs.edit().putString("batterylevel", "off").commit();
        activity = Robolectric.buildActivity(ViewAnimationActivity.class).setup().get();
        // When "batterylevel" is "off", the level text is hidden rather than left empty.
        assertEquals(View.GONE, activity.findViewById(R.id.txt_battery_level).getVisibility());
    }

    RelativeLayout adLayout(Class<? extends Activity> screen) {
        // After setup, pause and resume run onResume a second time, which is the step where the ad
        // is loaded.
        return Robolectric.buildActivity(screen).setup().pause().resume().get().findViewById(R.id.ad_layout);
    }

    @Test
    public void adAreaIsHiddenWithoutPlayStoreUsersOrWithRemoveAdsOrOffline() {
        // With no flags stored, the ad area stays hidden.
        assertEquals(View.GONE, adLayout(ListBatteryAnimationActivity.class).getVisibility());

        // Adding "REMOVE_ADS" hides the ad area even when the Play Store flag and an ad type are
        // set.
        prefs.edit().putBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true).putString("adtype", "1").putBoolean("REMOVE_ADS", true).commit();
        assertEquals(View.GONE, adLayout(ListBatteryAnimationActivity.class).getVisibility());

        prefs.edit().putBoolean("REMOVE_ADS", false).commit();
        // A null active network makes isOnline return false.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, adLayout(ViewAnimationActivity.class).getVisibility());
    }

    @Test
    public void adTypeOneAddsAnAdViewWithTheRectangleUnitAndTypeTwoAnAdManagerViewWithTheBannerUnit() {
        // The keys are written to the default preferences, and the screens read them through
        // FastSave.
        prefs.edit().putBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true).putString("banner_code", "banner-unit").putString("adtype", "1").putString("pub_id_code", "pub-1").commit();
        for (Class<? extends Activity> screen : new Class[]{ListBatteryAnimationActivity.class, ViewAnimationActivity.class}) {
            RelativeLayout layout = adLayout(screen);
            assertEquals(1, layout.getChildCount());
            // onResume copies the stored "pub_id_code" value into the static helper field.
            assertEquals("pub-1", eu_consent_Helper.pub_id);
            View ad = layout.getChildAt(0);
            assertFalse(ad instanceof AdManagerAdView);
            // Ad type 1 uses the rectangle unit from the helper, not the stored "banner_code".
            assertEquals(eu_consent_Helper.admob_rectangle_ad_unit, ((AdView) ad).getAdUnitId());
        }
        prefs.edit().putString("adtype", "2").commit();
        for (Class<? extends Activity> screen : new Class[]{ListBatteryAnimationActivity.class, ViewAnimationActivity.class}) {
            // Ad type 2 switches to an AdManagerAdView that uses the stored banner unit.
            assertEquals("banner-unit", ((AdManagerAdView) adLayout(screen).getChildAt(0)).getAdUnitId());
        }
    }

    @Test
    public void eeaUserWithoutConsentIsAskedAndTheAnswerIsStored() {
        prefs.edit().putBoolean("EEA_USER", true).putBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true).putString("adtype", "1").commit();
        // An EEA user with no stored consent gets the consent dialog, and no ad view is added.
        assertEquals(0, adLayout(ListBatteryAnimationActivity.class).getChildCount());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button stores non-personalised ads and marks consent as given.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(prefs.getBoolean("ADS_CONSENT_SET", false));
        assertTrue(prefs.getBoolean("SHOW_NON_PERSONALIZE_ADS", false));

        // Once consent is stored, the next screen adds its ad view without asking again.
        assertEquals(1, adLayout(ViewAnimationActivity.class).getChildCount());
    }

    @Test
    public void chargingServiceGoesForegroundAndItsReceiverGetsBatteryBroadcastsUntilDestroyed() {
        // Starting the service twice still leaves exactly one receiver registered, as the check
        // below shows.
        ServiceController<ChargingAnimation> service = Robolectric.buildService(ChargingAnimation.class, new Intent()).create().startCommand(0, 1).startCommand(0, 2);
        // 5001 is the foreground notification id, and the notification opens the gallery.
        assertEquals(5001, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals(ListBatteryAnimationActivity.class.getName(), shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, registered(BatteryBroadcastReceiver.class));

        // While the service runs, its receiver stores the level from the charging broadcast.
        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
        assertEquals(57, prefs.getInt("batteryLevel", -1));

        service.destroy();
        // After destroy the receiver is gone, so a discharge broadcast no longer sets
        // "startAnimation" to "on".
        assertEquals(0, registered(BatteryBroadcastReceiver.class));
        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle();
        assertEquals("off", prefs.getString("startAnimation", "off"));
    }

    @Test
    public void chargingOpensTheChargingScreenOnlyWhenBothFlagsAreOnAndDischargingRearmsIt() {
        // A sticky charging broadcast is put in place before the receiver is called directly.
        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING));
        prefs.edit().putString("chargingAnimation", "on").putString("startAnimation", "off").commit();
        // When "startAnimation" is "off", charging only stores the level and does not open a
        // screen.
        new BatteryBroadcastReceiver().onReceive(app, battery(BatteryManager.BATTERY_STATUS_CHARGING));
        assertNull(nextStartedActivity());
        assertEquals(57, prefs.getInt("batteryLevel", -1));

        // Discharging re-arms the screen by setting "startAnimation" to "on".
        new BatteryBroadcastReceiver().onReceive(app, battery(BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals("on", prefs.getString("startAnimation", "off"));
        new BatteryBroadcastReceiver().onReceive(app, battery(BatteryManager.BATTERY_STATUS_CHARGING));
        // The charging screen opens only when "chargingAnimation" and "startAnimation" are both
        // "on".
        assertEquals(PreviewActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // With "chargingAnimation" off, charging opens nothing even though the screen was
        // re-armed.
        prefs.edit().putString("chargingAnimation", "off").commit();
        new BatteryBroadcastReceiver().onReceive(app, battery(BatteryManager.BATTERY_STATUS_CHARGING));
        assertNull(nextStartedActivity());
    }

    @Test
    public void chargingScreenDisarmsItselfShowsAnimationAndLevelAndExitCloses() throws Exception {
        prefs.edit().putString("startAnimation", "on").putString("batterylevel", "on").putInt("batteryLevel", 57).putInt("AnimationFile", 2).commit();
        // Creating the charging screen sets "startAnimation" to "off", so further charging
        // broadcasts do not open it again until a discharge re-arms it.
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        assertEquals("off", prefs.getString("startAnimation", "on"));
        assertEquals("Battery Level : 57%", ((TextView) activity.findViewById(R.id.txt_battery_level)).getText().toString());
        assertShows(R.drawable.a3, activity.findViewById(R.id.img_gif));

        // The exit button finishes the activity.
        activity.findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
    }
}

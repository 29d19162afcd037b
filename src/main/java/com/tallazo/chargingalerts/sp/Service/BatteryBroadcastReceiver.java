/*
 * Handles battery broadcasts. BatteryBroadcastServies registers it for ACTION_BATTERY_CHANGED, and
 * onReceive also compares the action with power connected and disconnected. From the status extra
 * it keeps a dismissval flag in default preferences and opens BatteryFullTTSActivity when the
 * full-charge condition holds. On power connect or disconnect it writes the current level into
 * BatteryInfoActivity's static txtCbLevel. When the permanent-notification setting is 1,
 * mainNoification fills mBuilder, and onReceive adds a tap target and posts it as ongoing
 * notification 2, which replaces the previous one.
 */
package com.tallazo.chargingalerts.sp.Service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import androidx.core.app.NotificationCompat;

import com.tallazo.chargingalerts.sp.BatteryFullTTSActivity;
import com.tallazo.chargingalerts.sp.BatteryInfoActivity;
import com.tallazo.chargingalerts.sp.R;
import com.tallazo.chargingalerts.sp.SettingActivity;

public class BatteryBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static, so each receiver instance replaces the value. Both fields point at the same "Mydata"
     * file.
     */
    public static SharedPreferences preferances, preferances1;
    SharedPreferences sp;
    int myIntValue, spfLevel;
    NotificationManager mNotifyMgr;
    /**
     * Shared between the two methods: mainNoification assigns it, and onReceive then configures
     * and posts it. It must therefore be built before it is used.
     */
    NotificationCompat.Builder mBuilder;
    private static final String CHANNEL_ID = "notifyLemubit";
    Context mContext;
    String iconName, strSttus, temValue;
    String nm;
    SharedPreferences sharedPreferences;
    SharedPreferences preferences;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Must be set before savePreferencesInt runs, because that method writes through this
        // field.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        preferances1 = context.getSharedPreferences("Mydata", Context.MODE_PRIVATE);
        // nm picks the icon style used by mainNoification, and defaults to "1". temValue "C"
        // selects Celsius; any other value gives Fahrenheit.
        nm = preferances1.getString("name", "1");
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        temValue = preferences.getString("image", "C");
        spfLevel = preferences.getInt("spfLevel", 100);
        int sbLevel = preferences.getInt("sbFullLevel", 100);
        int dismissval = preferences.getInt("dismissval", 0);

        // getIntExtra returns -1 when the broadcast carries no status extra, which matches none of
        // the branches below.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            temValue = preferences.getString("image", "C");
            strSttus = "Charging ";
            // The full-charge screen opens only while charging, when both stored levels are equal
            // and dismissval is 1. The discharging branch below sets dismissval to 1, and
            // BatteryFullTTSActivity sets it back to 0.
            if (sbLevel == spfLevel && dismissval == 1) {
                Intent intent1 = new Intent(context.getApplicationContext(), BatteryFullTTSActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent1);
            }
        } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            // Committed on each discharging broadcast, which arms the full-charge check for the
            // next charging broadcast.
            savePreferencesInt("dismissval", 1);
            temValue = preferences.getString("image", "C");
            strSttus = "Discharging ";
        } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
            temValue = preferences.getString("image", "C");
            strSttus = " Full ";
        }

        // Creating a channel that already exists with the same ID does not add another one, so
        // this is repeated on each broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Notification", importance);
            mChannel.setSound(null, null);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(mChannel);
        }
        sp = context.getSharedPreferences("your_prefs", Context.MODE_PRIVATE);
        // myIntValue is read here but not used later in this class. The notification setting
        // defaults to 5, so no notification is posted until the value 1 has been stored.
        myIntValue = sp.getInt("your_int_key", 5);
        SettingActivity.permanantNotificationCheckValue = sp.getInt("permanant_notification_key", 5);
        preferances = context.getSharedPreferences("Mydata", Context.MODE_PRIVATE);
        // Passing a null receiver to registerReceiver returns the current sticky battery intent
        // without registering anything. Its level gives text such as "Since 42%," on connect and
        // "Battery Level 42%." on disconnect.
        if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus1 = context.registerReceiver(null, ifilter);
            int level = batteryStatus1.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            BatteryInfoActivity.txtCbLevel.setText("Since " + level + "%,");
        } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus1 = context.registerReceiver(null, ifilter);
            int level = batteryStatus1.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            BatteryInfoActivity.txtCbLevel.setText("Battery Level " + level + "%.");

        }

        // Both branches build and post the same notification under ID 2. Only the branch for
        // broadcasts other than power-disconnected wraps notify in a try block.
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_POWER_DISCONNECTED)) {
            if (SettingActivity.permanantNotificationCheckValue == 1) {
                mainNoification(context);
                final int not_nu = 2;
                // The content intent opens the battery screen. Android 12 and later
                // require an explicit mutability flag, which FLAG_IMMUTABLE provides.
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, new Intent(context, BatteryInfoActivity.class), PendingIntent.FLAG_IMMUTABLE);
                mBuilder.setContentIntent(pIntent);
                // Ongoing notifications cannot be swiped away, so this one stays until it is
                // replaced or cancelled.
                mBuilder.setOngoing(true);

                // The builder is created without a channel, so on Android 8 and later the channel
                // ID is added here. Without it the notification would not be shown there.
                if (Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.O) {
                    mBuilder.setChannelId(CHANNEL_ID);
                }
                if (Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Notification", importance);
                    mChannel.setSound(null, null);
                    mChannel.enableLights(false);
                    mChannel.enableVibration(false);

                }
                mBuilder.setContentIntent(pIntent);
                mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr.notify(not_nu, mBuilder.build());
            }
        } else {
            if (SettingActivity.permanantNotificationCheckValue == 1) {
                mainNoification(context);
                final int not_nu = 2;

                mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, new Intent(context, BatteryInfoActivity.class), PendingIntent.FLAG_IMMUTABLE);
                mBuilder.setContentIntent(pIntent);
                mBuilder.setOngoing(true);
                if (Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.O) {
                    mBuilder.setChannelId(CHANNEL_ID);
                }
                if (Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Notification", importance);
                    mChannel.setSound(null, null);
                    mChannel.enableLights(false);
                    mChannel.enableVibration(false);

                }
                mBuilder.setContentIntent(pIntent);
                try {
                    mNotifyMgr.notify(not_nu, mBuilder.build());
                } catch (Exception ex) {
                }


            }
        }
    }

    /**
     * Reads level, temperature, status and plug state from the sticky battery intent, sets the
     * status text, temperature text and icon name, and stores a new builder in mBuilder.
     */
    public void mainNoification(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        Bundle bundle = intent.getExtras();
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        String mylevel = Integer.toString(level);

        // The integer division runs before the conversion to double. A raw value of 315 tenths
        // gives 31, then 31 × 1.8 + 32 = 87.8, which prints as 87°F in the Fahrenheit branch.
        double celsius = ((bundle.getInt(BatteryManager.EXTRA_TEMPERATURE)) / 10);
        double fahrenheit = ((celsius * (1.8)) + 32);

        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // These branches overwrite strSttus. For any other status it keeps the text set earlier in
        // onReceive.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            temValue = preferences.getString("image", "C");
            strSttus = "Charging ";
        } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            temValue = preferences.getString("image", "C");
            strSttus = "Discharging ";
        } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
            temValue = preferences.getString("image", "C");
            strSttus = " Full ";
        }

        String tempText;
        if (temValue.equals("C")) {
            tempText = (bundle.getInt(BatteryManager.EXTRA_TEMPERATURE) / 10) + "\u2103";
        } else {
            tempText = (int) fahrenheit + "°F";
        }

        // The name is built from style and level, e.g. nm "3" at 57% gives "m_style3_57". Any
        // other nm keeps iconName from an earlier call.
        if (nm.equals("1")) {
            iconName = "m_style1_" + mylevel;
        } else if (nm.equals("2")) {
            iconName = "m_style2_" + mylevel;
        } else if (nm.equals("3")) {
            iconName = "m_style3_" + mylevel;
        } else if (nm.equals("4")) {
            iconName = "m_style4_" + mylevel;
        } else if (nm.equals("5")) {
            iconName = "m_style5_" + mylevel;
        } else if (nm.equals("6")) {
            iconName = "m_style6_" + mylevel;
        }

        String line1 = "<b>" + context.getString(R.string.app_name) + "</b> ";

        // getIdentifier looks up the drawable by name at runtime and returns 0 when no drawable
        // has that name.
        int not_img = context.getResources().getIdentifier(iconName, "drawable", "com.tallazo.chargingalerts.sp");

        boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
        // When no battery is reported present, mBuilder is not reassigned here, so onReceive uses
        // whatever builder the field already held.
        if (present) {
            SpannableString wordToSpan = new SpannableString(context.getString(R.string.app_name));
            wordToSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The assignment after the plug checks always runs while charging, so the builder it
            // creates is the one kept. All branches produce text ending like "Battery  57% /
            // Charging / 31℃".
            if (bundle.getInt(BatteryManager.EXTRA_STATUS) == BatteryManager.BATTERY_STATUS_CHARGING) {
                if (bundle.getInt("current_now") <= 0) {
                    if (bundle.getInt(BatteryManager.EXTRA_PLUGGED) == BatteryManager.BATTERY_PLUGGED_AC) {
                        mBuilder = new NotificationCompat.Builder(context).setSmallIcon(not_img).setStyle(new NotificationCompat.BigTextStyle()).setContentText(Html.fromHtml(line1) + "\nBattery  " + level + "%" + " / " + strSttus + "/ " + tempText);
                    } else if (bundle.getInt(BatteryManager.EXTRA_PLUGGED) == BatteryManager.BATTERY_PLUGGED_USB) {
                        mBuilder = new NotificationCompat.Builder(context).setSmallIcon(not_img).setStyle(new NotificationCompat.BigTextStyle()).setContentText(Html.fromHtml(line1) + "\nBattery  " + level + "%" + " / " + strSttus + "/ " + tempText);
                    }
                }
                mBuilder = new NotificationCompat.Builder(context).setSmallIcon(not_img).setStyle(new NotificationCompat.BigTextStyle()).setContentText(Html.fromHtml(line1) + "\nBattery  " + level + "%" + " / " + strSttus + "/ " + tempText);
            } else {
                mBuilder = new NotificationCompat.Builder(context).setSmallIcon(not_img).setStyle(new NotificationCompat.BigTextStyle()).setContentText(Html.fromHtml(line1) + "\nBattery  " + level + "%" + " / " + strSttus + "/ " + tempText);
            }

        }
    }

    /**
     * Writes synchronously with commit() into the default preferences stored by onReceive.
     */
    public void savePreferencesInt(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
}

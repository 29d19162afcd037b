/*
 * Handles battery-changed broadcasts and opens PreviewActivity when the device starts charging. It
 * reads the charge status from the broadcast intent and the level from the sticky battery
 * broadcast. It then gates the launch on two preference switches. The "startAnimation" switch
 * works as a one-shot latch. Discharging sets it to "on", and PreviewActivity sets it back to
 * "off" as soon as it opens, so later charging broadcasts in the same session do not relaunch it.
 * The "chargingAnimation" switch is never written here; it has to be turned "on" elsewhere for
 * anything to open.
 */
package com.tallazo.chargingalerts.sp.BatteryAnimation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.util.Log;

public class BatteryBroadcastReceiver extends BroadcastReceiver {
    Context context;
    String strStartAnimation,strChargingAnimation;
    int pos;
    SharedPreferences sharedPreferences;

    @Override
    public void onReceive(Context context, Intent intent) {

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A missing extra gives -1, which matches no case below, so only the final logging runs.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // The field is set here on every broadcast; both save helpers use it, so they must only
        // run after this line.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        strStartAnimation=sharedPreferences. getString("startAnimation","off");
        Log.i("171717","strStartAnimation : "+strStartAnimation);
        strChargingAnimation=sharedPreferences. getString("chargingAnimation","off");
        pos = sharedPreferences. getInt("setanimation",0);
        // Passing a null receiver registers nothing; the call just returns the last sticky
        // ACTION_BATTERY_CHANGED intent, which is where the level is read from.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        // This is the raw level extra, not divided by EXTRA_SCALE; it is stored as-is and later
        // shown with a "%" sign.
        int batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL,-1);



        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:

                strStartAnimation = sharedPreferences.getString("startAnimation", "off");
                Log.i("171717","strStartAnimation charging : "+strStartAnimation);
                // The level is saved on every charging broadcast, before any switch is checked, so
                // PreviewActivity always reads the latest value.
                savePreferencesInt("batteryLevel",batteryLevel);

                if (strChargingAnimation.equals("on"))
                {
                    strStartAnimation = sharedPreferences.getString("startAnimation", "off");
                    pos = sharedPreferences. getInt("setanimation",0);
                    Log.i("17171718","pos : "+pos);

                    Log.i("171717","strStartAnimation charging1111 : "+strStartAnimation);
                    // Only "on" launches the screen. PreviewActivity resets this key to "off" on
                    // create, which blocks repeat launches until a discharge broadcast re-arms it.
                    if (strStartAnimation.equals("on"))
                    {
                        Intent i=new Intent(context, PreviewActivity.class);
                        // NEW_TASK is needed to start an activity from a receiver's non-activity
                        // context; CLEAR_TASK replaces any existing task so only one preview sits
                        // in it.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(i);
                    }
                    else if (strStartAnimation.equals("off"))
                    {

                    }
                }
                else if (strChargingAnimation.equals("off"))
                {

                }
                break;
            case BatteryManager.BATTERY_STATUS_FULL:

                Log.i("1616161622", "BATTERY_STATUS_FULL");
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                Log.i("1616161622", "BATTERY_STATUS_NOT_CHARGING");
                break;
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                Log.i("1616161622", "BATTERY_STATUS_UNKNOWN");
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                // Re-arms the latch so the next plug-in can show the preview again.
                savePreferencesString("startAnimation","on");
             break;
        }
        Log.i("1616161622", "hhc : "+ifilter);
        Log.i("1616161622", "status1 : "+status);

    }
    /**
     * commit writes synchronously, so the value is on disk before onReceive returns.
     */
    private void savePreferencesString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    private void savePreferencesInt(String key, int value) {
        SharedPreferences.Editor editor =sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
}

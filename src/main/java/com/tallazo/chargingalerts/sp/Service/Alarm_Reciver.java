/*
 * Passes each received broadcast's "state" extra on to RingtonePlayingService by starting it with
 * an intent carrying that extra. If startService throws, the exception is swallowed, so a failed
 * start is silent.
 */
package com.tallazo.chargingalerts.sp.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.tallazo.chargingalerts.sp.RingtonePlayingService;

public class Alarm_Reciver extends BroadcastReceiver {
    MediaPlayer mp;

    @Override
    public void onReceive(Context context, Intent intent) {

        String state = intent.getExtras().getString("state");
        Intent service_intent = new Intent(context, RingtonePlayingService.class);
        service_intent.putExtra("state", state);

        try {
            context.startService(service_intent);
        } catch (Exception ex) {
        }

    }
}

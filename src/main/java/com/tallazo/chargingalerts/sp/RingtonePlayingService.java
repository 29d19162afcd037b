package com.tallazo.chargingalerts.sp;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;

/**
 * Started by Service.Alarm_Reciver: "alarm on" plays the default ringtone in a loop, "alarm off"
 * stops it.
 */
public class RingtonePlayingService extends Service {
    MediaPlayer mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String state = intent.getStringExtra("state");
        if ("alarm on".equals(state)) {
            // MyServies sets the alarm again every 5 seconds; while one player sounds, no other starts.
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(this, RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE));
                if (mediaPlayer != null) {
                    mediaPlayer.setLooping(true);
                    mediaPlayer.start();
                }
            }
        } else {
            stopRingtone();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void stopRingtone() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        stopRingtone();
        super.onDestroy();
    }
}

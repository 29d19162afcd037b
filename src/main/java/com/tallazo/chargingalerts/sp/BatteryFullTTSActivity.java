package com.tallazo.chargingalerts.sp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by Service.BatteryBroadcastReceiver when the battery reaches the full level: shows and
 * speaks txt_full until the user dismisses it.
 */
public class BatteryFullTTSActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {
    TextView txtFull;
    Button btnDismiss;
    TextToSpeech textToSpeech;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_full_tts);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Set to 0 at once so further CHARGING broadcasts do not reopen this screen. A
        // DISCHARGING broadcast sets it to 1 again.
        savePreferencesInt("dismissval", 0);

        txtFull = findViewById(R.id.txt_full);
        btnDismiss = findViewById(R.id.btn_dismiss);
        textToSpeech = new TextToSpeech(this, this);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textToSpeech.stop();
                finish();
            }
        });
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            textToSpeech.speak(txtFull.getText(), TextToSpeech.QUEUE_FLUSH, null, "battery_full");
        }
    }

    @Override
    protected void onDestroy() {
        textToSpeech.shutdown();
        super.onDestroy();
    }

    private void savePreferencesInt(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
}

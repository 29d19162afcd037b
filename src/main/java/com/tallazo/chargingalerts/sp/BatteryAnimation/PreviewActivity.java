/*
 * Shows a full-screen charging screen over the lock screen. It displays today's date, the battery
 * level when that is enabled, and the animation drawable chosen in the list. On create it sets
 * "startAnimation" to "off", so BatteryBroadcastReceiver will not launch it again until a
 * discharge broadcast re-arms the switch. The exit button writes the same value and then closes
 * the task's activities.
 */
package com.tallazo.chargingalerts.sp.BatteryAnimation;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.tallazo.chargingalerts.sp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PreviewActivity extends AppCompatActivity {
    LottieAnimationView animation_view;
    int pos,changepos,batteryLevel;
    TextView  txt_battery_level;
    LinearLayout btnExit;
    ImageView imgAnim;
    SharedPreferences sharedPreferences;
    String strStartAnimation, strBatteryLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window w = getWindow();
        // These flags let the window appear above the keyguard, dismiss it when it is not secure,
        // wake the display on launch, and keep the display on while visible.
        w.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        w.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_preview);

        txt_battery_level = findViewById(R.id.txt_battery_level);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        strStartAnimation = sharedPreferences. getString("startAnimation", "off");
        // "batterylevel" (lower-case) is a separate string switch from the int "batteryLevel"
        // below. Its default "off" hides the level text.
        strBatteryLevel = sharedPreferences. getString("batterylevel", "off");
        // This is the level BatteryBroadcastReceiver saves on charging broadcasts; the default 10
        // is used only if it was never saved.
        batteryLevel = sharedPreferences. getInt("batteryLevel", 10);

        // Done before any UI setup; commit is synchronous, so the reset is stored even if the
        // screen is closed quickly.
        savePreferencesString("startAnimation","off");

        animation_view=findViewById(R.id.animation_view);

        // The grid position saved by ListAnimationAdapter, from 0 to 9.
        pos = sharedPreferences. getInt("AnimationFile",0);
        changepos = sharedPreferences. getInt("setanimation1",0);
        TextView txtDate=findViewById(R.id.txt_date);
        btnExit=findViewById(R.id.btn_exit);
        Date cDate = Calendar.getInstance().getTime();
        // Gives the day, the month as an abbreviated name in the device locale, and a four-digit
        // year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        String strDate = dateFormat.format(cDate);
        txtDate.setText(strDate);

        imgAnim=findViewById(R.id.img_gif);
        // A value other than "on" or "off" leaves the text's visibility as the layout defines it.
        if (strBatteryLevel.equals("on")) {
            txt_battery_level.setVisibility(View.VISIBLE);
            // Example: a stored level of 80 shows "Battery Level : 80%".
            txt_battery_level.setText("Battery Level : " + batteryLevel + "%");
        } else if (strBatteryLevel.equals("off")) {
            txt_battery_level.setVisibility(View.GONE);
        }

        // Follows the grid's order, 0 for a1 through 9 for a10. Any other value loads nothing, and
        // the image view keeps its layout content.
        if (pos==0)
        {
            Glide.with(PreviewActivity.this).load(R.drawable.a1).into(imgAnim);
        }
        else  if (pos==1)
        {
            Glide.with(PreviewActivity.this).load(R.drawable.a2).into(imgAnim);
        }
        else  if (pos==2)
        {
            Glide.with(PreviewActivity.this).load(R.drawable.a3).into(imgAnim);
        }
        else  if (pos==3)
        {
            Glide.with(PreviewActivity.this).load(R.drawable.a4).into(imgAnim);
        }
        else  if (pos==4)
        {
            Glide.with(PreviewActivity.this).load(R.drawable.a5).into(imgAnim);
        }
        else  if (pos==5)
        {
            Glide.with(PreviewActivity.this).load(R.drawable.a6).into(imgAnim);
        }
        else  if (pos==6)
        {
            Glide.with(PreviewActivity.this).load(R.drawable.a7).into(imgAnim);
        }
        else  if (pos==7)
        {
            Glide.with(PreviewActivity.this).load(R.drawable.a8).into(imgAnim);
        }
        else  if (pos==8)
        {
            Glide.with(PreviewActivity.this).load(R.drawable.a9).into(imgAnim);
        }
        else  if (pos==9)
        {
            Glide.with(PreviewActivity.this).load(R.drawable.a10).into(imgAnim);
        }

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePreferencesString("startAnimation","off");
                // Finishes this activity and those below it in the task that share its affinity.
                finishAffinity();
            }
        });
    }


    /**
     * Opens the default preferences on each call, so it does not depend on the field being set
     * first.
     */
    private void savePreferencesString(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(key, value);
        editor.commit();
    }

}

/*
 * Shows the selected charging animation image with today's date and, if enabled, the stored
 * battery level, and lets the user confirm the choice. onCreate reads the chosen index from
 * default preferences and loads the matching drawable with Glide. Tapping setanimation saves that
 * index under another key and closes the screen. Each onResume copies ad codes from FastSave into
 * static eu_consent_Helper fields. AdMobConsent then loads a banner through LoadAd, hides the ad
 * layout, or starts the consent process, and LoadAd uses ad_type to choose between an AdMob view
 * and an Ad Manager view, both sized by getAdSize.
 */
package com.tallazo.chargingalerts.sp.BatteryAnimation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.appizona.yehiahd.fastsave.FastSave;
import com.bumptech.glide.Glide;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.tallazo.chargingalerts.sp.R;
import com.tallazo.chargingalerts.sp.eu_consent_Class;
import com.tallazo.chargingalerts.sp.eu_consent_Helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ViewAnimationActivity extends AppCompatActivity {

    /**
     * Never assigned in this class, so it stays 0, and onActivityResult reacts to request code 0.
     */
    int SELECT_PICTURE;
    ImageView imgAnim;
    TextView txtDate, txt_battery_level;
    LottieAnimationView animation_view;
    LinearLayout setanimation;
    Intent intent;
    /**
     * Set only in onActivityResult, from the returned intent's data.
     */
    Uri selectedImageUri;
    SharedPreferences sharedPreferences;
    /**
     * pos is the animation index read in onCreate; the click listener saves it as it was read.
     * batteryLevel is only shown, never written here.
     */
    int pos, batteryLevel;
    /**
     * Looked up again by each method that uses it, so it is valid whether LoadAd or Hide_Ad_Layout
     * runs first.
     */
    RelativeLayout rel_ad_layout;

    AdRequest banner_adRequest;
    AdView adView;
    AdManagerAdView adManagerAdView;
    AdManagerAdRequest banner_manager_request;
    String strBatteryLevel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_anim);
        animation_view = findViewById(R.id.animation_view);
        setanimation = findViewById(R.id.setanimation);
        imgAnim = findViewById(R.id.img_anim);
        txtDate = findViewById(R.id.txt_date);
        txt_battery_level = findViewById(R.id.txt_battery_level);

        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        // The month abbreviation and digits follow the device's default locale.
        String strDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(date);
        txtDate.setText(strDate);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ViewAnimationActivity.this);
        // A missing key gives 0, which selects the first drawable, a1.
        pos = sharedPreferences.getInt("AnimationFile", 0);

        // Two distinct keys differ only in case: the int "batteryLevel" holds the percentage and
        // the string "batterylevel" holds the on/off switch.
        batteryLevel = sharedPreferences.getInt("batteryLevel", 10);
        strBatteryLevel = sharedPreferences.getString("batterylevel", "off");

        // Only "on" and "off" are handled. Any other stored string leaves the text view at the
        // visibility set in the layout. With no saved level the text reads "Battery Level : 10%".
        if (strBatteryLevel.equals("on")) {
            txt_battery_level.setVisibility(View.VISIBLE);
            txt_battery_level.setText("Battery Level : "+batteryLevel +"%");
        } else if (strBatteryLevel.equals("off")) {
            txt_battery_level.setVisibility(View.GONE);
        }

        // Indexes 0 to 8 load drawables a1 to a9, and both 9 and 10 load a10. Any other index
        // loads nothing, so imgAnim keeps the image from the layout.
        if (pos == 0) {
            Glide.with(ViewAnimationActivity.this).load(R.drawable.a1).into(imgAnim);
        } else if (pos == 1) {
            Glide.with(ViewAnimationActivity.this).load(R.drawable.a2).into(imgAnim);
        } else if (pos == 2) {
            Glide.with(ViewAnimationActivity.this).load(R.drawable.a3).into(imgAnim);
        } else if (pos == 3) {
            Glide.with(ViewAnimationActivity.this).load(R.drawable.a4).into(imgAnim);
        } else if (pos == 4) {
            Glide.with(ViewAnimationActivity.this).load(R.drawable.a5).into(imgAnim);
        } else if (pos == 5) {
            Glide.with(ViewAnimationActivity.this).load(R.drawable.a6).into(imgAnim);
        } else if (pos == 6) {
            Glide.with(ViewAnimationActivity.this).load(R.drawable.a7).into(imgAnim);
        } else if (pos == 7) {
            Glide.with(ViewAnimationActivity.this).load(R.drawable.a8).into(imgAnim);
        } else if (pos == 8) {
            Glide.with(ViewAnimationActivity.this).load(R.drawable.a9).into(imgAnim);
        } else if (pos == 9) {
            Glide.with(ViewAnimationActivity.this).load(R.drawable.a10).into(imgAnim);
        } else if (pos == 10) {
            Glide.with(ViewAnimationActivity.this).load(R.drawable.a10).into(imgAnim);
        }

        // The click stores the index under "setanimation", not "AnimationFile". The write is
        // committed before finish() so the value is on disk when the screen closes.
        setanimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePreferencesInt("setanimation", pos);
                Log.i("123658899", "pos : " + pos);
                finish();
            }
        });
    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean success result is
     * ignored.
     */
    private void savePreferencesInt(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
            if (requestCode == SELECT_PICTURE) {
                selectedImageUri = data.getData();
                Toast.makeText(getApplicationContext(), "" + selectedImageUri, Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * Delegates to onBackPressed, so this control behaves like the system back key.
     */
    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onResume() {
        // Any exception thrown while reading the ad settings or starting the consent check is
        // caught and discarded, so the screen stays open without ads.
        try {
            super.onResume();

            // Each code defaults to an empty string when it was never stored in FastSave. These
            // static fields are shared with other screens through eu_consent_Helper.
            eu_consent_Helper.admob_banner_ad_unit = FastSave.getInstance().getString(eu_consent_Helper.banner_code,"");
            eu_consent_Helper.admob_interstial_ad_id = FastSave.getInstance().getString(eu_consent_Helper.interstitial_code,"");
            eu_consent_Helper.ad_mob_native_ad_id = FastSave.getInstance().getString(eu_consent_Helper.native_code,"");
            eu_consent_Helper.ad_mob_reward_ad_id = FastSave.getInstance().getString(eu_consent_Helper.reward_code,"");
            eu_consent_Helper.ad_mob_open_ad_id = FastSave.getInstance().getString(eu_consent_Helper.open_code,"");

            eu_consent_Helper.ad_type = FastSave.getInstance().getString(eu_consent_Helper.adtype, "");
            eu_consent_Helper.pub_id = FastSave.getInstance().getString(eu_consent_Helper.pub_id_code,"");

            // onResume already runs on the UI thread, so runOnUiThread runs AdMobConsent
            // immediately rather than queuing it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdMobConsent();
                }
            });
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * A banner loads only when REMOVE_ADS is false, the device is online, and
     * GOOGLE_PLAY_STORE_USERS_ONLY is true. EEA users must also have ADS_CONSENT_SET. Every other
     * combination hides the ad layout.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    } else {
                        // In this branch the ad layout is neither filled nor hidden here. What
                        // follows is left to eu_consent_Class.
                        eu_consent_Class.DoConsentProcess(this, this);
                    }
                } else {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                        LoadAd();
                    } else {
                        Hide_Ad_Layout();
                    }
                }
            } else {
                Hide_Ad_Layout();
            }
        } else {
            Hide_Ad_Layout();
        }
    }

    private void Hide_Ad_Layout() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    /**
     * With SHOW_NON_PERSONALIZE_ADS set, the npa extras are attached to the request. An ad_type
     * other than "1" or "2" builds no request and adds no view, and any exception is printed and
     * swallowed.
     */
    private void LoadAd() {
        try {
            // "npa" = "1" requests non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                if (eu_consent_Helper.ad_type.equals("1")) {
                    banner_adRequest = new AdRequest.Builder().
                            addNetworkExtrasBundle(AdMobAdapter.class, extras).
                            build();
                } else if (eu_consent_Helper.ad_type.equals("2")) {
                    banner_manager_request = (AdManagerAdRequest) new AdManagerAdRequest.Builder().
                            addNetworkExtrasBundle(AdMobAdapter.class, extras).
                            build();
                }
            } else {
                if (eu_consent_Helper.ad_type.equals("1")) {
                    banner_adRequest = new AdRequest.Builder().build();
                } else if (eu_consent_Helper.ad_type.equals("2")) {
                    banner_manager_request = new AdManagerAdRequest.Builder().build();
                }
            }

            if (eu_consent_Helper.ad_type.equals("1")) {
                adView = new AdView(ViewAnimationActivity.this);
                AdSize adSize = getAdSize();
                adView.setAdSize(adSize);
                // Type "1" uses admob_rectangle_ad_unit, which onResume does not set. Type "2"
                // uses admob_banner_ad_unit.
                adView.setAdUnitId(eu_consent_Helper.admob_rectangle_ad_unit);
                adView.loadAd(banner_adRequest);

                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rel_ad_layout = findViewById(R.id.ad_layout);
                // Clearing the container first means repeated onResume calls replace the banner
                // instead of stacking another one.
                rel_ad_layout.removeAllViews();
                rel_ad_layout.addView(adView, adParams);
            } else if (eu_consent_Helper.ad_type.equals("2")) {
                adManagerAdView = new AdManagerAdView(ViewAnimationActivity.this);
                AdSize adSize = getAdSize();
                adManagerAdView.setAdSize(adSize);
                adManagerAdView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
                adManagerAdView.loadAd(banner_manager_request);

                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rel_ad_layout = findViewById(R.id.ad_layout);
                rel_ad_layout.removeAllViews();
                rel_ad_layout.addView(adManagerAdView, adParams);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. For example, 1080 px at
     * density 2.75 is 392.7, which the int cast truncates to 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}

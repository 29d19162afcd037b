/*
 * Shows the ten animation drawables in a two-column grid and manages a banner ad below it.
 * onCreate refills the shared static list and attaches a ListAnimationAdapter. Each onResume
 * copies ad unit ids, publisher id and ad type from FastSave into static fields of
 * eu_consent_Helper. AdMobConsent then uses consent and store flags to either load a banner, hide
 * the ad container, or run the consent flow. Ad type "1" loads a standard AdView and "2" an Ad
 * Manager view. Both are sized as anchored adaptive banners that span the screen width in dp.
 */
package com.tallazo.chargingalerts.sp.BatteryAnimation;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.tallazo.chargingalerts.sp.R;
import com.tallazo.chargingalerts.sp.eu_consent_Class;
import com.tallazo.chargingalerts.sp.eu_consent_Helper;

import java.util.ArrayList;

public class ListBatteryAnimationActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    ListAnimationAdapter madapter;
    /**
     * Static, so it outlives the activity. It is cleared before refilling, so recreating the
     * activity does not duplicate entries. The adapter holds this same list through its static
     * model.
     */
    public static ArrayList<Integer> arrData = new ArrayList<>();
    AdRequest banner_adRequest;
    AdManagerAdView adManagerAdView;
    AdManagerAdRequest banner_manager_request;
    AdView adView;
    RelativeLayout rel_ad_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_battery_animation);

        // The order here sets the index saved on tap: index 0 is a1 through index 9 is a10,
        // matching PreviewActivity's mapping.
        arrData.clear();
        arrData.add(R.drawable.a1);
        arrData.add(R.drawable.a2);
        arrData.add(R.drawable.a3);
        arrData.add(R.drawable.a4);
        arrData.add(R.drawable.a5);
        arrData.add(R.drawable.a6);
        arrData.add(R.drawable.a7);
        arrData.add(R.drawable.a8);
        arrData.add(R.drawable.a9);
        arrData.add(R.drawable.a10);

        recyclerView = findViewById(R.id.recyclerview);
        // Always true after the ten adds above.
        if (arrData.size() > 0) {
            // The adapter gets the application context; it adds NEW_TASK when starting activities
            // because of this.
            madapter = new ListAnimationAdapter(getApplicationContext(), arrData);

            recyclerView.setLayoutManager(new GridLayoutManager(ListBatteryAnimationActivity.this, 2));
            recyclerView.setAdapter(madapter);
        }
    }
    public void onBackClick(View view) {
        onBackPressed();
    }


    @Override
    public void onResume() {
        try {
            super.onResume();
            // Missing keys default to "". An empty ad_type matches neither "1" nor "2", so LoadAd
            // then builds no request and adds no view.
            eu_consent_Helper.admob_banner_ad_unit = FastSave.getInstance().getString(eu_consent_Helper.banner_code, "");
            eu_consent_Helper.admob_interstial_ad_id = FastSave.getInstance().getString(eu_consent_Helper.interstitial_code, "");
            eu_consent_Helper.ad_mob_native_ad_id = FastSave.getInstance().getString(eu_consent_Helper.native_code, "");
            eu_consent_Helper.ad_mob_reward_ad_id = FastSave.getInstance().getString(eu_consent_Helper.reward_code, "");
            eu_consent_Helper.ad_mob_open_ad_id = FastSave.getInstance().getString(eu_consent_Helper.open_code, "");
            eu_consent_Helper.ad_type = FastSave.getInstance().getString(eu_consent_Helper.adtype, "");
            eu_consent_Helper.pub_id = FastSave.getInstance().getString(eu_consent_Helper.pub_id_code, "");
            // onResume already runs on the UI thread, so runOnUiThread runs AdMobConsent
            // immediately rather than posting it.
            this.runOnUiThread(() -> AdMobConsent());

        } catch (Exception e) {
            e.toString();
        }
    }
    /**
     * REMOVE_ADS set, or no network, hides the container. An EEA user without ADS_CONSENT_SET goes
     * to the consent flow. Every other case loads an ad only if GOOGLE_PLAY_STORE_USERS_ONLY is
     * true and hides the container otherwise. Example: online, not EEA, store flag true leads to
     * LoadAd.
     */
    private void AdMobConsent() {
        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {

            Hide_Ad_Layout();
        } else {
            if (eu_consent_Class.isOnline(ListBatteryAnimationActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {


                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {

                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    } else {
                        // Neither loads nor hides here, so the container keeps its current state
                        // until a later resume.
                        eu_consent_Class.DoConsentProcess(ListBatteryAnimationActivity.this,ListBatteryAnimationActivity.this);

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
        }
    }

    private void Hide_Ad_Layout() {
        // The lookup is repeated on each call because the field is only assigned inside these ad
        // methods.
        rel_ad_layout =  findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }
    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            // npa=1 is the AdMob network extra for non-personalized ads. The bundle is only
            // attached when SHOW_NON_PERSONALIZE_ADS is true.
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {

                if (eu_consent_Helper.ad_type.equals("1")) {
                    banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                } else {
                    if (eu_consent_Helper.ad_type.equals("2")) {
                        banner_manager_request = (AdManagerAdRequest) new AdManagerAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                    }
                }


            } else {


                if (eu_consent_Helper.ad_type.equals("1")) {
                    banner_adRequest = new AdRequest.Builder().build();
                } else {
                    if (eu_consent_Helper.ad_type.equals("2")) {
                        banner_manager_request = new AdManagerAdRequest.Builder().build();
                    }
                }
            }


            if (eu_consent_Helper.ad_type.equals("1")) {
                adView = new AdView(ListBatteryAnimationActivity.this);
                AdSize adSize = getAdSize();
                adView.setAdSize(adSize);
                // This path takes its unit id from admob_rectangle_ad_unit, while the type "2"
                // path uses admob_banner_ad_unit, which is the one onResume sets.
                adView.setAdUnitId(eu_consent_Helper.admob_rectangle_ad_unit);
                adView.loadAd(banner_adRequest);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);


                rel_ad_layout = findViewById(R.id.ad_layout);
                // LoadAd can run on every resume, so the last banner is removed before the new one
                // is added.
                rel_ad_layout.removeAllViews();
                rel_ad_layout.addView(adView, params);

            } else {

                if (eu_consent_Helper.ad_type.equals("2")) {
                    adManagerAdView = new AdManagerAdView(ListBatteryAnimationActivity.this);
                    AdSize adSize = getAdSize();
                    adManagerAdView.setAdSize(adSize);
                    adManagerAdView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
                    adManagerAdView.loadAd(banner_manager_request);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    rel_ad_layout = findViewById(R.id.ad_layout);
                    rel_ad_layout.removeAllViews();
                    rel_ad_layout.addView(adManagerAdView, params);

                }
            }


        } catch (Exception e) {
            // Any failure is only printed, and the container keeps whatever it showed before.
            e.printStackTrace();
        }
    }
    /**
     * Converts the screen width from pixels to dp for the adaptive banner; the SDK picks the
     * height for that width in the current orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Example: 1080 px at density 2.75 gives 392.7, truncated to 392 dp.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);


    }
}

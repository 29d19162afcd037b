package com.tallazo.chargingalerts.sp;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Network check and ad consent for users in the EEA.
 */
public class eu_consent_Class {

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Asks whether ads may be personalised. Either answer stores ADS_CONSENT_SET, so the
     * question is not asked again, and the ad loads on the next resume.
     */
    public static void DoConsentProcess(Activity activity, Context context) {
        new AlertDialog.Builder(activity)
                .setTitle(context.getString(R.string.consent_title))
                .setMessage(context.getString(R.string.consent_message))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.consent_yes), (dialog, which) -> saveConsent(false))
                .setNegativeButton(context.getString(R.string.consent_no), (dialog, which) -> saveConsent(true))
                .show();
    }

    private static void saveConsent(boolean nonPersonalised) {
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", nonPersonalised);
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
    }
}

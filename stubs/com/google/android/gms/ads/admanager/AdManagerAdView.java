// Stand-in for Google Mobile Ads' AdManagerAdView (an ad service, not rebuilt): the same empty
// banner view as the AdView stand-in.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdView;

public class AdManagerAdView extends AdView {
    public AdManagerAdView(Context context) {
        super(context);
    }
}

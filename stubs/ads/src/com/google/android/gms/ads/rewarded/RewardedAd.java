// Stand-in for the Google Mobile Ads SDK (play-services-ads 20+ is not served here): only the
// members the app calls. Ads "load" from the key alone and "show" at once, with no network.
package com.google.android.gms.ads.rewarded;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class RewardedAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        load(adUnitId, new RewardedAd(), callback::onAdLoaded, callback::onAdFailedToLoad);
    }
}

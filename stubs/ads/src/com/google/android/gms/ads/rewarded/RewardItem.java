// Stand-in for the Google Mobile Ads SDK (play-services-ads 20+ is not served here): only the
// members the app calls. Ads "load" from the key alone and "show" at once, with no network.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}

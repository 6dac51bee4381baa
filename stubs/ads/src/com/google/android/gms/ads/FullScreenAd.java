// Stand-in for the Google Mobile Ads SDK (play-services-ads 20+ is not served here): only the
// members the app calls. Ads "load" from the key alone and "show" at once, with no network.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

/** The stand-in's own base of the rewarded ad kinds: loading from a key, and showing once. */
public abstract class FullScreenAd {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_ALREADY_SHOWN = 3;

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    /** Answers on the main thread, as the SDK does: loaded for a key, failed for none. */
    protected static <T> void load(String adUnitId, T ad, java.util.function.Consumer<T> onLoaded,
                                   java.util.function.Consumer<LoadAdError> onFailed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                onFailed.accept(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id"));
            } else {
                onLoaded.accept(ad);
            }
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(ERROR_CODE_ALREADY_SHOWN, "The ad has already been shown"));
            }
            return;
        }
        shown = true;
        if (callback != null) callback.onAdShowedFullScreenContent();
        listener.onUserEarnedReward(new RewardItem() {
            public String getType() { return "reward"; }
            public int getAmount() { return 1; }
        });
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }
}

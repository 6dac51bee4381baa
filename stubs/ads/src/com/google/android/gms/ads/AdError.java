// Stand-in for the Google Mobile Ads SDK (play-services-ads 20+ is not served here): only the
// members the app calls. Ads "load" from the key alone and "show" at once, with no network.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "{ Code: " + code + ", Message: " + message + " }";
    }
}

/*
 * Stand-in for the ad service's SDK (not served here): only the members this app calls. No ad ever
 * fills: every load reports a no-fill error, so the app runs its no-ad paths.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int mCode;
    private final String mMessage;

    public AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return mCode + ": " + mMessage;
    }
}

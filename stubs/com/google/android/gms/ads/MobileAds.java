/*
 * Stand-in for com.google.android.gms.ads.MobileAds of the Google Mobile Ads SDK (not served
 * here). Initialization has nothing to do and completes at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Entry point of the ad SDK.
 */
public class MobileAds {

    private MobileAds() {
    }

    /**
     * Calls the listener back at once.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus() {
            });
        }
    }
}

/*
 * Stand-in for com.google.android.gms.ads.initialization.InitializationStatus of the Google
 * Mobile Ads SDK (not served here). The app reads nothing from it.
 */
package com.google.android.gms.ads.initialization;

/**
 * The result handed to OnInitializationCompleteListener.
 */
public interface InitializationStatus {
}

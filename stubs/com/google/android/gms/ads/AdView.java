/*
 * Stand-in for com.google.android.gms.ads.AdView of the Google Mobile Ads SDK (not served here;
 * no ad service is rebuilt). loadAd shows a plain "Ad" placeholder and records the load.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Banner view for layouts. isAdLoaded() tells whether loadAd has run.
 */
public class AdView extends FrameLayout {

    private boolean adLoaded;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the placeholder banner: a grey bar with the text "Ad".
     */
    public void loadAd(AdRequest adRequest) {
        removeAllViews();
        setBackgroundColor(Color.LTGRAY);
        TextView label = new TextView(getContext());
        label.setText("Ad");
        label.setTextColor(Color.DKGRAY);
        label.setGravity(Gravity.CENTER);
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        adLoaded = true;
    }

    /**
     * True once loadAd has been called (stand-in only, for tests).
     */
    public boolean isAdLoaded() {
        return adLoaded;
    }
}

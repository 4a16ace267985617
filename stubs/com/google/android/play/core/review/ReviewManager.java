/*
 * Stand-in for com.google.android.play.core.review.ReviewManager of Play Core 1.x (not served
 * here).
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

/**
 * Asks for and launches the in-app review flow.
 */
public interface ReviewManager {

    Task<ReviewInfo> requestReviewFlow();

    Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}

/*
 * Stand-in for com.google.android.play.core.review.ReviewInfo of Play Core 1.x (not served
 * here). It carries nothing.
 */
package com.google.android.play.core.review;

/**
 * Ticket for one launch of the review flow, got from ReviewManager.requestReviewFlow().
 */
public final class ReviewInfo {

    ReviewInfo() {
    }

    /**
     * As Parcelable.describeContents: no special contents.
     */
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ReviewInfo(stand-in)";
    }
}

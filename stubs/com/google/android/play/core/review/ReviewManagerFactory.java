/*
 * Stand-in for com.google.android.play.core.review.ReviewManagerFactory of Play Core 1.x (not
 * served here). Its manager shows no UI: a request succeeds at once, and a launch is counted in
 * reviewFlowLaunches and completes at once.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;

/**
 * Makes the ReviewManager.
 */
public class ReviewManagerFactory {

    /**
     * How many times a review flow was launched in this process (stand-in only; tests may read
     * and reset it).
     */
    public static volatile int reviewFlowLaunches;

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return new DoneTask<ReviewInfo>(new ReviewInfo(), null);
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                if (activity == null || reviewInfo == null) {
                    return new DoneTask<Void>(null, new IllegalArgumentException("activity and reviewInfo are required"));
                }
                reviewFlowLaunches++;
                return new DoneTask<Void>(null, null);
            }
        };
    }

    /**
     * A task that is already complete: successful when it has no exception.
     */
    private static final class DoneTask<T> extends Task<T> {

        private final T result;
        private final Exception exception;

        DoneTask(T result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
            listener.onComplete(this);
            return this;
        }

        @Override
        public Task<T> addOnFailureListener(OnFailureListener listener) {
            if (exception != null) {
                listener.onFailure(exception);
            }
            return this;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public T getResult() {
            if (exception != null) {
                throw new IllegalStateException(exception);
            }
            return result;
        }
    }
}

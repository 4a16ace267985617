/*
 * Stand-in for com.google.android.play.core.tasks.OnCompleteListener of Play Core 1.x (not
 * served here).
 */
package com.google.android.play.core.tasks;

/**
 * Called when a task completes.
 */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}

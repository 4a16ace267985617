/*
 * Stand-in for com.google.android.play.core.tasks.OnFailureListener of Play Core 1.x (not
 * served here).
 */
package com.google.android.play.core.tasks;

/**
 * Called when a task fails.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}

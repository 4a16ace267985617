/*
 * Stand-in for com.google.android.play.core.tasks.Task of Play Core 1.x (not served here).
 */
package com.google.android.play.core.tasks;

/**
 * The result of an asynchronous call. Listeners added to a completed task run at once.
 */
public abstract class Task<T> {

    /**
     * Runs the listener when the task completes, successfully or not.
     */
    public abstract Task<T> addOnCompleteListener(OnCompleteListener<T> listener);

    /**
     * Runs the listener if the task fails.
     */
    public abstract Task<T> addOnFailureListener(OnFailureListener listener);

    public abstract boolean isSuccessful();

    /**
     * The result of a successful task; throws for a failed one.
     */
    public abstract T getResult();
}

/*
 * Stand-in for the Google Play services Tasks API: called with a task once it has finished,
 * whether it succeeded or failed.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}

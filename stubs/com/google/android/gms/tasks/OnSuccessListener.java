/*
 * Stand-in for the Google Play services Tasks API: called with the result of a task that
 * succeeded.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}

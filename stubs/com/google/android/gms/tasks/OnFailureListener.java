/*
 * Stand-in for the Google Play services Tasks API: called with the exception of a task that
 * failed.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}

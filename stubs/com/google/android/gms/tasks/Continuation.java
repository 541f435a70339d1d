/*
 * Stand-in for the Google Play services Tasks API: the work that follows a finished task
 * (successful or not) and gives the next task.
 */
package com.google.android.gms.tasks;

public interface Continuation<TResult, TContinuationResult> {

    TContinuationResult then(Task<TResult> task) throws Exception;
}

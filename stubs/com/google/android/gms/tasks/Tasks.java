/*
 * Stand-in for the Google Play services Tasks API: makes tasks that are already finished, with
 * a result or with a failure.
 */
package com.google.android.gms.tasks;

import java.util.Collection;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        Task<TResult> task = new Task<>();
        task.setResult(result);
        return task;
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        Task<TResult> task = new Task<>();
        task.setException(e);
        return task;
    }

    /**
     * Finishes once every given task has finished, after their own listeners: fails if one of
     * them failed.
     */
    public static Task<Void> whenAll(Collection<? extends Task<?>> tasks) {
        final Task<Void> all = new Task<>();
        final int[] left = {tasks.size()};
        final boolean[] failed = {false};
        if (tasks.isEmpty()) {
            all.setResult(null);
        }
        for (final Task<?> task : tasks) {
            task.whenComplete(new Runnable() {
                @Override
                public void run() {
                    failed[0] |= task.isFailed();
                    if (--left[0] == 0) {
                        if (failed[0]) {
                            all.setException(new Exception("A task failed"));
                        } else {
                            all.setResult(null);
                        }
                    }
                }
            });
        }
        return all;
    }
}

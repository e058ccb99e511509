// Stand-in for Google Play services tasks (com.google.android.gms.tasks): the producer side of a Task.
package com.google.android.gms.tasks;

/** Completes its {@link Task} once; later calls are ignored. */
public class TaskCompletionSource<TResult> {

    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.setResult(result);
    }

    public void setException(Exception e) {
        task.setException(e);
    }
}

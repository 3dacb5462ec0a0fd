// Stand-in for Play services' Task: an already completed task (a result or an exception) that runs its listeners at once.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isComplete() { return true; }

    public boolean isSuccessful() { return exception == null; }

    public Exception getException() { return exception; }

    public TResult getResult() {
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public <X extends Throwable> TResult getResult(Class<X> type) throws X {
        if (type.isInstance(exception)) throw type.cast(exception);
        return getResult();
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> l) {
        if (isSuccessful()) l.onSuccess(result);
        return this;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> l) {
        l.onComplete(this);
        return this;
    }

    /** Runs the listener on the activity's UI thread. */
    public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> l) {
        activity.runOnUiThread(() -> l.onComplete(this));
        return this;
    }
}

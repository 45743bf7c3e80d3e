/*
 * Stand-in for Play Core's com.google.android.play.core.tasks.Task (Play Core is not served by a
 * registry): the result of an asynchronous call. The stand-in's SplitInstallManager completes it
 * later on the main thread; listeners added before then are called on completion, listeners added
 * after it at once. getResult() on an unfinished task throws, as the real one does.
 */
package com.google.android.play.core.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    /**
     * Unlike Play Core, whose listeners run on the main thread, this stub calls a listener added
     * after completion at once on the calling thread.
     */
    private boolean mComplete;
    private TResult mResult;
    private Exception mException;
    private final List<OnSuccessListener<? super TResult>> mSuccessListeners = new ArrayList<>();
    private final List<OnFailureListener> mFailureListeners = new ArrayList<>();

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        synchronized (this) {
            if (!mComplete) {
                mSuccessListeners.add(listener);
                return this;
            }
        }
        if (mException == null) {
            listener.onSuccess(mResult);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        synchronized (this) {
            if (!mComplete) {
                mFailureListeners.add(listener);
                return this;
            }
        }
        if (mException != null) {
            listener.onFailure(mException);
        }
        return this;
    }

    public synchronized boolean isComplete() {
        return mComplete;
    }

    public synchronized TResult getResult() {
        if (!mComplete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (mException != null) {
            // Play Core throws RuntimeExecutionException here; this stub wraps the failure in a
            // plain RuntimeException.
            throw new RuntimeException(mException);
        }
        return mResult;
    }

    /** Completes the task with a result (called by the stand-in's manager). */
    public void setResult(TResult result) {
        synchronized (this) {
            mResult = result;
            mComplete = true;
        }
        for (OnSuccessListener<? super TResult> listener : mSuccessListeners) {
            listener.onSuccess(result);
        }
        mSuccessListeners.clear();
        mFailureListeners.clear();
    }

    /** Completes the task with a failure (called by the stand-in's manager). */
    public void setException(Exception exception) {
        synchronized (this) {
            mException = exception;
            mComplete = true;
        }
        for (OnFailureListener listener : mFailureListeners) {
            listener.onFailure(exception);
        }
        mSuccessListeners.clear();
        mFailureListeners.clear();
    }
}

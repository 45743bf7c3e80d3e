/*
 * Stand-in for Play Core's com.google.android.play.core.tasks.OnSuccessListener (Play Core is not
 * served by a registry).
 */
package com.google.android.play.core.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}

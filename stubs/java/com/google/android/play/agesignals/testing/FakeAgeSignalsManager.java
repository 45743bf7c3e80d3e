/*
 * Stand-in for Play Age Signals' com.google.android.play.agesignals.testing.FakeAgeSignalsManager:
 * answers each check with the result or the exception that was set last.
 */
package com.google.android.play.agesignals.testing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;

public class FakeAgeSignalsManager implements AgeSignalsManager {
    private AgeSignalsResult nextResult;
    private AgeSignalsException nextException;

    public void setNextAgeSignalsResult(AgeSignalsResult result) {
        nextResult = result;
        nextException = null;
    }

    public void setNextAgeSignalsException(AgeSignalsException exception) {
        nextException = exception;
        nextResult = null;
    }

    @Override
    public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
        if (nextException != null) {
            return Tasks.forException(nextException);
        }
        return Tasks.forResult(nextResult);
    }
}

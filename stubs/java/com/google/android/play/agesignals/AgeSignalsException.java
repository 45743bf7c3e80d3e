/*
 * Stand-in for Play Age Signals' com.google.android.play.agesignals.AgeSignalsException: a failed
 * check with its error code.
 */
package com.google.android.play.agesignals;

public class AgeSignalsException extends Exception {
    public AgeSignalsException(int errorCode) {
        super("Age Signals error " + errorCode);
    }
}

/*
 * Stand-in for Play Age Signals' com.google.android.play.agesignals.AgeSignalsRequest: a request
 * with no options, made by its builder.
 */
package com.google.android.play.agesignals;

public class AgeSignalsRequest {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public AgeSignalsRequest build() {
            return new AgeSignalsRequest();
        }
    }
}

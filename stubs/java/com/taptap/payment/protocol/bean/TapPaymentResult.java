// Stand-in for TapTap payment's TapPaymentResult (TapTap is not served): a response code and its
// debug message.
package com.taptap.payment.protocol.bean;

public class TapPaymentResult {
    private final int responseCode;
    private final String debugMessage;

    public TapPaymentResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}

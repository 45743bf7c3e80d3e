// Stand-in for TapTap payment's TapPaymentResponseCode (TapTap is not served).
package com.taptap.payment.protocol.bean;

public class TapPaymentResponseCode {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_NOT_OWNED = 8;
}

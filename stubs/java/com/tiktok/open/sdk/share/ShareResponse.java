/*
 * Stand-in for TikTok's open SDK share API: the result that the TikTok app sends back
 * (0 success, -2 cancelled by the user, other codes errors).
 */
package com.tiktok.open.sdk.share;

public class ShareResponse {
    private final int errorCode;
    private final String errorMsg;

    public ShareResponse(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}

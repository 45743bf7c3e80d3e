/*
 * Stand-in for the Kakao SDK's com.kakao.sdk.share.model.SharingResult: the intent that opens
 * KakaoTalk with the message.
 */
package com.kakao.sdk.share.model;

import android.content.Intent;

public class SharingResult {
    /**
     * Only the intent is kept; Kakao's SharingResult also carries warning and argument messages.
     */
    private final Intent intent;

    public SharingResult(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}

/*
 * Stand-in for the Kakao SDK's com.kakao.sdk.template.model.DefaultTemplate: a message template
 * that the share client checks before it builds the KakaoTalk link.
 */
package com.kakao.sdk.template.model;

public interface DefaultTemplate {

    /** Returns why the template cannot be sent, or null when it can. */
    String check();
}

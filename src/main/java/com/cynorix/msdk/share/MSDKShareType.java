/*
 * Which app a V1 share goes to.
 */
package com.cynorix.msdk.share;

/**
 * Channels of the V1 share API (MSDKShareData).
 */
public enum MSDKShareType {
    FACEBOOK,
    TIKTOK,
    MESSENGER
}

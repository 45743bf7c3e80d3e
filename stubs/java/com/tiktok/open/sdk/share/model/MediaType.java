/*
 * Stand-in for TikTok's open SDK share API: the kind of media shared.
 */
package com.tiktok.open.sdk.share.model;

public enum MediaType {
    IMAGE,
    VIDEO
}

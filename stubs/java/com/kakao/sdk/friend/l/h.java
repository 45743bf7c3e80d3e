/*
 * Stand-in for the Kakao friend SDK's com.kakao.sdk.friend.l.h: a friend entry whose a() is its
 * name, as the comparator e reads it.
 */
package com.kakao.sdk.friend.l;

public class h {
    private final String name;

    public h(String name) {
        this.name = name;
    }

    public String a() {
        return name;
    }
}

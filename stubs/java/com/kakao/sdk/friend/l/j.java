/*
 * Stand-in for the Kakao friend SDK's com.kakao.sdk.friend.l.j: a(name) is the name's first
 * character, c(ch) its kind in sort order: 0 Hangul, 1 Latin letter, 2 digit, 3 anything else.
 */
package com.kakao.sdk.friend.l;

public class j {
    public static char a(String name) {
        return name.charAt(0);
    }

    public static int c(char ch) {
        if (Character.UnicodeScript.of(ch) == Character.UnicodeScript.HANGUL) {
            return 0;
        }
        if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {
            return 1;
        }
        return Character.isDigit(ch) ? 2 : 3;
    }
}

/*
 * Orders h objects by the string each one's a() returns: null or blank strings go after non-blank
 * ones, then strings are ranked by j.c of the char j.a gives for each, then by that char's code,
 * and last by String.compareTo.
 */
package com.kakao.sdk.friend.l;

import java.util.Comparator;

import kotlin.text.StringsKt;

public final class e implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        h first = (h) o1;
        h second = (h) o2;
        // A null h counts the same as a blank string.
        return a(first != null ? first.a() : null, second != null ? second.a() : null);
    }

    public static int a(String firstName, String secondName) {
        boolean emptyFirst = firstName == null || StringsKt.isBlank(firstName);
        boolean emptySecond = secondName == null || StringsKt.isBlank(secondName);
        if (emptyFirst && emptySecond) {
            return 0;
        }
        if (emptyFirst) {
            return 1;
        }
        if (emptySecond) {
            return -1;
        }
        char a = j.a(firstName);
        char b = j.a(secondName);
        int typeA = j.c(a);
        int typeB = j.c(b);
        int typeCompare = typeA - typeB;
        if (typeCompare != 0) {
            return typeCompare;
        }
        int letterCompare = a - b;
        if (letterCompare != 0) {
            return letterCompare;
        }
        return firstName.compareTo(secondName);
    }
}

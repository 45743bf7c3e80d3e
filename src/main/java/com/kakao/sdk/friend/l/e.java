package com.kakao.sdk.friend.l;

import java.util.Comparator;

import kotlin.text.StringsKt;

public final class e implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        h first = (h) o1;
        h second = (h) o2;
        return a(first != null ? first.a() : null, second != null ? second.a() : null);
    }

    /**
     * Null or blank names sort after non-blank ones, and two blank names compare equal. Otherwise
     * ties on j.c fall back to the j.a character, then to String.compareTo.
     */
    public static int a(String firstName, String lastName) {
        boolean emptyFirst = firstName == null || StringsKt.isBlank(firstName);
        boolean emptyLast = lastName == null || StringsKt.isBlank(lastName);
        if (emptyFirst && emptyLast) {
            return 0;
        }
        if (emptyFirst) {
            return 1;
        }
        if (emptyLast) {
            return -1;
        }
        char a = j.a(firstName);
        char b = j.a(lastName);
        int pinyinA = j.c(a);
        int pinyinB = j.c(b);
        // A nonzero difference decides the order outright; only its sign matters to callers.
        int typeCompare = pinyinA - pinyinB;
        if (typeCompare != 0) {
            return typeCompare;
        }
        int letterCompare = a - b;
        if (letterCompare != 0) {
            return letterCompare;
        }
        return firstName.compareTo(lastName);
    }
}

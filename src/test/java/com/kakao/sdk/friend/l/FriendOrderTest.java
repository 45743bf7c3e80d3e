/*
 * Sorts seven names with e and asserts the order: the Hangul name first, then Latin names with Al
 * before Alice before Bob, then the digit-led name, and the blank and null names last.
 */
package com.kakao.sdk.friend.l;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FriendOrderTest {
    @Test
    public void blankNamesSortLastAndOthersByKindThenFirstCharThenName() {
        List<h> friends = new ArrayList<>(Arrays.asList(new h(" "), new h("Bob"), new h(null),
                new h("7up"), new h("Alice"), new h("Al"), new h("민수")));
        friends.sort(new e());

        List<String> names = new ArrayList<>();
        for (h friend : friends) {
            names.add(friend.a());
        }
        assertEquals(Arrays.asList("민수", "Al", "Alice", "Bob", "7up", " ", null), names);
    }
}

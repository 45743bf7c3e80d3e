package com.lanrevo.nativelib;

public final class R {
    private R() {
    }
}

package com.velnenia.gameprotect;

public final class R {
    private R() {
    }
}

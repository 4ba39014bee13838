package com.bm.library;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131820600;

        private string() {
        }
    }
}

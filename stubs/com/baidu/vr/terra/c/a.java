// Stands in for the missing part of the Baidu VR share SDK fragment (com.baidu.vr.terra, obfuscated name
// kept): the Baidu account (passport) manager. Sign-in is not reachable here: nobody is signed in and a
// login fails.
package com.baidu.vr.terra.c;

import android.content.Context;

import com.baidu.sapi2.utils.enums.Language;
import com.baidu.vr.terra.OnLoginListener;
import com.baidu.vr.terra.bean.AccountDetail;

public final class a {
    private static final a INSTANCE = new a();

    public static a i() {
        return INSTANCE;
    }

    /** Sets the passport up in the given language. */
    public void a(Context context, Language language) {
    }

    public void f() {
    }

    public void c() {
    }

    /** Signed in? */
    public boolean d() {
        return false;
    }

    /** The signed-in account, or null. */
    public AccountDetail a() {
        return null;
    }

    /** The cached account, or null. */
    public AccountDetail b() {
        return null;
    }

    /** Signs out. */
    public void e() {
    }

    public void a(Context context, OnLoginListener listener) {
        if (listener != null) listener.onFailed(-1, "Baidu sign-in not reachable");
    }
}

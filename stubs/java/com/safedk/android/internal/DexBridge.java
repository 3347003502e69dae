package com.safedk.android.internal;

import android.content.Context;

/**
 * Stand-in for SafeDK's start hook, which no registry serves; it does nothing here.
 */
public class DexBridge {
    public static void appClassOnCreateBefore(Context application) {
    }
}

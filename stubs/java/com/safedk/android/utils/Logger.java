package com.safedk.android.utils;

import android.util.Log;

/**
 * Stand-in for SafeDK's logger, which no registry serves: writes to android.util.Log.
 */
public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}

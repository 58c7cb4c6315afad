/*
 * Passes the message straight to Android's log with the given tag and priority.
 */
package com.startapp.android.publish.utils;

import android.util.Log;

public class Logger {

    public static void log(String tag, int level, String message) {
        Log.println(level, tag, message);
    }
}

/*
 * Sends debug messages to Android's log under one fixed tag.
 */
package org.telmefen.pop;

import android.util.Log;

public class AppLog {
    static final String TAG = "AppLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}

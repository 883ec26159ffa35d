package com.tencent.av.utils;

import android.util.Log;

/**
 * The voice library's log.
 */
public class QLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}

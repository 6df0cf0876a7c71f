/*
 * Logs exceptions with stack traces at error level under one tag.
 */
package com.wellaren.util;

import android.util.Log;

public final class ExceptionLogger {

    public static void log(Exception ex) {
        Log.e("ExceptionLogger", ex.toString(), ex);
    }
}

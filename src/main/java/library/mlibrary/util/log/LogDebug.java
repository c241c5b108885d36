/*
 * Static wrappers over android.util.Log: e(Throwable) logs under one fixed tag, the two string
 * methods under the caller's tag.
 */
package library.mlibrary.util.log;

import android.util.Log;

/**
 * Log helper.
 */
public class LogDebug {
    private static final String TAG = "mlibrary";

    public static void e(Throwable e) {
        // A throwable with no message still gets a readable line from toString.
        Log.e(TAG, e.getMessage() == null ? e.toString() : e.getMessage(), e);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}

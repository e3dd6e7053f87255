// Stand-in for the mandroid analytics SDK's logger (not served by any registry): writes to android.util.Log.
package com.belratix.mandroid.tools;

import android.util.Log;

public class TLog {

    public static void log(String msg) {
        Log.d("mandroid", msg);
    }

    public static void log(String msg, Throwable e) {
        Log.d("mandroid", msg, e);
    }
}

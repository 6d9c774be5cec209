// Stand-in for the core utility library's logger: writes to android.util.Log.
package com.transsion.core.log;

import android.util.Log;

public class LogUtils {

    private static String globalTag = "LogUtils";
    private static boolean logSwitch = true;

    public static void i(String msg) {
        i(globalTag, msg);
    }

    public static void i(String tag, String msg) {
        if (logSwitch) Log.i(tag, msg);
    }

    public static void d(String msg) {
        d(globalTag, msg);
    }

    public static void d(String tag, String msg) {
        if (logSwitch) Log.d(tag, msg);
    }

    public static void e(String msg) {
        e(globalTag, msg);
    }

    public static void e(String tag, String msg) {
        if (logSwitch) Log.e(tag, msg);
    }

    /** Sets the logger up; each setting applies at once. Borders and heads are not drawn. */
    public static class Builder {

        public Builder setBorderSwitch(boolean on) {
            return this;
        }

        public Builder setLogHeadSwitch(boolean on) {
            return this;
        }

        public Builder setLogSwitch(boolean on) {
            logSwitch = on;
            return this;
        }

        public Builder setGlobalTag(String tag) {
            globalTag = tag;
            return this;
        }
    }
}

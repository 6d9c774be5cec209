// Stand-in for the core utility library: keeps the application context for the other helpers.
package com.transsion.core;

import android.content.Context;

public class CoreUtil {

    private static Context context;

    /** Keeps the application context of the given context. */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}

// Stand-in for the core utility library's toast helper.
package com.transsion.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.transsion.core.CoreUtil;

/** Shows a short toast in CoreUtil's context; safe to call from any thread. */
public class ToastUtil {

    public static void showToast(int resId) {
        showToast(CoreUtil.getContext().getString(resId));
    }

    public static void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CoreUtil.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

/*
 * A started service that only initialises CoreUtil when created. START_STICKY asks the system to
 * recreate it after it is killed, and returning null from onBind refuses binding.
 */
package com.transsion.tudcui.ext;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.transsion.core.CoreUtil;

public class UiService extends Service {


    @Override
    public void onCreate() {
        super.onCreate();
        CoreUtil.init(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

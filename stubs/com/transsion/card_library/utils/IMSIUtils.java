// Stand-in for the membership card library of the phone maker's membership service: a phone
// supports the card when its SIM's IMSI can be read.
package com.transsion.card_library.utils;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.core.deviceinfo.DeviceInfo;

public class IMSIUtils {

    public boolean supportCard(Context context) {
        return !TextUtils.isEmpty(DeviceInfo.getIMSI());
    }
}

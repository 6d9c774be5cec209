// Stand-in for the device id provider library: the device's ANDROID_ID.
package device.info.provider;

import android.provider.Settings;

import com.transsion.core.CoreUtil;

public class DeviceIdProvider {

    /** Settings.Secure ANDROID_ID, read in CoreUtil's context. */
    public static String getDeviceId() {
        return Settings.Secure.getString(CoreUtil.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

// Stand-in for the account server's SDK: its global settings, the host's provider keys and the
// application context the SDK works with.
package com.afmobi.tudcsdk;

import android.content.Context;
import android.util.Log;

public class Tudcsdk {

    /** Told the outcome of sdkInitialize. */
    public interface InitializeCallback {
        void onPermissionError(String[] deniedPermissions);

        void onInitialized();
    }

    private static Context applicationContext;
    private static boolean debugModel;
    private static boolean shareTgtByAuthorize;
    private static String channelId;
    private static String googleServerClientId = "";
    private static String faceBookAppId = "";
    private static String twitterKey = "";

    private Tudcsdk() {
    }

    public static void setDebugModel(boolean debug) {
        debugModel = debug;
    }

    public static void setToShareTgtByAuthorize(boolean share) {
        shareTgtByAuthorize = share;
    }

    public static void setChannelId(String id) {
        channelId = id;
    }

    /** Keeps the application context; callback may be null. */
    public static void sdkInitialize(Context context, InitializeCallback callback) {
        applicationContext = context.getApplicationContext();
        Log.i("TudcSdk", "initialized, channel " + channelId + ", debug " + debugModel
                + ", share tgt " + shareTgtByAuthorize);
        if (callback != null) {
            callback.onInitialized();
        }
    }

    /** The context given to sdkInitialize, or null before it. */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** The provider keys are empty until the host sets them; an empty key hides that provider. */
    public static void setGoogleServerClientId(String id) {
        googleServerClientId = id;
    }

    public static String getGoogleServerClientId() {
        return googleServerClientId;
    }

    public static void setFaceBookAppId(String id) {
        faceBookAppId = id;
    }

    public static String getFaceBookAppId() {
        return faceBookAppId;
    }

    public static void setTwitterKey(String key) {
        twitterKey = key;
    }

    public static String getTwitterKey() {
        return twitterKey;
    }
}

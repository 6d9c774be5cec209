package com.transsion.tudcui.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

/**
 * Uri grants for intents handed to other apps.
 */
public class UriPermissionUtils {
    private UriPermissionUtils() {
    }

    /**
     * Lets every activity that can answer the intent read and write the uri (e.g. a crop app
     * writing its output).
     */
    public static void grantIntentUriPermissions(Context context, Uri uri, Intent intent) {
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        for (ResolveInfo info : context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            context.grantUriPermission(info.activityInfo.packageName, uri, flags);
        }
    }
}

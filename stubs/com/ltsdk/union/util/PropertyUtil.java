// Replacement for the LT SDK's settings: the application's manifest meta-data.
package com.ltsdk.union.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PropertyUtil {
    public static String getConfig(Context context, String key, String def) {
        try {
            Bundle data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (data != null && data.containsKey(key)) {
                return String.valueOf(data.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return def;
    }
}

// Replacement for the LT SDK's resource lookup by name.
package com.ltsdk.union.extend.util;

import android.content.Context;

public class ResUtil {
    public static int getLayoutIdByName(String name, Context context) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getIdByName(String name, Context context) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}

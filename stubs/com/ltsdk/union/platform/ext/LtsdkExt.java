// Stand-in for the LT SDK's application hook: logs the application it is handed.
package com.ltsdk.union.platform.ext;

import android.app.Application;
import android.util.Log;

public class LtsdkExt {
    public static void initApp(Application application) {
        Log.i("LTSDK", "initApp " + application.getPackageName());
    }
}

// Stand-in for the LT SDK's activity bridge: logs each lifecycle event it is handed.
package com.unity3d.player.ext;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import java.util.Arrays;

public class uk {
    public static final String TAG = "LTSDK";
    private static final uk instance = new uk();

    public static uk j() {
        return instance;
    }

    public void m(Activity activity, boolean debug) {
        Log.i(TAG, "setup debug=" + debug);
    }

    public void u(Activity activity) {
        Log.i(TAG, "init " + activity.getClass().getSimpleName());
    }

    public void r(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + "," + resultCode);
    }

    public void s() {
        Log.i(TAG, "onBackPressed");
    }

    public void t(Configuration config) {
        Log.i(TAG, "onConfigurationChanged " + config.orientation);
    }

    public void v(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public void w(Activity activity, Intent intent) {
        Log.i(TAG, "onNewIntent " + intent);
    }

    public void x(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public void y(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions));
    }

    public void z(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public void A(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public void B(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public void C(Activity activity) {
        Log.i(TAG, "onStop");
    }
}

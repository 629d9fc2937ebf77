// Replacement for the LT SDK's permission helper: asks for the manifest's dangerous permissions.
package com.ltsdk.union.extend.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.ltsdk.union.extend.permission.base.PermissionAction;
import com.ltsdk.union.extend.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    public static final int REQUEST_CODE = 1001;
    private static final PermissionUtil instance = new PermissionUtil();

    public Activity activity;
    public List<String> defaultPermissions = new ArrayList<>();

    public static PermissionUtil getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        defaultPermissions = new ArrayList<>();
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null) {
                return;
            }
            for (String name : info.requestedPermissions) {
                try {
                    PermissionInfo permission = pm.getPermissionInfo(name, 0);
                    if (permission.getProtection() == PermissionInfo.PROTECTION_DANGEROUS) {
                        defaultPermissions.add(name);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.i("unknown permission " + name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public List<String> missingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String name : defaultPermissions) {
            if (activity.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED) {
                missing.add(name);
            }
        }
        return missing;
    }

    public boolean needRequestDefaultPermission() {
        return !missingPermissions().isEmpty();
    }

    public void askForDefaultPermission(PermissionAction<List<String>> granted, PermissionAction<List<String>> denied) {
        List<String> missing = missingPermissions();
        if (missing.isEmpty()) {
            granted.onAction(defaultPermissions);
            return;
        }
        Logger.i("request permissions " + missing);
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        denied.onAction(missing);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i("PermissionUtil onActivityResult " + requestCode + "," + resultCode);
    }
}

/*
 * Loads il2cpp/libil2cpp.so from the data directory with System.load when that file exists.
 * Otherwise the bundled library stays in use.
 */
package com.solrolin.netgame.arpg.util;

import android.app.Activity;

import com.ltsdk.union.extend.util.Logger;

import java.io.File;

/**
 * 加载下载的libil2cpp.so补丁，须在Unity启动前调用
 */
public class IL2CppHook {

    public static void install(Activity activity) {
        File lib = new File(CommonUtil.getAppDataDir() + "il2cpp" + File.separator + "libil2cpp.so");
        if (!lib.exists()) {
            Logger.i("IL2CppHook: no patch, using the bundled libil2cpp.so");
            return;
        }
        try {
            System.load(lib.getAbsolutePath());
            Logger.i("IL2CppHook: loaded " + lib);
        } catch (Throwable e) {
            Logger.i("IL2CppHook: failed to load " + lib + ": " + e);
        }
    }
}

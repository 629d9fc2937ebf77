/*
 * Static helpers: one reads the app's display label, the other passes an activity result to
 * nq.c().d under OnActivityResult.
 */
package com.solrolin.netgame.arpg.plugin;

import android.content.Context;
import android.content.Intent;

import com.unity3d.player.ext.nq;

/**
 * 供游戏使用的平台插件
 */
public class UnityPlugin {

    /**
     * 应用名称
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * 把Activity结果通知游戏
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes are joined by a comma, so request 7 with result -1 becomes "7,-1".
        nq.c().d("OnActivityResult", requestCode + "," + resultCode);
    }
}

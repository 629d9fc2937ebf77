/*
 * Static helpers: a density-based dp-to-pixel conversion and the game's data directory path.
 */
package com.solrolin.netgame.arpg.util;

import android.content.Context;

import com.solrolin.netgame.arpg.main.GameApplication;

import java.io.File;

/**
 * 通用工具
 */
public class CommonUtil {

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dp) {
        // Rounds to the nearest pixel: 10dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 游戏数据目录，以分隔符结尾
     */
    public static String getAppDataDir() {
        // Reads GameApplication.instance, so it needs GameApplication.onCreate to have run first.
        File dir = GameApplication.instance.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is unavailable; internal storage is
        // then used.
        if (dir == null) {
            dir = GameApplication.instance.getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}

/*
 * Turns each battery broadcast into a whole-number percentage and passes it as text, with the name
 * OnBatteryChanged, to nq.c().d.
 */
package com.solrolin.netgame.arpg.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.unity3d.player.ext.nq;

/**
 * 电量广播，把电量百分比通知游戏
 */
public class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer division drops the fraction: level 50 of scale 200 gives 5000 / 200 = 25.
        nq.c().d("OnBatteryChanged", String.valueOf(level * 100 / scale));
    }
}

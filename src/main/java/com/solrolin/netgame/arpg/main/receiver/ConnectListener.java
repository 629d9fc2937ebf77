/*
 * On each connectivity broadcast, reads the active network and passes "wifi", "mobile" or "none",
 * with the name OnNetworkChanged, to nq.c().d.
 */
package com.solrolin.netgame.arpg.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.player.ext.nq;

/**
 * 网络变化广播，把当前网络(wifi/mobile/none)通知游戏
 */
public class ConnectListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        String network = "none";
        if (info != null && info.isConnected()) {
            // Any connected type other than Wi-Fi is reported as "mobile"; a missing or
            // unconnected network keeps "none".
            network = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        }
        nq.c().d("OnNetworkChanged", network);
    }
}

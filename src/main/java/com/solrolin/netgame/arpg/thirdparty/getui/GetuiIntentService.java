/*
 * Copies each incoming intent's title, content and payload, plus the arrival time, into a new is
 * object, appends it to the shared static messageList, then starts AlertActivity. The launch
 * intent carries no extras.
 */
package com.solrolin.netgame.arpg.thirdparty.getui;

import android.app.IntentService;
import android.content.Intent;

import com.ltsdk.union.extend.util.Logger;
import com.solrolin.netgame.arpg.main.AlertActivity;
import com.unity3d.player.ext.is;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 推送消息服务，收到消息后加入队列并弹出提醒
 */
public class GetuiIntentService extends IntentService {

    /**
     * 待处理的推送消息
     */
    public static List<is> messageList = new CopyOnWriteArrayList<>();

    public GetuiIntentService() {
        super("GetuiIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        is msg = new is();
        msg.a = intent.getStringExtra("content");
        msg.b = System.currentTimeMillis();
        msg.c = intent.getStringExtra("title");
        msg.e = intent.getStringExtra("payload");
        // A copy-on-write list lets IntentService's worker thread append while other threads
        // iterate the list, without a ConcurrentModificationException.
        messageList.add(msg);
        Logger.i("push message " + msg.c);

        Intent alert = new Intent(this, AlertActivity.class);
        // A Service has no task of its own, so starting an activity from it needs NEW_TASK.
        alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(alert);
    }
}

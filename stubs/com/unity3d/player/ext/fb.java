// Stand-in for the shell library's home / recent-apps key watcher.
package com.unity3d.player.ext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class fb {
    public interface b {
        void a();

        void b();
    }

    public Context context;
    public b listener;
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (listener == null) {
                return;
            }
            if ("homekey".equals(reason)) {
                listener.a();
            } else if ("recentapps".equals(reason)) {
                listener.b();
            }
        }
    };

    public fb(Context context) {
        this.context = context;
    }

    public void b(b listener) {
        this.listener = listener;
    }

    public void c() {
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void d() {
        context.unregisterReceiver(receiver);
    }
}

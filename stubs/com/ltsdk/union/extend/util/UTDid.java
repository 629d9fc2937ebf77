// Replacement for the LT SDK's device id: a random UUID made once and kept.
package com.ltsdk.union.extend.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UTDid {
    public interface UTDidCallback {
        void onCall(String utdid);
    }

    public static void requestUTDid(Context context, boolean debug, UTDidCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("utdid", Context.MODE_PRIVATE);
        String id = prefs.getString("utdid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("utdid", id).apply();
        }
        if (debug) {
            Logger.i("utdid " + id);
        }
        callback.onCall(id);
    }
}

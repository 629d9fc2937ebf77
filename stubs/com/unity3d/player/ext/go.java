// Stand-in for the shell library's push payload handler: hands the payload to the game.
package com.unity3d.player.ext;

import android.content.Context;

public class go {
    public static void a(Context context, String payload) {
        nq.c().d("OnPushMessage", payload);
    }
}

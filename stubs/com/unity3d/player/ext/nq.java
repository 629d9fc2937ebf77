// Stand-in for the shell library's message channel to the game.
package com.unity3d.player.ext;

import com.unity3d.player.UnityPlayer;

public class nq {
    /** 接收平台消息的游戏对象 */
    public static final String GAME_OBJECT = "PlatformReceiver";
    private static final nq instance = new nq();

    public static nq c() {
        return instance;
    }

    public void d(String method, String message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message);
    }
}

/*
 * Publishes the running Application in a static field during onCreate; it stays null before then.
 */
package com.solrolin.netgame.arpg.main;

import android.app.Application;

/**
 * 游戏Application
 */
public class GameApplication extends Application {

    public static GameApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}

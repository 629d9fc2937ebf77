// Stand-in for the shell library's display cutout helper.
package com.unity3d.player.ext;

import android.view.WindowManager;

public class ab {
    public static void a(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }
}

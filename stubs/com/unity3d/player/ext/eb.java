// Stand-in for the shell library's signal strength listener: tells the game the level.
package com.unity3d.player.ext;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

public class eb extends PhoneStateListener {
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        nq.c().d("OnSignalStrength", String.valueOf(signalStrength.getLevel()));
    }
}

/*
 * Android broadcast receiver that hands every received intent to the shared NetVerifier, which
 * re-reads connectivity and notifies listeners.
 */
package org.alvinia.common.singeltons.net_verifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetReciver extends BroadcastReceiver {
    public NetReciver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetVerifier.getInstance().onReceive(context, intent);
    }
}

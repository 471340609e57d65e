package com.quaravex.nitro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns connectivity broadcasts into a NitroEvent "connectivity_change" whose extra data is true
 * when the device is online.
 */
public class NetworkStateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered on registration reports the current state, not a change.
        if (isInitialStickyBroadcast()) {
            return;
        }
        EventBus.getDefault().post(new NitroEvent("connectivity_change", Utils.isOnline()));
    }
}

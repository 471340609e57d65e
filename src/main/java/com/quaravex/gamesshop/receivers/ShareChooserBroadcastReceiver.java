/*
 * Receives the callback sent after a target is picked in the system share chooser. It rebroadcasts
 * the chosen component in-process under the SHARE_CHOSEN_PACKAGE action through
 * LocalBroadcastManager, so local listeners learn which app was chosen.
 */
package com.quaravex.gamesshop.receivers;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ShareChooserBroadcastReceiver extends BroadcastReceiver{

    /**
     * Action string that local listeners must register for to get the chosen component.
     */
    public static final String SHARE_CHOSEN_PACKAGE = "shareChosenPackage";

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public void onReceive(Context context, Intent intent) {
        // Expects the intent to carry extras. The chooser supplies EXTRA_CHOSEN_COMPONENT from API
        // 22, which matches the TargetApi annotation.
        ComponentName clickedComponent = (ComponentName) intent.getExtras()
                .get(Intent.EXTRA_CHOSEN_COMPONENT);
        Intent sendShareDialogResultIntent = new Intent(SHARE_CHOSEN_PACKAGE);
        sendShareDialogResultIntent.putExtra(Intent.EXTRA_CHOSEN_COMPONENT, clickedComponent);

        LocalBroadcastManager.getInstance(context).sendBroadcast(sendShareDialogResultIntent);
    }

}

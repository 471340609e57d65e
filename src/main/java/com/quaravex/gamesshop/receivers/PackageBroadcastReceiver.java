/*
 * Listens for app install and removal broadcasts and reports each one to the state manager for the
 * article that matches the package name. register must be called with a context before any
 * broadcast arrives. unregister undoes it and tolerates being called when not registered. A
 * missing intent or an empty package name shows the localized "uninstall failed" toast and logs an
 * error, without changing any state.
 */
package com.quaravex.gamesshop.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.R;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

import player.ArticleStateCodes;

public class PackageBroadcastReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is handled before any use, and the method returns early.
        if(intent == null ){
            Toast.makeText(context, LocalizationManager.getInstance().getTranslatedStringById(R.string.game_uninstall_failed), Toast.LENGTH_LONG).show();
            LoggerManager.error("PackageBroadcastReceiver.onReceive intent is null");
            return;
        }

        LoggerManager.debug("Received package intent is %1$s", intent);
        String packageName = Utils.getPackageNameFromIntentData(intent);
        // TextUtils.isEmpty covers both null and "", so both take the failure path.
        if(TextUtils.isEmpty(packageName)){
            Toast.makeText(context, LocalizationManager.getInstance().getTranslatedStringById(R.string.game_uninstall_failed), Toast.LENGTH_LONG).show();
            LoggerManager.error("PackageBroadcastReceiver.onReceive packageName is null");
        } else {
            HashMap data = (HashMap) DataManager.getInstance().getArticleByPackageName(packageName);
            // A package with no matching article is ignored silently, so installs of unrelated
            // apps cause no state change.
            if(data != null){
                // Any action other than added or removed falls through without a state change. The
                // filter built in register only admits these two.
                if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
                    LoggerManager.debug("Installed packageName is %1$s", packageName);
                    Library.getStateManager().finishOperation(data, ArticleStateCodes.INSTALLED );
                } else if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
                    LoggerManager.debug("Uninstalled packageName is %1$s", packageName);
                    Library.getStateManager().finishOperation(data, ArticleStateCodes.UNINSTALLED);
                }
            }
        }
    }

    public void register(Context applicationContext) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI as their data. An intent filter without a
        // matching data scheme would not match them.
        filter.addDataScheme("package");
        applicationContext.registerReceiver(this, filter);
    }

    public void unregister(Context applicationContext) {
        try {
            applicationContext.unregisterReceiver(this);
        } catch(IllegalArgumentException e){
            LoggerManager.warn("PackageBroadcastReceiver is already unregistered", e);
        }
    }

}

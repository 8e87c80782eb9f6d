/*
 * Reacts to a broadcast by checking three conditions: a network is connected, the application is
 * not in the foreground, and KEY_INTENT_DATABASE_INSTALLED has been stored. When all three hold it
 * only logs that sync is disabled; otherwise it does nothing.
 */
package com.dalneVan.helpers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.dalneVan.KozaApplication;
import com.dalneVan.helpers.Utils;
import com.pixplicity.easyprefs.library.Prefs;

public class InternetAvailableBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String isDatabaseInstalled = Prefs.getString(Utils.KEY_INTENT_DATABASE_INSTALLED, null);
        if(Utils.isInternetAvailable(context) && !KozaApplication.getInstance().isIsApplicationInForeground() && isDatabaseInstalled != null){
            try{
                Log.w(Utils.TAG, "InternetAvailableBroadCastReceiver: onReceive: Sync disabled");
            } catch (Exception e){
                Crashlytics.logException(e);
            }
        }
    }
}

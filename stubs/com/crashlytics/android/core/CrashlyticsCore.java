/*
 * Stand-in for Crashlytics' core kit (see com.crashlytics.android.Crashlytics): keys go to android.util.Log.
 */
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {
    public void setLong(String key, long value) {
        Log.i("Crashlytics", key + " = " + value);
    }

    public void setString(String key, String value) {
        Log.i("Crashlytics", key + " = " + value);
    }
}

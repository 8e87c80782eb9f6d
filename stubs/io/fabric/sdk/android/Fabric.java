/*
 * Stand-in for Fabric (the kit loader of Crashlytics and Answers, not served here): it only logs the kits.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "Kit " + kit.getClass().getSimpleName() + " started for " + context.getPackageName());
        }
    }
}

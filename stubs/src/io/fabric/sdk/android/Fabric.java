/*
 * Stand-in for Fabric (io.fabric.sdk.android:fabric), which is not served here and whose crash-report
 * service cannot be reached. It accepts the kits and writes them to the log.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d("Fabric", "kit " + kit.getClass().getSimpleName());
        }
    }
}

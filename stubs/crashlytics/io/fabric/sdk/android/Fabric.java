/*
 * Stand-in for Fabric, the crash-report service's SDK, which no registry here serves: it starts
 * once, whatever kits it is given, and reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}

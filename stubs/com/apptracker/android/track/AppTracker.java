// Stand-in for the AppTracker ad network: it is not rebuilt, so its calls do nothing.
package com.apptracker.android.track;

import android.content.Context;

public class AppTracker {

    public static void destroyModule() {
    }

    public static void loadModuleToCache(Context context, String locationCode) {
    }

    public static void loadModule(Context context, String locationCode) {
    }
}

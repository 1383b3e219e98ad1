// Stand-in for the AppTracker ad network's listener interface: no ad module ever calls it here.
package com.apptracker.android.listener;

public interface AppModuleListener {

    void onModuleLoaded(String location);

    void onModuleFailed(String location, String error, boolean isCache);

    void onModuleClosed(String location, boolean reward);

    void onModuleClicked(String location);

    void onModuleCached(String location);
}

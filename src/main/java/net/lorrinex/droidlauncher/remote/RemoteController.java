package net.lorrinex.droidlauncher.remote;

import android.content.Context;

/**
 * The main screen's side of the remote input settings.
 */
public class RemoteController {
    public final PreferenceStore store;
    public boolean adbConnected;

    public RemoteController(Context context) {
        store = PreferenceStore.initialize(context);
    }

    public void setMouseEnabled(boolean enabled) {
        store.setNativeMouse(enabled);
    }

    public boolean isMouseEnabled() {
        return store.isNativeMouseReady();
    }

    public void setAdbConnected(boolean connected) {
        adbConnected = connected;
    }
}

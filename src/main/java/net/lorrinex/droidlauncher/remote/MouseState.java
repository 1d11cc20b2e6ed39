package net.lorrinex.droidlauncher.remote;

/**
 * The server's view of the mouse: whether the input server can inject a native mouse
 * (nativeAvailable), whether it is chosen (nativeSelected) and whether it is on (nativeActive).
 */
public class MouseState {
    public final RemoteInput remoteInput = RemoteInput.ensureInstance();
    public boolean nativeAvailable;
    public boolean nativeSelected;
    public boolean nativeActive;

    public void setNativeActive(boolean active) {
        nativeActive = active;
    }

    /** The input server is gone: nothing is available or on; the choice stays. */
    public void reset() {
        nativeAvailable = false;
        nativeActive = false;
    }
}

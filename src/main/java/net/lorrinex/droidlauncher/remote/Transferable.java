package net.lorrinex.droidlauncher.remote;

/**
 * This is a marker only, so tagging a type adds nothing to its API.
 */
public interface Transferable {
    /* Meta tag - no data methods */
}

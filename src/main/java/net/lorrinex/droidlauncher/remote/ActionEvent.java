package net.lorrinex.droidlauncher.remote;

/**
 * The event part of a result passed to {@link OnResultListener}.
 */
public interface ActionEvent {
}

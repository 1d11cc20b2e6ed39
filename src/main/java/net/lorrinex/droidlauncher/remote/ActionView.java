package net.lorrinex.droidlauncher.remote;

/**
 * The view part of a result passed to {@link OnResultListener}.
 */
public interface ActionView {
}

package net.lorrinex.droidlauncher.remote;

/**
 * Details of a state reported by a {@link StateSource}.
 */
public interface StateInfo {
}

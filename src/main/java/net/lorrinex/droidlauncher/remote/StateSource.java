/*
 * Reports whether something is active, along with a numeric state code and its StateInfo details.
 */
package net.lorrinex.droidlauncher.remote;

public interface StateSource {
    boolean isActive();

    int getStateCode();

    StateInfo getStateInfo();
}

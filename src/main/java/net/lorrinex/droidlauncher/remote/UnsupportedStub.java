/*
 * Implements StateSource so that every method throws NoSuchMethodError, meaning any call on an
 * instance fails at once.
 */
package net.lorrinex.droidlauncher.remote;

public final class UnsupportedStub implements StateSource {

    @Override
    public final boolean isActive() {
        throw new NoSuchMethodError();
    }

    @Override
    public final int getStateCode() {
        throw new NoSuchMethodError();
    }

    @Override
    public final StateInfo getStateInfo() {
        throw new NoSuchMethodError();
    }

}

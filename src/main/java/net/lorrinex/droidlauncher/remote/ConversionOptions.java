package net.lorrinex.droidlauncher.remote;

/**
 * The type to convert to.
 */
public class ConversionOptions {
    public final Class<?> targetType;

    public ConversionOptions(Class<?> targetType) {
        this.targetType = targetType;
    }
}

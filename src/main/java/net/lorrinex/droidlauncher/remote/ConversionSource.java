package net.lorrinex.droidlauncher.remote;

/**
 * The value to convert.
 */
public class ConversionSource {
    public final Object value;

    public ConversionSource(Object value) {
        this.value = value;
    }
}

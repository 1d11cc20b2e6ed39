package net.lorrinex.droidlauncher.remote;

/**
 * The converted value, or the error when the conversion failed (then value is null).
 */
public class ConversionResult {
    public final Object value;
    public final Throwable error;

    public ConversionResult(Object value, Throwable error) {
        this.value = value;
        this.error = error;
    }
}

package net.lorrinex.droidlauncher.remote;

import java.lang.reflect.InvocationTargetException;

/**
 * Keeps null and values already of the target type, makes Strings with String.valueOf and other
 * types with the target's static valueOf(String) (boxed numbers, Boolean, enums).
 */
public class DefaultConverter implements Converter {

    @Override
    public ConversionResult convert(ConversionSource source, ConversionOptions options) {
        Object value = source.value;
        Class<?> type = options.targetType;
        if (value == null || type.isInstance(value)) {
            return new ConversionResult(value, null);
        }
        if (type == String.class) {
            return new ConversionResult(String.valueOf(value), null);
        }
        try {
            return new ConversionResult(type.getMethod("valueOf", String.class).invoke(null, value.toString()), null);
        } catch (InvocationTargetException e) {
            return new ConversionResult(null, e.getCause());
        } catch (ReflectiveOperationException e) {
            return new ConversionResult(null, e);
        }
    }
}

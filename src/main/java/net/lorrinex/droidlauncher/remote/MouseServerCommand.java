package net.lorrinex.droidlauncher.remote;

import java.nio.charset.StandardCharsets;

/** The shell command that starts {@link Main} through app_process: package, class name, native library dir. */
public class MouseServerCommand {
    public static final byte[] encodedCommand =
            "CLASSPATH=$(pm path %s | cut -d: -f2) app_process /system/bin %s %s".getBytes(StandardCharsets.UTF_8);
}

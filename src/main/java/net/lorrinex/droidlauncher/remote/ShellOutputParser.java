package net.lorrinex.droidlauncher.remote;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShellOutputParser {
    public static final Pattern NAMED_ID = Pattern.compile("\\d+\\(([^)]+)\\)");

    /**
     * The names in the output of `id` ("uid=2000(shell) gid=2000(shell) groups=...,1004(input)"):
     * the user and the groups the adb shell holds, each once, in order.
     */
    public static List<String> parseAddresses(String output) {
        Set<String> names = new LinkedHashSet<>();
        Matcher matcher = NAMED_ID.matcher(output);
        while (matcher.find()) {
            names.add(matcher.group(1));
        }
        return new ArrayList<>(names);
    }
}

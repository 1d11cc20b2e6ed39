package de.mileza.droidlauncherrcserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adbstub.AdbDaemon;

import java.util.HashMap;
import java.util.Map;

import net.lorrinex.droidlauncher.remote.FileTransferService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (see the README): runs the app under Robolectric, its host here, as Android
 * would. Starts the adb daemon stand-in, launches the manifest's launcher activity, keeps the app
 * running for the given seconds (0: until stopped) and prints the server's port and each screen
 * with the texts it shows whenever they change. Not a test: the test command does not run it.
 */
public class Start extends AppRun {

    public static void main(String[] args) {
        System.setProperty("start.seconds", args.length > 0 ? args[0] : "0");
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AdbDaemon.start(5555);
        app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        long seconds = Long.getLong("start.seconds", 0);
        long end = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : Long.MAX_VALUE;
        Map<Activity, String> shown = new HashMap<>();
        boolean portShown = false;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            startStarted();
            if (!portShown && FileTransferService.instance != null && FileTransferService.instance.serverSocket != null) {
                System.out.println("Server listening on port " + FileTransferService.instance.serverSocket.getLocalPort());
                portShown = true;
            }
            for (int i = 0; i < screens.size(); i++) {
                Activity screen = screens.get(i).get();
                StringBuilder texts = new StringBuilder();
                if (screen.isFinishing()) {
                    texts.append("  (closed)\n");
                } else {
                    texts(screen.getWindow().getDecorView(), texts);
                }
                if (!texts.toString().equals(shown.put(screen, texts.toString()))) {
                    System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + texts);
                }
            }
            Thread.sleep(50);
        }
    }

    /** One line for each group of texts that stand side by side. */
    public static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                line.append(((TextView) child).getText()).append(' ');
            } else {
                texts(child, out);
            }
        }
        if (line.toString().trim().length() > 0) {
            out.append("  ").append(line.toString().trim()).append('\n');
        }
    }
}

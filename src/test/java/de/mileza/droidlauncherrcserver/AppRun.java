/*
 * Base class for the Robolectric tests: after each test it resets the app's static singletons, and
 * its helpers drive the app forward. waitFor is the loop all the helpers rely on. Each round it
 * idles the main looper, turns services and activities the app started into real Robolectric
 * instances, and polls a condition until it holds or 15 seconds pass. ready brings up the main
 * screen through the splash screen, and connect and paired open loopback clients to the running
 * server. Each Client reads server lines on its own thread into a list that next searches by
 * packet type.
 */
package de.mileza.droidlauncherrcserver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import adbstub.AdbDaemon;

import de.mileza.droidlauncherrcserver.server.DLRCServerService;
import de.mileza.droidlauncherrcserver.ui.MainActivity;
import de.mileza.droidlauncherrcserver.ui.SplashActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.lorrinex.droidlauncher.remote.AdbController;
import net.lorrinex.droidlauncher.remote.BroadcastHelper;
import net.lorrinex.droidlauncher.remote.FileCommands;
import net.lorrinex.droidlauncher.remote.FileTransferService;
import net.lorrinex.droidlauncher.remote.Packet;
import net.lorrinex.droidlauncher.remote.PreferenceStore;
import net.lorrinex.droidlauncher.remote.RemoteInput;
import net.lorrinex.droidlauncher.remote.SessionStore;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * Plays Android's part for the tests: creates the service and the activities that the app starts,
 * runs the main looper while background threads work, and plays clients over loopback sockets.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built by startStarted from the first start-service intent. Later start intents are drained
     * but do not replace it until a test sets this field back to null.
     */
    public DLRCServerService service;
    /**
     * Every activity built during the test, oldest first; last searches the list from the end.
     */
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** Intents the app started for other apps. */
    public final List<Intent> external = new ArrayList<>();
    public final List<Client> clients = new ArrayList<>();

    @After
    public void resetApp() throws Exception {
        // Closing each socket makes its reader thread's readLine end or fail, so the thread stops.
        for (Client client : clients) {
            client.socket.close();
        }
        // the app's singletons outlive a test's application
        FileTransferService.shutdown();
        FileTransferService.listeners.clear();
        RemoteInput.ensureInstance().close();
        AdbController.instance = null;
        AdbController.connected = false;
        BroadcastHelper.instance = null;
        if (SessionStore.instance != null) {
            // The helper is closed before the instance is dropped, so the next test opens the
            // database afresh.
            SessionStore.instance.helper.close();
        }
        SessionStore.instance = null;
        PreferenceStore.instance = null;
        FileCommands.shownCode = null;
        DLRCServerService.deviceSdk = 0;
        DLRCServerService.addresses = null;
    }

    /** Runs the main looper and starts what the app started until the condition holds. */
    public void waitFor(BooleanSupplier condition) throws Exception {
        // The whole wait may take at most 15 seconds. Each round idles the looper, drains started
        // intents and checks the condition, then sleeps 20 ms so background threads can make
        // progress.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling runs every message posted to the main looper so far, which is how work handed
            // over by background threads reaches the UI.
            shadowOf(Looper.getMainLooper()).idle();
            // startStarted always returns true. It sits inside the condition so that intents are
            // drained every round before the condition is checked.
            if (startStarted() && condition.getAsBoolean()) {
                return;
            }
            // Fails with an AssertionError once the deadline passes, so the test fails instead of
            // looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public boolean startStarted() throws Exception {
        Intent intent;
        // Only the first started service is built and created, using the intent the app passed.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(DLRCServerService.class, intent).create().get();
            }
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Intents that name a component in this app become set-up activities. Everything else,
            // such as implicit intents to other apps, is kept in external so tests can assert on
            // it.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                screens.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup());
            } else {
                external.add(intent);
            }
        }
        return true;
    }

    /** The newest screen of that class, once it is up. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T screen(Class<T> type) throws Exception {
        // An activity the app started exists only after startStarted builds it, so this waits for
        // it.
        waitFor(() -> last(type) != null);
        return (T) last(type).get();
    }

    public ActivityController<? extends Activity> last(Class<?> type) {
        // Walks from the end so that a newer screen of the same class wins over an older one.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (type.isInstance(screens.get(i).get())) {
                return screens.get(i);
            }
        }
        return null;
    }

    public <T extends Activity> T launch(Class<T> type) throws Exception {
        screens.add(Robolectric.buildActivity(type).setup());
        return screen(type);
    }

    public static AdbDaemon daemon;

    /** The main screen, its init done, with both permissions and the adb daemon stand-in up. */
    public MainActivity ready(boolean daemonUp) throws Exception {
        // daemon is static and carries over between tests. It is started or stopped only when the
        // wanted state differs from the current one.
        if (daemonUp && daemon == null) {
            daemon = AdbDaemon.start(5555);
        } else if (!daemonUp && daemon != null) {
            daemon.stop();
            daemon = null;
        }
        // With storage and overlay permission granted, SplashActivity goes on to MainActivity;
        // without them it opens PermReqActivity, as MainScreenTest checks.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        launch(SplashActivity.class);
        MainActivity main = screen(MainActivity.class);
        waitFor(() -> main.initDone.get());
        return main;
    }

    public String status(MainActivity main) {
        return main.statusText.getText().toString();
    }

    public void answer(int button) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // waitFor with a condition that is always true just idles the looper once and picks up
        // anything the click started.
        waitFor(() -> true);
    }

    /** A client connected to the running server. */
    public Client connect() throws Exception {
        // The server socket exists only after the service has started the file transfer server;
        // before that there is no port to connect to.
        waitFor(() -> FileTransferService.instance != null && FileTransferService.instance.serverSocket != null);
        Client client = new Client(FileTransferService.instance.serverSocket.getLocalPort());
        clients.add(client);
        return client;
    }

    /** A client paired through the code that CodeActivity shows. */
    public Client paired(String name) throws Exception {
        Client client = connect();
        // Pairing takes two exchanges of type 589824. The first sends the name and its reply is
        // discarded; the second sends the code CodeActivity shows, and its reply carries the
        // session id.
        client.send(589824, "{\"name\":\"" + name + "\"}");
        client.next(589824);
        int code = screen(de.mileza.droidlauncherrcserver.ui.CodeActivity.class).expectedCode;
        client.send(589824, "{\"code\":" + code + "}");
        client.session = client.next(589824).getParam("session", String.class);
        assertNotNull(client.session);
        return client;
    }

    public class Client {
        public final Socket socket;
        public final List<Packet> received = new ArrayList<>();
        public String session;
        public volatile boolean closed;

        public Client(int port) throws Exception {
            socket = new Socket(InetAddress.getLoopbackAddress(), port);
            // Reads server output one Packet per line on a separate thread, so the test thread
            // stays free to idle the looper in waitFor.
            new Thread(() -> {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    for (String line; (line = in.readLine()) != null; ) {
                        synchronized (received) {
                            received.add(Packet.parse(line));
                        }
                    }
                } catch (Exception dropped) { }
                // Set when the stream ends or reading fails, including when resetApp closes the
                // socket.
                closed = true;
            }).start();
        }

        public void send(int type, String body) throws Exception {
            // Each request is one JSON line holding the type and the given body, so the body must
            // itself be valid JSON.
            socket.getOutputStream().write(("{\"type\":" + type + ",\"body\":" + body + "}\n").getBytes(StandardCharsets.UTF_8));
        }

        /** The next packet of that type the server sent. */
        public Packet next(int type) throws Exception {
            // The one-element array lets the lambda hand the found packet back out.
            Packet[] found = new Packet[1];
            // A matching packet is removed, so a later call to next for the same type gets the
            // following packet; packets of other types stay queued.
            waitFor(() -> {
                synchronized (received) {
                    for (Packet packet : received) {
                        if (packet.matchesType(type)) {
                            // Removing an element during the for-each loop is only possible
                            // because the loop returns right after the removal.
                            received.remove(packet);
                            found[0] = packet;
                            return true;
                        }
                    }
                    return false;
                }
            });
            return found[0];
        }
    }
}

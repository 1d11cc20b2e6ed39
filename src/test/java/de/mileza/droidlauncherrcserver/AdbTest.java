/*
 * Robolectric tests of the adb switch on the main screen. They cover turning it on with and
 * without the AdbDaemon listening, confirming or cancelling turning it off, and what a paired
 * client can do once adb is connected. Each test gets a ready main screen from AppRun and flips
 * enableSwitch. It then polls status text, toasts, state images and AdbController until the
 * expected state shows. Paired clients exchange packets over loopback to get device info, transfer
 * files, run shell commands and stream shell sessions.
 */
package de.mileza.droidlauncherrcserver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;

import adbstub.AdbDaemon;

import de.mileza.droidlauncherrcserver.server.DLRCServerService;
import de.mileza.droidlauncherrcserver.ui.MainActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;

import net.lorrinex.droidlauncher.remote.AdbController;
import net.lorrinex.droidlauncher.remote.Packet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AdbTest extends AppRun {
    @Test
    public void switchConnectsConfirmsAndDisconnects() throws Exception {
        MainActivity main = ready(true);
        main.enableSwitch.setChecked(true);
        waitFor(() -> status(main).equals(app.getString(R.string.status_ready)));
        assertEquals(app.getString(R.string.adb_enabled), ShadowToast.getTextOfLatestToast());
        // The state image is checked by the drawable resource it was created from: right_96x70
        // when connected, wrong_96x70 after disconnecting.
        assertEquals(R.drawable.right_96x70, shadowOf(main.adbStateImage.getDrawable()).getCreatedFromResId());

        main.enableSwitch.setChecked(false);
        // Turning the switch off asks for confirmation first. The negative button must leave the
        // switch on and adb still connected.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.enableSwitch.isChecked());
        assertTrue(AdbController.isAdbConnected());

        main.enableSwitch.setChecked(false);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> status(main).equals(app.getString(R.string.status_broken)));
        assertFalse(main.enableSwitch.isChecked());
        assertEquals(app.getString(R.string.adb_disabled), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.wrong_96x70, shadowOf(main.adbStateImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void flipBeforeInitReplyConnectsOnceItArrives() throws Exception {
        // This test builds MainActivity directly instead of going through ready, so it starts the
        // daemon itself if no earlier test left one running.
        if (daemon == null) {
            daemon = AdbDaemon.start(5555);
        }
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
        MainActivity main = (MainActivity) last(MainActivity.class).get();
        // initDone is still false, so the switch is flipped before the init reply has been
        // handled.
        assertFalse(main.initDone.get());
        // the main thread that would deliver the init reply runs the flip
        Thread test = Thread.currentThread();
        // The watchdog interrupts this thread after 5000 ms, the same limit the assertion below
        // checks. Once setChecked returns, the watchdog itself is interrupted and exits quietly.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(5000);
                test.interrupt();
            } catch (InterruptedException flipReturned) { }
        });
        watchdog.start();
        long start = System.currentTimeMillis();
        main.enableSwitch.setChecked(true);
        watchdog.interrupt();
        assertTrue("the flip blocked the main thread", System.currentTimeMillis() - start < 5000);
        waitFor(() -> status(main).equals(app.getString(R.string.status_ready)));
        assertTrue(AdbController.isAdbConnected());
    }

    @Test
    public void connectWithoutDaemonFails() throws Exception {
        MainActivity main = ready(false);
        main.enableSwitch.setChecked(true);
        waitFor(() -> status(main).equals(app.getString(R.string.status_broken)));
        assertFalse(main.enableSwitch.isChecked());
        assertEquals(app.getString(R.string.adb_enable_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterConnectDeviceInfoAndFilesAreServed() throws Exception {
        MainActivity main = ready(true);
        Client client = paired("Phone");
        main.enableSwitch.setChecked(true);
        // The service fills in both values after connecting. Until then they keep the values
        // AppRun reset them to, 0 and null, so waiting here means the info reply carries the real
        // values.
        waitFor(() -> DLRCServerService.deviceSdk > 0 && DLRCServerService.addresses != null);
        client.send(64, "{}");
        Packet info = client.next(64);
        assertEquals("robolectric", info.getParam("device_model", String.class));
        assertEquals(35, (int) info.getParam("device_sdk", int.class));

        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        Files.write(new File(storage, "a.txt").toPath(), "download me".getBytes());
        // value 1 with srcFilePath is a download: the reply carries a port, and on that port the
        // server writes the file's bytes until the stream ends, which is what lets readAllBytes
        // return.
        client.send(393216, "{\"value\":1,\"srcFilePath\":\"a.txt\"}");
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), client.next(393216).getParam("port", int.class))) {
            assertEquals("download me", new String(socket.getInputStream().readAllBytes()));
        }
        // value 2 with destFilePath is an upload: the test writes to the port from the reply, and
        // closing the socket ends the data.
        client.send(393216, "{\"value\":2,\"destFilePath\":\"b.txt\"}");
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), client.next(393216).getParam("port", int.class))) {
            socket.getOutputStream().write("upload me".getBytes());
        }
        File uploaded = new File(storage, "b.txt");
        // The upload is written in the background, so the test polls until all 9 bytes of "upload
        // me" are on disk before reading them.
        waitFor(() -> uploaded.length() == 9);
        assertEquals("upload me", new String(Files.readAllBytes(uploaded.toPath())));
    }

    @Test
    public void clientRunsShellCommandsAndStreams() throws Exception {
        MainActivity main = ready(true);
        Client client = paired("Phone");
        main.enableSwitch.setChecked(true);
        waitFor(AdbController::isAdbConnected);
        // Both requests run a command and return its output in result; the 131072 request carries
        // a shell: prefix in its value.
        client.send(196608, "{\"value\":\"echo hello\"}");
        assertEquals("hello\n", client.next(196608).getParam("result", String.class));
        client.send(131072, "{\"value\":\"shell:echo adb\"}");
        assertEquals("adb\n", client.next(131072).getParam("result", String.class));

        // On type 327680, value 1 opens a session under a peer name, value 3 sends input and is
        // answered with the output in data, and value 4 with exit ends the session, which the
        // server answers with value 2.
        client.send(327680, "{\"value\":1,\"peer\":\"p\"}");
        assertTrue(client.next(327680).getParam("result", boolean.class));
        client.send(327680, "{\"value\":3,\"peer\":\"p\",\"data\":\"echo streamed\\n\"}");
        assertEquals("streamed\n", client.next(327680).getParam("data", String.class));
        client.send(327680, "{\"value\":4,\"peer\":\"p\",\"data\":\"exit\\n\"}");
        assertEquals(2, (int) client.next(327680).readValue(int.class));

        client.send(327680, "{\"value\":1,\"peer\":\"q\"}");
        assertTrue(client.next(327680).getParam("result", boolean.class));
        // With a session open on peer q, a 262144 request is answered with a 327680 packet whose
        // value is 2, the same reply as after exit.
        client.send(262144, "{}");
        assertEquals(2, (int) client.next(327680).readValue(int.class));

        // stopping disconnects adb first, then the service stops
        main.requestServiceStop();
        // Once the service has stopped itself, AdbController must report adb as disconnected.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertFalse(AdbController.isAdbConnected());
    }
}

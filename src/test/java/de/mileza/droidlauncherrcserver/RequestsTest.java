/*
 * Exercises the requests a paired client can send: server info, type 48, details of one package,
 * app listings with and without non-launchable packages, launching, stopping a running listing,
 * and file operations under external storage. Fake packages go into Robolectric's shadow package
 * manager before ready starts the app. The ask and count helpers wrap one request and its reply,
 * and a tally of received packets.
 */
package de.mileza.droidlauncherrcserver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;

import net.lorrinex.droidlauncher.remote.Packet;

import org.junit.Test;

public class RequestsTest extends AppRun {

    /**
     * Registers a fake package with version 2.1/21. The label drops the first four characters, so
     * "com.game" gives "game". The source dir points at this app's own code so the size is of a
     * real file, and the icon is blue. Only launchable packages get a Main activity with a
     * MAIN/LAUNCHER filter, and that filter alone separates com.game from com.sysapp in the
     * listings.
     */
    public void install(String packageName, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.1";
        info.versionCode = 21;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName.substring(4);
        info.applicationInfo.publicSourceDir = app.getPackageCodePath();
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void serverInfoAppsAndLaunch() throws Exception {
        install("com.game", true);
        install("com.sysapp", false);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        ready(true);
        Client client = paired("Pixel");

        client.send(64, "{}");
        Packet info = client.next(64);
        // Each of these ten keys must be present; the key doubles as the assertion message, so a
        // failure names the missing one.
        for (String key : new String[]{"version_name", "version_code", "storage_permission", "adb", "firetv_device",
                "device_name", "server_name", "server_uid", "native_mouse_available", "native_mouse_selected"}) {
            assertTrue(key, info.hasKey(key));
        }
        client.send(48, "{}");
        assertTrue(client.next(48).getParam("result", boolean.class));

        client.send(256, "{\"packageName\":\"com.game\"}");
        Packet game = client.next(256);
        assertEquals("game", game.getParam("name", String.class));
        assertEquals("2.1", game.getParam("versionName", String.class));
        // The reported size is read as int and widened to long, then compared with the length of
        // the package's source file.
        assertEquals(new File(app.getPackageCodePath()).length(), (long) game.getParam("size", int.class));
        assertTrue(game.hasKey("icon"));

        // A listing arrives as packets of type 512 and ends with one of type 1024. The test waits
        // for that end marker and then searches everything received.
        client.send(512, "{}");
        client.next(1024);
        assertTrue(client.received.toString().contains("com.game"));
        assertFalse(client.received.toString().contains("com.sysapp"));
        // Cleared so that the following check sees only the second listing, which includes the
        // non-launchable package because systemPackages is true.
        client.received.clear();
        client.send(512, "{\"systemPackages\":true}");
        client.next(1024);
        assertTrue(client.received.toString().contains("com.sysapp"));

        // A successful launch shows up as an intent in external for the package's component; an
        // unknown package gets false.
        client.send(65536, "{\"packageName\":\"com.game\"}");
        assertTrue(client.next(65536).getParam("result", boolean.class));
        assertEquals("com.game", external.get(0).getComponent().getPackageName());
        client.send(65536, "{\"packageName\":\"com.none\"}");
        assertFalse(client.next(65536).getParam("result", boolean.class));
    }

    /**
     * Holds received's lock while streaming it, because packets are added from another thread
     * while this is polled.
     */
    public long count(Client client, int type) {
        synchronized (client.received) {
            return client.received.stream().filter(packet -> packet.matchesType(type)).count();
        }
    }

    @Test
    public void stopRequestEndsRunningListing() throws Exception {
        // 150 launchable packages make the listing long enough for a stop request to arrive while
        // it runs.
        for (int i = 0; i < 150; i++) {
            install("com.app" + i, true);
        }
        ready(true);
        Client client = paired("Pixel");
        // Waits for the first listing packet, then sends 768; the listing ends with 1024 after
        // fewer than 150 entries. Exceptions in this thread are swallowed.
        new Thread(() -> {
            try {
                while (count(client, 512) == 0) {
                    Thread.sleep(1);
                }
                client.send(768, "{}");
            } catch (Exception ignored) { }
        }).start();
        client.send(512, "{}");
        client.next(1024);
        assertTrue(count(client, 512) < 150);
    }

    /**
     * Sends one request and returns the result flag of the next reply of the same type.
     */
    public boolean ask(Client client, int type, String body) throws Exception {
        client.send(type, body);
        return client.next(type).getParam("result", boolean.class);
    }

    @Test
    public void fileOperationsOnStorage() throws Exception {
        ready(true);
        Client client = paired("Pixel");
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        // The relative path "new.txt" lands in the external storage directory, so paths resolve
        // against it.
        assertTrue(ask(client, 12288, "{\"destFilePath\":\"new.txt\"}"));
        assertTrue(new File(storage, "new.txt").isFile());
        // An absolute path works as well: 40960 returns true for a file that exists and false once
        // 32768 has removed it.
        assertTrue(ask(client, 40960, "{\"destFilePath\":\"" + storage + "/new.txt\"}"));
        assertTrue(ask(client, 28672, "{\"srcFilePath\":\"new.txt\",\"destFilePath\":\"moved.txt\"}"));
        assertTrue(new File(storage, "moved.txt").isFile());
        assertTrue(ask(client, 32768, "{\"destFilePath\":\"moved.txt\"}"));
        assertFalse(ask(client, 40960, "{\"destFilePath\":\"moved.txt\"}"));
        assertTrue(ask(client, 16384, "{\"destFilePath\":\".dlrcsrv\"}"));
        File uploads = new File(storage, ".dlrcsrv/apk_upload");
        uploads.mkdirs();
        new File(uploads, "a.apk").createNewFile();
        // 36864 returns true and leaves .dlrcsrv/apk_upload empty, with the a.apk placed there
        // removed.
        assertTrue(ask(client, 36864, "{}"));
        assertEquals(0, uploads.list().length);
    }
}

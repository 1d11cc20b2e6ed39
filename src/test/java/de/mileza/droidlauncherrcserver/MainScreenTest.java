/*
 * Tests of the main screen's life cycle. They cover the permission screen when permissions are
 * missing, and the status, version and network service advertisement once the app is ready. They
 * also cover the Back confirmation that stops the service, and the buttons that open settings,
 * sharing, the about dialog and help. One test restarts the service and checks that the advertised
 * uid comes back unchanged. Another checks that the screen still gets service updates after
 * pausing and that recreating it leaves the service running.
 */
package de.mileza.droidlauncherrcserver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.View;
import android.widget.TextView;

import de.mileza.droidlauncherrcserver.server.DLRCServerService;
import de.mileza.droidlauncherrcserver.ui.HelpActivity;
import de.mileza.droidlauncherrcserver.ui.MainActivity;
import de.mileza.droidlauncherrcserver.ui.PermReqActivity;
import de.mileza.droidlauncherrcserver.ui.SplashActivity;

import net.lorrinex.droidlauncher.remote.FileTransferService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppRun {

    @Test
    public void launchWithPermissionMissingOpensIntro() throws Exception {
        // No permissions are granted here, so the splash screen leads to PermReqActivity, yet the
        // service has already been started.
        launch(SplashActivity.class);
        screen(PermReqActivity.class);
        assertNull(last(MainActivity.class));
        assertNotNull(service);
    }

    @Test
    public void statusReachesInitFinishedAndServerIsAdvertised() throws Exception {
        MainActivity main = ready(true);
        assertEquals("Version:1.0 (1)", ((TextView) main.findViewById(R.id.versionText)).getText().toString());
        assertEquals(R.drawable.right_96x70, shadowOf(main.permissionStateImage.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, main.findViewById(R.id.permissionRequestLayout).getVisibility());
        waitFor(() -> main.statusText.getText().toString().equals(app.getString(R.string.status_init_finished)));

        // The NSD registration must carry the device name and the file transfer server's port,
        // plus a uid attribute that is read below.
        NsdServiceInfo advertised = shadowOf(app.getSystemService(NsdManager.class)).getRegisteredServiceInfo(service.registration);
        assertEquals(DLRCServerService.deviceName, advertised.getServiceName());
        assertEquals(FileTransferService.instance.serverSocket.getLocalPort(), advertised.getPort());
        String uid = new String(advertised.getAttributes().get("uid"));

        // Back asks; Cancel stays, OK leaves and stops the service, whose uid outlives it
        main.onBackPressed();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        // The finishing activity is paused before the test waits for the service to stop itself.
        last(MainActivity.class).pause();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertNull(FileTransferService.instance);
        // Clearing this field lets startStarted build a fresh service from the next start intent.
        service = null;
        FileTransferService.startService(app);
        waitFor(() -> service != null && service.initDone.get());
        // The restarted service must report the same uid that was advertised before it stopped.
        assertEquals(uid, DLRCServerService.serverUid);
    }

    @Test
    public void buttonsOpenSettingsShareAboutAndHelp() throws Exception {
        MainActivity main = ready(true);
        main.findViewById(R.id.openDevButton).performClick();
        main.findViewById(R.id.shareButton).performClick();
        waitFor(() -> external.size() == 2);
        // the latest comes first
        assertTrue(external.get(1).getAction().endsWith("DEVELOPMENT_SETTINGS"));
        assertEquals(Intent.ACTION_SEND, external.get(0).getAction());
        assertEquals(app.getString(R.string.action_share_app_text), external.get(0).getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.infoButton).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Version: 1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        main.findViewById(R.id.helpButton).performClick();
        HelpActivity help = screen(HelpActivity.class);
        String helpText = ((TextView) help.findViewById(R.id.helpAdbFragment)).getText().toString();
        assertEquals(app.getString(R.string.help_adb_text), helpText);

        // back from Help, the main screen still hears the service
        last(MainActivity.class).pause().resume();
        paired("Pixel");
        // A client count of one shows that the resumed screen received the pairing from the
        // service.
        waitFor(() -> main.clientAdapter.getCount() == 1);

        // a rotation recreates the screen and leaves the server running
        last(MainActivity.class).recreate();
        // One idle round lets the recreation finish before the test checks that the service was
        // not stopped.
        waitFor(() -> true);
        assertFalse(shadowOf(service).isStoppedBySelf());
    }
}

package de.mileza.droidlauncherrcserver;

import static org.junit.Assert.*;

import de.mileza.droidlauncherrcserver.ui.*;
import net.lorrinex.droidlauncher.remote.*;
import org.junit.Test;

public class SmokeTest extends AppRun {
    @Test
    public void pairsAndAnswers() throws Exception {
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        Robolectric_launch();
        MainActivity main = screen(MainActivity.class);
        waitFor(() -> main.statusText.getText().toString().equals(app.getString(R.string.status_init_finished)));
        Client c = paired("Phone");
        c.send(64, "{}");
        System.out.println("REPLY " + c.next(64));
        waitFor(() -> main.clientAdapter.getCount() == 1);
    }
    void Robolectric_launch() throws Exception { launch(SplashActivity.class); }
}

/*
 * Walks the permission intro, starting from the splash screen: paging, a back press that leaves
 * the intro open, the runtime storage request denied and then granted, the overlay permission
 * granted through a settings screen, and the done button. A paired client is connected before the
 * intro finishes, and pressing done sends it a type 48 result before MainActivity opens.
 */
package de.mileza.droidlauncherrcserver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import de.mileza.droidlauncherrcserver.ui.MainActivity;
import de.mileza.droidlauncherrcserver.ui.PermReqActivity;
import de.mileza.droidlauncherrcserver.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

public class PermReqTest extends AppRun {

    /**
     * Clicks permButton on every PermissionSlideFragment whose permission equals the given string;
     * no match clicks nothing, and requireView throws if a slide has no view yet.
     */
    public void clickPermButton(PermReqActivity intro, String permission) {
        for (Fragment slide : intro.getSupportFragmentManager().getFragments()) {
            if (slide instanceof PermReqActivity.PermissionSlideFragment
                    && permission.equals(((PermReqActivity.PermissionSlideFragment) slide).permission)) {
                slide.requireView().findViewById(R.id.permButton).performClick();
            }
        }
    }

    @Test
    public void introGrantsEachPermissionThenOpensMain() throws Exception {
        launch(SplashActivity.class);
        PermReqActivity intro = screen(PermReqActivity.class);
        Client client = paired("Pixel");
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        intro.findViewById(R.id.intro_next).performClick();
        waitFor(() -> intro.pager.getCurrentItem() == 1);
        // After another next and a back press the pager stands on page 1 and the intro is not
        // finishing.
        intro.findViewById(R.id.intro_next).performClick();
        intro.onBackPressed();
        assertEquals(1, intro.pager.getCurrentItem());
        assertFalse(intro.isFinishing());

        clickPermButton(intro, storage[0]);
        // The storage slide requests its permission with request code 9100.
        assertEquals(9100, shadowOf(intro).getLastRequestedPermission().requestCode);
        // A denial keeps the pager on the storage page.
        intro.onRequestPermissionsResult(9100, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, intro.pager.getCurrentItem());
        // The shadow grants the permission before the granted result arrives, so the app's
        // permission state agrees with the delivered result.
        shadowOf(app).grantPermissions(storage);
        intro.onRequestPermissionsResult(9100, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> intro.pager.getCurrentItem() == 2);

        // The overlay slide starts the settings action for a result instead of a runtime request;
        // canDrawOverlays is set true before that result comes back, and the pager then moves to
        // page 3.
        clickPermButton(intro, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        ShadowActivity.IntentForResult settings = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(intro).receiveResult(settings.intent, Activity.RESULT_OK, null);
        waitFor(() -> intro.pager.getCurrentItem() == 3);

        intro.findViewById(R.id.intro_done).performClick();
        // Pressing done sends the paired client a type 48 packet with result true.
        assertTrue(client.next(48).getParam("result", boolean.class));
        screen(MainActivity.class);
        assertTrue(intro.isFinishing());
    }
}

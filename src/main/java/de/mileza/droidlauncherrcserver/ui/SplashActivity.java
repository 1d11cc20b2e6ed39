package de.mileza.droidlauncherrcserver.ui;

import android.content.Intent;
import android.os.Bundle;

import net.lorrinex.droidlauncher.remote.BaseActivity;
import net.lorrinex.droidlauncher.remote.FileCommands;
import net.lorrinex.droidlauncher.remote.FileTransferService;
import net.lorrinex.droidlauncher.remote.PermissionChecker;
import net.lorrinex.droidlauncher.remote.PreferenceStore;

/**
 * Entry screen: starts the transfer service, then routes to the permission flow or the main
 * screen, depending on whether all permissions are held.
 */
public class SplashActivity extends BaseActivity {

    public FileTransferService.ClientListener permissionListener;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        PreferenceStore.initialize(getApplicationContext());

        permissionListener = FileCommands.createCodeCallback(this);
        FileTransferService.addListener(permissionListener);
        FileTransferService.startService(getApplicationContext());

        if(!PermissionChecker.hasAllPermissions(getApplicationContext())) {
            Intent intent = new Intent(this, PermReqActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        // Finished right away so Back from the next screen does not return here; onDestroy then
        // removes the listener.
        finish();
    }

    @Override
    public void onDestroy() {
        FileTransferService.removeListener(permissionListener);
        super.onDestroy();
    }

}

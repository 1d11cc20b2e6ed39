package de.mileza.droidlauncherrcserver.ui;

import android.os.Bundle;

import de.mileza.droidlauncherrcserver.R;

import net.lorrinex.droidlauncher.remote.BaseActivity;

/**
 * Only inflates the static help layout; it has no other behaviour.
 */
public class HelpActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_help);
    }
}

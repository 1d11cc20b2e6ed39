package net.lorrinex.droidlauncher.remote;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens. A FragmentActivity, so that layouts can hold AndroidX fragments.
 */
public class BaseActivity extends FragmentActivity {
}

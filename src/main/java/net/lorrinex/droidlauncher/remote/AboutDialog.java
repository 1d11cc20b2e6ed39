/*
 * Builds an about dialog. newInstance stores the version string in the fragment's arguments, and
 * onCreateDialog reads it back into an AlertDialog that shows the app's name, the version and one
 * OK button.
 */
package net.lorrinex.droidlauncher.remote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import de.mileza.droidlauncherrcserver.R;

/**
 * Shows the app's name and version.
 */
public class AboutDialog extends DialogFragment {

    public static AboutDialog newInstance(String version) {
        AboutDialog dialog = new AboutDialog();
        Bundle args = new Bundle();
        args.putString("version", version);
        // The version goes in the arguments rather than a field because the fragment framework
        // restores arguments when it recreates the dialog, for example after a rotation.
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.app_name)
                .setMessage("Version: " + requireArguments().getString("version"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

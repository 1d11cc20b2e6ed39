/*
 * Shows a prebuilt Dialog through a DialogFragment so that the fragment manager handles it, and
 * forwards cancel events to an optional listener. newInstance clears the dialog's own cancel and
 * dismiss listeners before storing it.
 */
package net.lorrinex.droidlauncher.remote;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

public class CancelableDialogFragment extends DialogFragment {

    public Dialog dialog = null;
    public DialogInterface.OnCancelListener cancelListener = null;

    public static CancelableDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {

        CancelableDialogFragment frag = new CancelableDialogFragment();

        // A null dialog is rejected here, before anything is stored on the fragment.
        Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        frag.dialog = dialog;

        if (cancelListener != null) {
            frag.cancelListener = cancelListener;
        }
        return frag;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fields are not saved, so a fragment the system recreates has no dialog; it then
        // stops acting as a dialog instead of trying to show null.
        if (dialog == null) {
            // Nothing to show, so the fragment must not act as a dialog
            setShowsDialog(false);
        }

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

}

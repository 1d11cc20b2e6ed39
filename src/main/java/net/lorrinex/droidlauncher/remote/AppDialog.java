package net.lorrinex.droidlauncher.remote;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's dialogs: the framework's AlertDialog builder does all that they need.
 */
public class AppDialog {

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}

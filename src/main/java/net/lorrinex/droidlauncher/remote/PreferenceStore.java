package net.lorrinex.droidlauncher.remote;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The server's stored settings: the mouse choice and the server's uid.
 */
public class PreferenceStore {
    public static PreferenceStore instance;

    public final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("server_state", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore initialize(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context.getApplicationContext());
        }
        return instance;
    }

    public void setNativeMouse(boolean enabled) {
        preferences.edit().putBoolean("native_mouse", enabled).apply();
    }

    public boolean isNativeMouseReady() {
        return preferences.getBoolean("native_mouse", false);
    }

    /** The server's uid, made once and kept. */
    public synchronized String getServerUid() {
        String uid = preferences.getString("server_uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            preferences.edit().putString("server_uid", uid).apply();
        }
        return uid;
    }
}

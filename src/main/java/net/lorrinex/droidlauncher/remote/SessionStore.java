/*
 * Keeps the paired clients' sessions in an SQLite table named "sessions", reached through one
 * shared store that getInstance creates on first use from the application context. loadUsers reads
 * every row back into Session objects keyed by id. save inserts or overwrites a row by id, and
 * delete removes the row with the session's id. Session fields map to columns this way: payload to
 * name, sentAt to registered and receivedAt to last_login, with both dates stored as epoch
 * milliseconds.
 */
package net.lorrinex.droidlauncher.remote;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The paired clients' sessions, kept in SQLite.
 */
public class SessionStore {
    /**
     * AppRun closes this instance's helper and sets the field to null between tests; getInstance
     * then builds a fresh store.
     */
    public static SessionStore instance;

    public final DatabaseHelper helper;

    public SessionStore(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * synchronized stops two threads from each building a store on first use; keeping the
     * application context means the store never holds on to an activity.
     */
    public static synchronized SessionStore getInstance(Context context) {
        if (instance == null) {
            instance = new SessionStore(context.getApplicationContext());
        }
        return instance;
    }

    /** The sessions by id, oldest registration first. */
    public Map<String, Session> loadUsers() {
        // LinkedHashMap keeps the cursor's order, which the query sorts by the registered column.
        Map<String, Session> sessions = new LinkedHashMap<>();
        try (Cursor cursor = helper.getReadableDatabase().query("sessions",
                new String[]{"id", "name", "registered", "last_login"}, null, null, null, null, "registered")) {
            while (cursor.moveToNext()) {
                sessions.put(cursor.getString(0), new Session(cursor.getString(0), cursor.getString(1),
                        new Date(cursor.getLong(2)), new Date(cursor.getLong(3))));
            }
        }
        return sessions;
    }

    public void save(Session session) {
        ContentValues values = new ContentValues();
        values.put("id", session.id);
        values.put("name", session.payload);
        values.put("registered", session.sentAt.getTime());
        // receivedAt must not be null here, because getTime is called on it.
        values.put("last_login", session.receivedAt.getTime());
        // CONFLICT_REPLACE turns save into an upsert: saving a session whose id already exists
        // replaces that row instead of failing, so saving the same session again after changing
        // receivedAt overwrites its earlier values.
        helper.getWritableDatabase().insertWithOnConflict("sessions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(Session session) {
        helper.getWritableDatabase().delete("sessions", "id = ?", new String[]{session.id});
    }
}

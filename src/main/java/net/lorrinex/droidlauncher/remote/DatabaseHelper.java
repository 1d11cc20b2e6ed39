/*
 * Opens the sessions database at version 1 and, on first creation, passes the schema step to
 * SchemaUpgrader. applySchema holds the table definition: a text id primary key, a name, and
 * integer registered and last_login columns.
 */
package net.lorrinex.droidlauncher.remote;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The sessions database. Its creation runs through the SchemaUpgrader.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public interface SchemaCallback {
        void onCreate(SQLiteDatabase db);
    }

    public DatabaseHelper(Context context) {
        // The null factory selects the default cursor factory. Changing the version from 1 makes
        // SQLiteOpenHelper call onUpgrade on databases that already exist.
        super(context, "sessions.db", null, 1);
    }

    public static void applySchema(SQLiteDatabase db) {
        // CREATE TABLE fails if the table already exists, so this must run only on a new database.
        db.execSQL("CREATE TABLE sessions (id TEXT PRIMARY KEY, name TEXT, registered INTEGER, last_login INTEGER)");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        SchemaUpgrader.getInstance().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

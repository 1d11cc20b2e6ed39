/*
 * Gives DatabaseHelper one shared schema callback whose onCreate builds a new database through
 * DatabaseHelper.applySchema.
 */
package net.lorrinex.droidlauncher.remote;

import android.database.sqlite.SQLiteDatabase;

public final class SchemaUpgrader implements DatabaseHelper.SchemaCallback
{
	public final static SchemaUpgrader INSTANCE = new SchemaUpgrader();

	public static DatabaseHelper.SchemaCallback getInstance(){
		return INSTANCE;
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		DatabaseHelper.applySchema(db);
	}
}

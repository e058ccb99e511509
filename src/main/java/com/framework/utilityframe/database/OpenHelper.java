package com.framework.utilityframe.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Creates the tables whose CREATE statements DatabaseManager built from the registered objects.
 * A new version drops nothing; the tables are created only once.
 */
public class OpenHelper extends SQLiteOpenHelper {

    private ArrayList<String> create_statement;

    public OpenHelper(Context context, String database_name, int database_version,
	    ArrayList<String> create_statement) {
	super(context, database_name, null, database_version);
	this.create_statement = create_statement;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
	for (String statement : create_statement) {
	    db.execSQL(statement);
	}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

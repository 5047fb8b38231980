/*
 * Opens the previous version's database file through SQLCipher, with one helper per application
 * context. onCreate and onUpgrade do nothing, so no tables are made here, and a device without the
 * old file gets an empty database with no tables.
 */
package com.fenvetix.library;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The database of the previous app version (fenvetix.db, no password), read once to carry its records over.
 */
public class LastVersionDBHelper extends SQLiteOpenHelper {
    private static final String NAME = "fenvetix.db";
    private static LastVersionDBHelper instance;

    private final Context context;

    private LastVersionDBHelper(Context context) {
        super(context, NAME, null, 1);
        this.context = context;
    }

    /** One helper per application context. */
    public static synchronized LastVersionDBHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LastVersionDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

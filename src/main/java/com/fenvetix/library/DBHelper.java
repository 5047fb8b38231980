/*
 * Opens the app's SQLCipher database file through a single helper bound to the application
 * context. The cache table is created when the file is first made, and again, as a no-op, on
 * upgrade.
 */
package com.fenvetix.library;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The app's database (opened with {@link #password}). Holds table cache; the DAOs create their own tables.
 */
public class DBHelper extends SQLiteOpenHelper {
    public static String password = "fenvetix";

    private static final String NAME = "fenvetix_v2.db";
    private static final int VERSION = 1;
    private static DBHelper instance;

    private final Context context;

    private DBHelper(Context context) {
        super(context, NAME, null, VERSION);
        this.context = context;
    }

    /** One helper per application context. */
    public static synchronized DBHelper getInstance(Context context) {
        // Any context passed in is reduced to its application context, so calls from different
        // activities share one helper; a new helper is built only when that application context
        // differs.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS cache (key TEXT PRIMARY KEY, data TEXT, version INTEGER, expire_date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Running the create again is harmless because of IF NOT EXISTS, so an existing cache
        // table keeps its rows.
        onCreate(db);
    }
}

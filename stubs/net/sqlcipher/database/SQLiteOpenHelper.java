/*
 * Stand-in for SQLCipher (net.sqlcipher): hands on to android.database.sqlite, without encryption (the
 * password is not used).
 */
package net.sqlcipher.database;

import android.content.Context;

/** Opens, creates and upgrades a database as android.database.sqlite.SQLiteOpenHelper does. */
public abstract class SQLiteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, Object factory, int version) {
        // factory is ignored, unlike SQLCipher, which builds cursors with it.
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Unlike SQLCipher, which keys the file with it, any password opens the same plain database.
     */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        android.database.sqlite.SQLiteDatabase db = helper.getWritableDatabase();
        if (database == null || !database.isOpen() || database.db != db) {
            database = new SQLiteDatabase(db);
        }
        return database;
    }

    public synchronized void close() {
        helper.close();
        database = null;
    }
}

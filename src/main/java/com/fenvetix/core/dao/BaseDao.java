/*
 * Base for data-access classes. Each instance opens two SQLCipher databases through their helpers:
 * the current one, opened with DBHelper's password, and a last-version one. It also offers a check
 * for whether a table exists, which runs against the last-version database only.
 */
package com.fenvetix.core.dao;

import android.content.Context;

import com.fenvetix.core.LibApplicationEx;
import com.fenvetix.library.DBHelper;
import com.fenvetix.library.LastVersionDBHelper;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public abstract class BaseDao {
    public SQLiteDatabase database;
    public SQLiteDatabase lastVersionDatabase;

    private Context context;

    /**
     * Both databases are opened on every construction, so creating any subclass instance goes
     * through both helpers.
     */
    public BaseDao() {
        context = LibApplicationEx.getInstance();
        database = DBHelper.getInstance(context).getWritableDatabase(DBHelper.password);
        lastVersionDatabase = LastVersionDBHelper.getInstance(context).getWritableDatabase("");
    }

    /**
     * 检查Table是否存在
     */
    @Deprecated
    public final boolean tableExists(String tableName) {
        boolean isTable = false;
        // Only an exact empty name skips the query and yields false; any other value, null
        // included, goes on to the query.
        if (!"".equals(tableName)) {
            // Counts matching rows of sqlite_master in the last-version database, not the current
            // one. The table name is bound as a parameter rather than spliced into the SQL.
            Cursor cursor = lastVersionDatabase
                    .rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                            new String[] {"table", tableName});
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    isTable = true;
                }
            }
            // The cursor is closed on both the found and not-found paths before the result is
            // returned.
            cursor.close();
        }
        return isTable;
    }
}

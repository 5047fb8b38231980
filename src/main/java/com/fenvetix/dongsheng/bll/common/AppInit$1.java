/*
 * Startup task that copies an old local database into the current one when its file exists, then
 * continues startup with the file-package check and the push sync. The copy runs inside one target
 * transaction: the old schema is recreated statement by statement, t_user rows are copied column
 * by column, then the DBTransfer transfer methods run in a fixed order. The old file is deleted
 * only if the transaction ends without an exception. Failures are reported to Crashlytics instead
 * of stopping startup.
 */
package com.fenvetix.dongsheng.bll.common;

import android.database.Cursor;

import com.crashlytics.android.Crashlytics;
import com.fenvetix.dongsheng.bll.dao.DBTransfer;
import com.fenvetix.library.util.FileUtil;
import com.fenvetix.platform.common.ApplicationEx;

import java.io.File;

/**
 * Moves data from the old fenvetix.db into the new database, then goes on with the file check and
 * the push sync.
 */
public class AppInit$1 implements Runnable {
    /**
     * The startup object whose activity and appCodeChanged are used by checkFileUpgrade after the
     * migration.
     */
    final AppInit appInit;

    public AppInit$1(AppInit init) {
        appInit = init;
    }

    @Override
    public void run() {
        try {
            // 迁移旧数据库
            DBTransfer dbTransfer = new DBTransfer();
            File oldDb = ApplicationEx.getInstance().getDatabasePath("fenvetix.db");
            if (oldDb.exists()) {
                // One transaction: a migration that fails partway leaves nothing in the target, so
                // the next start runs it again from the beginning.
                dbTransfer.targetDb.beginTransaction();
                try {
                    // 老数据库中的所有表SQL创建语句
                    Cursor cursor = dbTransfer.sourceDb.rawQuery("SELECT sql FROM (SELECT * FROM sqlite_master UNION ALL   SELECT * FROM sqlite_temp_master)WHERE type!='meta' AND sql NOT NULL AND name NOT LIKE 'sqlite_%' ORDER BY substr(type,2,1), name", new String[0]);
                    // The query sorts rows by the second letter of type: 'a' for table, 'i' for
                    // view, 'n' for index, 'r' for trigger. Tables are therefore created before
                    // the views, indexes and triggers that refer to them.
                    while (cursor.moveToNext()) {
                        // Every CREATE is rewritten with IF NOT EXISTS, so tables, indexes, views and
                        // triggers already in the target do not make the statement fail.
                        String sql = cursor.getString(0).replace("CREATE TABLE", "CREATE TABLE IF NOT EXISTS")
                                .replace("CREATE INDEX", "CREATE INDEX IF NOT EXISTS")
                                .replace("CREATE UNIQUE INDEX", "CREATE UNIQUE INDEX IF NOT EXISTS")
                                .replace("CREATE VIEW", "CREATE VIEW IF NOT EXISTS")
                                .replace("CREATE TRIGGER", "CREATE TRIGGER IF NOT EXISTS");
                        // Runs inside the target transaction, so a failing statement aborts the
                        // whole copy through the outer catch.
                        dbTransfer.targetDb.execSQL(sql);
                    }
                    cursor.close();
                    if (dbTransfer.hasTable("t_user")) {
                        String sql = new StringBuilder("select * from ").append("t_user").toString();
                        Cursor userCursor = dbTransfer.sourceDb.rawQuery(sql, null);
                        while (userCursor.moveToNext()) {
                            // The insert binds 27 positional values, read as strings from columns
                            // 0 to 26 of each row. The old t_user must have at least 27 columns,
                            // and the target t_user exactly 27, in the same order.
                            String insertSql = String.format("insert into %s values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", "t_user");
                            dbTransfer.targetDb.execSQL(insertSql, new Object[]{userCursor.getString(0), userCursor.getString(1), userCursor.getString(2), userCursor.getString(3), userCursor.getString(4), userCursor.getString(5), userCursor.getString(6), userCursor.getString(7), userCursor.getString(8), userCursor.getString(9), userCursor.getString(10), userCursor.getString(11), userCursor.getString(12), userCursor.getString(13), userCursor.getString(14), userCursor.getString(15), userCursor.getString(16), userCursor.getString(17), userCursor.getString(18), userCursor.getString(19), userCursor.getString(20), userCursor.getString(21), userCursor.getString(22), userCursor.getString(23), userCursor.getString(24), userCursor.getString(25), userCursor.getString(26)});
                        }
                        userCursor.close();
                    }
                    // These run in the same transaction as the schema and t_user copy, so an
                    // exception from any of them rolls all of it back; they are called in this
                    // order, not in numeric order.
                    dbTransfer.transferFirstTable();
                    dbTransfer.transferSecondTable();
                    dbTransfer.transferSixthTable();
                    dbTransfer.transferThirdTable();
                    dbTransfer.transferSeventhTable();
                    dbTransfer.transferFourthTable();
                    dbTransfer.transferFifthTable();
                    // Reached only when every step above returned normally; without it,
                    // endTransaction rolls everything back.
                    dbTransfer.targetDb.setTransactionSuccessful();
                } finally {
                    // Ends the transaction on every path; an exception still propagates afterwards
                    // to the outer catch, which skips deleting the old file.
                    dbTransfer.targetDb.endTransaction();
                }
                // 删除旧数据库
                FileUtil.deleteFile(oldDb.getAbsolutePath());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // Reached whether the migration was skipped, succeeded or failed, so startup goes on in
        // each case.
        AppInit.checkFileUpgrade(appInit);
        AppInit.updatePush();
    }
}

/*
 * Keeps one row per push id in push_info that records delivery, opening and display errors.
 * getInstance creates the single instance, and its constructor makes the table. insert starts a
 * row, markRead and setError update it, and getAllPushInfo reads every row back as JSON. sync
 * copies the rows of the previous version's database into the current one.
 */
package com.fenvetix.dongsheng.bll.dao;

import com.fenvetix.core.dao.BaseDao;

import net.sqlcipher.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Record of the pushes this device got (push_info): is_send "1" once delivered to the device,
 * is_receive "1" once the user opened it, error_msg when it could not be shown.
 */
public class PushDao extends BaseDao {

    private static PushDao instance;

    /**
     * Synchronized so that two threads calling it first at the same time can't each create an
     * instance.
     */
    public static synchronized PushDao getInstance() {
        if (instance == null) {
            instance = new PushDao();
        }
        return instance;
    }

    private PushDao() {
        super();
        database.execSQL("CREATE TABLE IF NOT EXISTS push_info (push_id TEXT PRIMARY KEY, is_send TEXT, is_receive TEXT, error_msg TEXT)");
    }

    /**
     * Carries the records of the database of the previous app version over, once.
     */
    public void sync() {
        if (!tableExists("push_info")) {
            return;
        }
        Cursor cursor = lastVersionDatabase.rawQuery("SELECT push_id, is_send, is_receive, error_msg FROM push_info", null);
        while (cursor.moveToNext()) {
            // INSERT OR IGNORE on the primary key means a push_id already in the current table
            // keeps its current row and the old row is dropped.
            database.execSQL("INSERT OR IGNORE INTO push_info (push_id, is_send, is_receive, error_msg) VALUES (?, ?, ?, ?)",
                    new Object[]{cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)});
        }
        cursor.close();
        // Emptying the old table after copying leaves nothing for a later call to copy, which is
        // what limits the carry-over to once.
        lastVersionDatabase.execSQL("DELETE FROM push_info");
    }

    public void insert(JSONObject push) {
        // REPLACE on the primary key means a push id that arrives again is reset to delivered,
        // unopened and without error.
        database.execSQL("INSERT OR REPLACE INTO push_info (push_id, is_send, is_receive, error_msg) VALUES (?, '1', '0', '')",
                new Object[]{push.optString("id")});
    }

    public void markRead(String pushId) {
        // An id with no row matches nothing, so the update changes no row and reports nothing;
        // setError behaves the same way.
        database.execSQL("UPDATE push_info SET is_receive = '1' WHERE push_id = ?", new Object[]{pushId});
    }

    public void setError(String pushId, String errorMsg) {
        database.execSQL("UPDATE push_info SET error_msg = ? WHERE push_id = ?", new Object[]{errorMsg, pushId});
    }

    public JSONArray getAllPushInfo() {
        JSONArray array = new JSONArray();
        Cursor cursor = database.rawQuery("SELECT push_id, is_send, is_receive, error_msg FROM push_info", null);
        // If reading fails partway, the empty catch ends the loop and the entries read so far are
        // returned.
        try {
            while (cursor.moveToNext()) {
                JSONObject json = new JSONObject();
                json.put("pushId", cursor.getString(0));
                json.put("isSend", cursor.getString(1));
                json.put("isReceive", cursor.getString(2));
                json.put("errorMsg", cursor.getString(3));
                array.put(json);
            }
        } catch (Exception e) {
        }
        cursor.close();
        return array;
    }
}

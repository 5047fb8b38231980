/*
 * Stores and reads the signed-in user's credit-card bills and their transactions. Every bill query
 * filters on the user id read from the session at call time. toBills turns an (id, json) cursor
 * into CreditCardBill objects and closes it. Transactions are tied to a bill by its BillId, and
 * the row id passed to saveConsumerRecords is a stored bill's id as read back into
 * CreditCardBill.id.
 */
package com.fenvetix.dongsheng.bll.dao;

import com.fenvetix.core.dao.BaseDao;
import com.fenvetix.dongsheng.activity.business.zhangdanguanli.ConsumerRecord;
import com.fenvetix.dongsheng.activity.business.zhangdanguanli.CreditCardBill;
import com.fenvetix.platform.common.ApplicationEx;

import net.sqlcipher.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The signed-in user's credit-card bills (t_credit_card_bill, one row per user and BillId, the
 * bill's JSON kept whole) and their transactions (t_consumer_record, one row per ShoppingSheet
 * entry).
 */
public class ZhangDanGuanLiDao extends BaseDao {

    public ZhangDanGuanLiDao() {
        super();
        // UNIQUE (userId, billId) is what lets saveBills find an existing row through INSERT OR
        // IGNORE; the same BillId under two users gives two separate rows.
        database.execSQL("CREATE TABLE IF NOT EXISTS t_credit_card_bill (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userId TEXT, billId TEXT, appEmailKey TEXT, bankId TEXT, cardNo TEXT, billDate INTEGER, json TEXT, "
                + "UNIQUE (userId, billId))");
        database.execSQL("CREATE TABLE IF NOT EXISTS t_consumer_record (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "billRowId INTEGER, billId TEXT, json TEXT)");
    }

    /**
     * Read anew on every call, so after the user changes, every query sees the new user's rows.
     */
    private static String userId() {
        return ApplicationEx.getInstance().session.currentUser.userId;
    }

    /**
     * Expects the id in column 0 and the JSON in column 1 and ignores any further column, such as
     * MAX(billDate). The cursor is closed here, so callers pass a fresh one and must not reuse it.
     */
    private static List<CreditCardBill> toBills(Cursor cursor) {
        List<CreditCardBill> bills = new ArrayList<CreditCardBill>();
        while (cursor.moveToNext()) {
            CreditCardBill bill = new CreditCardBill(cursor.getString(1));
            bill.id = cursor.getInt(0);
            bills.add(bill);
        }
        cursor.close();
        return bills;
    }

    /**
     * Inserts new bills and rewrites the ones already stored (same user and BillId), keeping their
     * row ids.
     */
    public void saveBills(List<CreditCardBill> bills) {
        String userId = userId();
        for (CreditCardBill bill : bills) {
            // A bill without a date is stored as 0, which places it last in the newest-first
            // queries.
            long billDate = bill.billDate == null ? 0 : bill.billDate.getTimeInMillis();
            // Insert-then-update is used instead of INSERT OR REPLACE because REPLACE deletes the
            // row and gives it a new id, whereas this keeps the id that t_consumer_record holds in
            // billRowId. For example, a bill stored as id 7 and saved again stays id 7 with its
            // new JSON. Each bill is written by its own statements, so a failure partway leaves
            // the earlier bills saved.
            database.execSQL("INSERT OR IGNORE INTO t_credit_card_bill (userId, billId) VALUES (?, ?)",
                    new Object[]{userId, bill.billId});
            database.execSQL("UPDATE t_credit_card_bill SET appEmailKey = ?, bankId = ?, cardNo = ?, billDate = ?, json = ? "
                    + "WHERE userId = ? AND billId = ?",
                    new Object[]{bill.appEmailKey, bill.bankId, bill.cardNo, billDate, bill.rawJson, userId, bill.billId});
        }
    }

    /** True when the user has a bill of a real card (cardNo "0000" is a placeholder). */
    public boolean hasBills() {
        // A row whose cardNo is NULL also fails the <> test, so it isn't counted either.
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM t_credit_card_bill WHERE userId = ? AND cardNo <> '0000'",
                new String[]{userId()});
        boolean has = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return has;
    }

    /** The latest bill of each card, newest first. */
    public List queryBills() {
        // With a single MAX aggregate, SQLite takes id and json from the row holding the greatest
        // billDate in each bankId, cardNo group, so each card yields its newest bill; on a tie,
        // one of the tied rows is chosen.
        return toBills(database.rawQuery("SELECT id, json, MAX(billDate) FROM t_credit_card_bill WHERE userId = ? "
                + "GROUP BY bankId, cardNo ORDER BY MAX(billDate) DESC", new String[]{userId()}));
    }

    /** Every bill of one card, newest first. */
    public List queryBills(String bankId, String cardNo) {
        return toBills(database.rawQuery("SELECT id, json FROM t_credit_card_bill WHERE userId = ? AND bankId = ? AND cardNo = ? "
                + "ORDER BY billDate DESC", new String[]{userId(), bankId, cardNo}));
    }

    /** The latest bill of a card given by bank and last digits, or null. */
    public CreditCardBill queryBill(String bankId, String tailNo) {
        // tailNo is matched against the stored cardNo exactly; the first entry of the newest-first
        // list is the latest bill.
        List bills = queryBills(bankId, tailNo);
        return bills.isEmpty() ? null : (CreditCardBill) bills.get(0);
    }

    public CreditCardBill queryBill(String billId) {
        // UNIQUE (userId, billId) allows at most one matching row.
        List<CreditCardBill> bills = toBills(database.rawQuery("SELECT id, json FROM t_credit_card_bill WHERE userId = ? AND billId = ?",
                new String[]{userId(), billId}));
        return bills.isEmpty() ? null : bills.get(0);
    }

    /**
     * For each mailbox, the date of its newest stored bill as yyyyMMdd:
     * [{"appEmailKey":..., "lastDate":"20240315"}].
     */
    public JSONArray queryEmailLastDates() {
        JSONArray dates = new JSONArray();
        // Formats in the device's time zone, so a billDate of 0 (a bill without a date) shows as
        // the epoch's day in local time.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Cursor cursor = database.rawQuery("SELECT appEmailKey, MAX(billDate) FROM t_credit_card_bill WHERE userId = ? "
                + "GROUP BY appEmailKey", new String[]{userId()});
        try {
            while (cursor.moveToNext()) {
                JSONObject entry = new JSONObject();
                entry.put("appEmailKey", cursor.getString(0));
                entry.put("lastDate", format.format(new Date(cursor.getLong(1))));
                dates.put(entry);
            }
        } catch (JSONException e) {
        }
        cursor.close();
        return dates;
    }

    /** Removes a mailbox's bills and their transactions. */
    public void deleteEmail(String appEmailKey) {
        String userId = userId();
        // Transactions are deleted first because the subquery finds their BillIds through the bill
        // rows that the next statement removes. Transactions are matched by BillId alone.
        database.execSQL("DELETE FROM t_consumer_record WHERE billId IN "
                + "(SELECT billId FROM t_credit_card_bill WHERE userId = ? AND appEmailKey = ?)", new Object[]{userId, appEmailKey});
        database.execSQL("DELETE FROM t_credit_card_bill WHERE userId = ? AND appEmailKey = ?", new Object[]{userId, appEmailKey});
    }

    public List<ConsumerRecord> queryConsumerRecords(String billId) {
        List<ConsumerRecord> records = new ArrayList<ConsumerRecord>();
        // ORDER BY id returns the rows in insertion order, which saveConsumerRecords makes the
        // ShoppingSheet order.
        Cursor cursor = database.rawQuery("SELECT json FROM t_consumer_record WHERE billId = ? ORDER BY id",
                new String[]{billId});
        while (cursor.moveToNext()) {
            records.add(new ConsumerRecord(cursor.getString(0)));
        }
        cursor.close();
        return records;
    }

    /** Replaces the stored transactions of a bill with the given ShoppingSheet entries. */
    public void saveConsumerRecords(int billRowId, String billId, JSONArray shoppingSheet) throws JSONException {
        // The old rows are deleted before the inserts, so saving the same sheet twice doesn't
        // duplicate it. If getJSONObject throws on an entry that isn't an object, the old rows are
        // already gone and only the entries before it are stored.
        database.execSQL("DELETE FROM t_consumer_record WHERE billId = ?", new Object[]{billId});
        for (int i = 0; i < shoppingSheet.length(); i++) {
            database.execSQL("INSERT INTO t_consumer_record (billRowId, billId, json) VALUES (?, ?, ?)",
                    new Object[]{billRowId, billId, shoppingSheet.getJSONObject(i).toString()});
        }
    }
}

/*
 * Stand-in for SQLCipher (net.sqlcipher): hands on to android.database.sqlite, without encryption.
 */
package net.sqlcipher;

/** Wraps a cursor of android.database.sqlite. */
public class CursorWrapper extends android.database.CursorWrapper implements Cursor {
    public CursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}

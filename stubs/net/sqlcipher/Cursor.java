/*
 * Stand-in for SQLCipher (net.sqlcipher): hands on to android.database.sqlite, without encryption.
 */
package net.sqlcipher;

/** A cursor of the stand-in database; an android.database.Cursor. */
public interface Cursor extends android.database.Cursor {
}

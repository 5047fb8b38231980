/*
 * Thread-safe, lazily created singleton over the app's default SharedPreferences, taken from
 * LibApplicationEx's app context. Getters return fixed defaults for absent keys. Every write goes
 * through one shared editor and is committed at once.
 */
package com.fenvetix.platform.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvetix.core.LibApplicationEx;

public class LklPreferences {
   private static LklPreferences instance = null;

   public static synchronized LklPreferences getInstance() {
      if (instance == null)
         instance = new LklPreferences();
      return instance;
   }

   public SharedPreferences.Editor editor;

   public SharedPreferences preferences;

   private LklPreferences() {
      preferences = PreferenceManager.getDefaultSharedPreferences(LibApplicationEx.getAppContext());
      editor = preferences.edit();
   }

   /**
    * A missing key gives false here; getInt and getLong give 0 and getString gives the empty
    * string, so a stored default can't be told apart from absence.
    */
   public final boolean getBoolean(String key) {
      return this.preferences.getBoolean(key, false);
   }

   public final int getInt(String key) {
      return this.preferences.getInt(key, 0);
   }

   public final long getLong(String key) {
      return this.preferences.getLong(key, 0L);
   }

   public final String getString(String key) {
      return this.preferences.getString(key, "");
   }

   public final void putBoolean(String key, boolean value) {
      this.editor.putBoolean(key, value);
      // commit writes synchronously on the calling thread before returning, as do the other put
      // and remove methods.
      this.editor.commit();
   }

   public final void putInt(String key, int value) {
      this.editor.putInt(key, value);
      this.editor.commit();
   }

   public final void putString(String key, String value) {
      this.editor.putString(key, value);
      this.editor.commit();
   }

   public final void remove(String key) {
      this.editor.remove(key);
      this.editor.commit();
   }
}

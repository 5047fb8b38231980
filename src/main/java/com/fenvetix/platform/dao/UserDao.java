/*
 * Stores device users in the SQLCipher table t_user through a singleton DAO whose constructor
 * creates the table. Every column is TEXT: flag writes booleans as "1" or "0", which read back as
 * true only for "1", and noPasswordAmount is kept as its decimal string. saveUser deletes and then
 * inserts, so the saved row gets a new, highest rowid. Both readers order by rowid descending to
 * return the newest matching row.
 */
package com.fenvetix.platform.dao;

import android.content.ContentValues;

import com.fenvetix.core.dao.BaseDao;
import com.fenvetix.platform.bean.User;

import net.sqlcipher.Cursor;

/**
 * The users who logged in on this device (table t_user); isLogin = "1" marks the saved login.
 */
public class UserDao extends BaseDao {

	private static UserDao instance;

	/**
	 * The order of this array fixes the indexes that queryUser reads; adding or moving a column
	 * means updating those getString positions.
	 */
	private static final String[] COLUMNS = {"userId", "loginName", "mobile", "customerName",
			"gesturePassword", "isLogin", "agreedProtocol", "deviceAuthorized", "authFlag",
			"realNameAuthenticated", "hasPayPassword", "hasSecurityQuestion", "noPasswordEnabled",
			"noPasswordAmount", "showUserName"};

	private UserDao() {
		super();
		// IF NOT EXISTS leaves an existing table unchanged, so a column added here would not
		// appear on devices that already have the table.
		database.execSQL("CREATE TABLE IF NOT EXISTS t_user (userId TEXT PRIMARY KEY, loginName TEXT, "
				+ "mobile TEXT, customerName TEXT, gesturePassword TEXT, isLogin TEXT, agreedProtocol TEXT, "
				+ "deviceAuthorized TEXT, authFlag TEXT, realNameAuthenticated TEXT, hasPayPassword TEXT, "
				+ "hasSecurityQuestion TEXT, noPasswordEnabled TEXT, noPasswordAmount TEXT, showUserName TEXT)");
	}

	public static synchronized UserDao getInstance() {
		if (instance == null) {
			instance = new UserDao();
		}
		return instance;
	}

	/**
	 * Inserts the user or replaces the row with the same userId; the row becomes the last saved one.
	 */
	public void saveUser(User user) {
		ContentValues values = new ContentValues();
		values.put("userId", user.userId);
		values.put("loginName", user.loginName);
		values.put("mobile", user.mobileNumber);
		values.put("customerName", user.customerName);
		values.put("gesturePassword", user.gesturePassword);
		values.put("isLogin", flag(user.isLogin));
		values.put("agreedProtocol", flag(user.agreedProtocol));
		values.put("deviceAuthorized", flag(user.deviceAuthorized));
		values.put("authFlag", flag(user.authFlag));
		values.put("realNameAuthenticated", flag(user.realNameAuthenticated));
		values.put("hasPayPassword", flag(user.hasPayPassword));
		values.put("hasSecurityQuestion", flag(user.hasSecurityQuestion));
		values.put("noPasswordEnabled", flag(user.noPasswordEnabled));
		// Stored as String.valueOf of a double, so 500.0 becomes "500.0", which Double.parseDouble
		// reads back in queryUser.
		values.put("noPasswordAmount", String.valueOf(user.noPasswordAmount));
		values.put("showUserName", flag(user.showUserName));
		// Deletes and then inserts instead of updating, so a user saved again moves to the newest
		// rowid and becomes what getLastUser returns.
		database.delete("t_user", "userId = ?", new String[] {user.userId});
		database.insert("t_user", null, values);
	}

	/**
	 * The user of the saved login, or null.
	 */
	public User getLoginUser() {
		// If several rows have isLogin "1", the most recently saved one wins.
		return queryUser("isLogin = ?", new String[] {"1"});
	}

	/**
	 * The user saved last, or null.
	 */
	public User getLastUser() {
		return queryUser(null, null);
	}

	private User queryUser(String selection, String[] args) {
		// rowid DESC puts the newest insert first, and only that first row is read.
		Cursor cursor = database.query("t_user", COLUMNS, selection, args, null, null, "rowid DESC");
		User user = null;
		if (cursor.moveToFirst()) {
			user = new User();
			user.userId = cursor.getString(0);
			user.loginName = cursor.getString(1);
			user.mobileNumber = cursor.getString(2);
			user.customerName = cursor.getString(3);
			user.gesturePassword = cursor.getString(4);
			user.isLogin = "1".equals(cursor.getString(5));
			user.agreedProtocol = "1".equals(cursor.getString(6));
			user.deviceAuthorized = "1".equals(cursor.getString(7));
			user.authFlag = "1".equals(cursor.getString(8));
			user.realNameAuthenticated = "1".equals(cursor.getString(9));
			user.hasPayPassword = "1".equals(cursor.getString(10));
			user.hasSecurityQuestion = "1".equals(cursor.getString(11));
			user.noPasswordEnabled = "1".equals(cursor.getString(12));
			user.noPasswordAmount = Double.parseDouble(cursor.getString(13));
			user.showUserName = "1".equals(cursor.getString(14));
		}
		// Closed on both the found and the not-found paths before returning.
		cursor.close();
		return user;
	}

	private static String flag(boolean value) {
		return value ? "1" : "0";
	}
}

/*
 * Saves and loads the current user by Java-serialising a UserBean, Base64-encoding the bytes and
 * storing the text under one key of the shared preferences file. Reading never returns null: a
 * missing or unreadable value gives a fresh UserBean, so getUserID and getUserMobile then return
 * whatever that empty bean holds.
 */
package com.belvovik.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.belvovik.ParamList;
import com.belvovik.model.UserBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the logged-in user (a serialised UserBean) in the preferences file
 * ParamList.SHAREPREFRENCE, beside LoadingActivity's "first" flag.
 */
public class UserSharePrefence {

	/**
	 * The single preferences key for the user, and the only key that clear removes.
	 */
	private static final String KEY = "userbean";

	private static SharedPreferences prefs(Context con) {
		return con.getSharedPreferences(ParamList.SHAREPREFRENCE, Context.MODE_PRIVATE);
	}

	/** The stored user, or an empty, not logged-in bean when none is stored. */
	public static UserBean read(Context con) {
		String saved = prefs(con).getString(KEY, null);
		if (saved != null) {
			try {
				ObjectInputStream in = new ObjectInputStream(
						new ByteArrayInputStream(Base64.decode(saved, Base64.DEFAULT)));
				// Any failure, such as stream bytes that no longer match the class or a cast
				// error, is printed and falls through to the empty bean.
				return (UserBean) in.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new UserBean();
	}

	public static void writeUserBean(Context con, UserBean bean) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(bean);
			// Closing flushes the object stream, so the byte array holds the whole object before
			// it is encoded.
			out.close();
			// commit writes synchronously. If any step throws, nothing is stored and the previous
			// value stays.
			prefs(con).edit()
					.putString(KEY, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT))
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getUserID(Context con) {
		return read(con).getUserId();
	}

	public static String getUserMobile(Context con) {
		return read(con).getMobilePhone();
	}

	/** Forgets the user; the other values of the file (the "first" flag) stay. */
	public static void clear(Context con) {
		prefs(con).edit().remove(KEY).commit();
	}
}

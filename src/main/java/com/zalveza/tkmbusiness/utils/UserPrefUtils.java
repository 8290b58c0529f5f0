/*
 * Static helpers that store, read and clear the user's login and password in a private
 * SharedPreferences file; each call opens the file by name and commits writes synchronously. The
 * getters return null for a missing key, and the synchronization service needs both values to be
 * non-null before it runs.
 */
package com.zalveza.tkmbusiness.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class UserPrefUtils {

    private static final String PREFS_NAME = "com.zalveza.tkmbusiness.PREFERENCES";
    private static final String LOGIN = "login";
    private static final String PASSWORD = "password";


    /**
     * Removes both keys in one commit.
     */
    public static void clearUser(Context context) {
        SharedPreferences prefsUser = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editUser = prefsUser.edit();
        editUser.remove(LOGIN);
        editUser.remove(PASSWORD);
        editUser.commit();
    }

    public static String getLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(LOGIN, null);
    }

    public static String getPassword(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PASSWORD, null);
    }

    /**
     * Passing null for either value removes that key, as putString with null does.
     */
    public static void save(Context context, String login, String password) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putString(LOGIN, login);
        edit.putString(PASSWORD, password);
        edit.commit();
    }

    /**
     * Stores only the login; any saved password stays as it was.
     */
    public static void save(Context context, String login) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putString(LOGIN, login);
        edit.commit();
    }

    /**
     * True only when both login and password are stored; a login alone is not enough.
     */
    public static boolean hasLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Log.d(null, "IDENTIFIANTS = " + prefs.getString(LOGIN, null));
        return prefs.getString(LOGIN, null) != null && prefs.getString(PASSWORD, null) != null;
    }

}

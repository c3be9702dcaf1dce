/*
 * Typed save and read helpers over one private SharedPreferences file, along with public key-name
 * constants for callers. initContext must run before any other method, because each one
 * dereferences the stored context with !! and throws a NullPointerException while it is still
 * null. Saves use apply, and deletePrefItem uses commit. Reads fall back to an empty string, 0, 0L
 * or false when a key is absent.
 */
package com.renrero.hockeydj

import android.content.Context
import android.content.Context.MODE_PRIVATE

class UserPreference {
    /**
     * Null until initContext is called; every read and write depends on it.
     */
    private var mContext: Context? = null

    companion object {
        /**
         * A different file from the default preferences that AppPreference uses, so keys in the
         * two classes never collide.
         */
        private val MY_PREFS_NAME = "HOCKEYDJ_PREFS"

        val MY_PREFS_PURCHASED = "MY_PREFS_PURCHASED"
        val MY_PREFS_MARKER_HELP = "MY_PREFS_MARKER_HELP"
        val MY_PREFS_ADD_MARKER_HELP = "MY_PREFS_ADD_MARKER_HELP"
        val MY_PREFS_SEEK_HELP = "MY_PREFS_SEEK_HELP"
        val MY_PREFS_ADD_HOMESCREEN_HELP = "MY_PREFS_ADD_HOMESCREEN_HELP"
        val MY_PREFS_DELETE_HOMESCREEN_HELP = "MY_PREFS_DELETE_HOMESCREEN_HELP"
        val MY_PREFS_SHUFFLE_PLAY_HELP = "MY_PREFS_SHUFFLE_PLAY_HELP"
    }

    constructor()

    fun initContext(context: Context) {
        mContext = context
    }

    fun saveString(key: String, value: String) {
        val editor = mContext!!.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit()
        editor.putString(key, value)
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply()
    }

    fun saveInt(key: String, value: Int) {
        val editor = mContext!!.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun saveLong(key: String, value: Long) {
        val editor = mContext!!.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit()
        editor.putLong(key, value)
        editor.apply()
    }

    fun saveBoolean(key: String, value: Boolean) {
        val editor = mContext!!.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun getString(key: String): String? {
        // An absent key and a stored empty string both come back as an empty string.
        return mContext!!.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).getString(key, "")
    }

    fun getInt(key: String): Int {
        return mContext!!.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).getInt(key, 0)
    }

    fun getLong(key: String): Long {
        return mContext!!.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).getLong(key, 0)
    }

    fun getBoolean(key: String): Boolean {
        // With false as the default, a flag that was never saved reads the same as one saved as
        // false.
        return mContext!!.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).getBoolean(key, false)
    }

    fun deletePrefItem(key: String) {
        val editor = mContext!!.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit()
        editor.remove(key)
        // Unlike the save methods, this uses commit, which blocks until the write finishes; its
        // success flag is ignored.
        editor.commit()
    }

}

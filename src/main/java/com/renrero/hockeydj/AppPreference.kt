/*
 * Saves and loads four persisted objects as Gson JSON strings, each under its own key in the app's
 * default shared preferences. Every read has the same shape: it starts from a freshly built empty
 * object and replaces it with the parsed JSON if the key holds a non-empty string. If the key is
 * missing, it writes that empty object back so that later reads find stored JSON. Every save
 * serializes the object, puts it under the key and commits synchronously, swallowing any
 * exception. Parsing on the read side is not inside a try, so a Gson exception there reaches the
 * caller.
 */
package com.renrero.hockeydj

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.Gson

class AppPreference {

    /**
     * Returns the stored song settings, or a new empty AppSettings when nothing has been saved
     * yet.
     */
    fun readPreference(context: Context): AppSettings {

        var settings: AppSettings = AppSettings()

        val pref: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)

        if (pref != null) {

            val jsonPreferences: String? = pref.getString(PREFS_KEY, "")
            // A missing key yields the default passed to getString, which fails isNotEmpty and so
            // takes the same branch as a stored empty value.
            if (jsonPreferences != null && jsonPreferences.isNotEmpty()) {
                settings = Gson().fromJson(jsonPreferences, AppSettings::class.java)
            } else {
                // Writing the empty default back on first read means the next read deserializes
                // the saved JSON instead of building the object again.
                savePreference(context, settings)
            }

        }

        return settings

    }

    /**
     * Overwrites the whole stored song settings with the JSON of the given object; there is no
     * merging with what was saved before.
     */
    fun savePreference(context: Context, preferences: AppSettings) {

        val pref: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)
        if (pref != null) {
            val editor = pref.edit()
            if (editor != null) {

                try {
                    // The putString below sets the same key within this one edit, so the stored
                    // result is just the new JSON.
                    editor.remove(PREFS_KEY)

                    val json: String = Gson().toJson(preferences)
                    editor.putString(PREFS_KEY, json)
                    // commit writes to disk on the calling thread and returns a success flag,
                    // which is ignored here; any exception is caught and dropped, so the caller
                    // gets no sign of a failed save.
                    editor.commit()

                } catch (e: Exception) {

                }

            }
        }
    }

    /**
     * Same read pattern as readPreference, for the shots-on-goal event list under its own key.
     */
    fun readShotsOnGoalPreference(context: Context): ShotsOnGoalDB {

        var db: ShotsOnGoalDB = ShotsOnGoalDB()

        val pref: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)

        if (pref != null) {

            val jsonPreferences: String? = pref.getString(PREFS_SHOTS_ON_GOAL_KEY, "")
            if (jsonPreferences != null && jsonPreferences.isNotEmpty()) {
                db = Gson().fromJson(jsonPreferences, ShotsOnGoalDB::class.java)
            } else {
                saveShotsOnGoalPreference(context, db)
            }

        }

        return db

    }

    /**
     * Replaces the stored shots-on-goal JSON in the same way as savePreference.
     */
    fun saveShotsOnGoalPreference(context: Context, preferences: ShotsOnGoalDB) {

        val pref: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)
        if (pref != null) {
            val editor = pref.edit()
            if (editor != null) {

                try {
                    editor.remove(PREFS_SHOTS_ON_GOAL_KEY)

                    val json: String = Gson().toJson(preferences)
                    editor.putString(PREFS_SHOTS_ON_GOAL_KEY, json)
                    editor.commit()

                } catch (e: Exception) {

                }

            }
        }
    }

    /**
     * Same read pattern for song markers; the returned SongMarkersDB is a fresh copy, so a change
     * to it lasts only if saveMarkerPreference is called.
     */
    fun readMarkerPreference(context: Context): SongMarkersDB {

        var db: SongMarkersDB = SongMarkersDB()

        val pref: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)

        if (pref != null) {

            val jsonPreferences: String? = pref.getString(PREFS_MARKER, "")
            if (jsonPreferences != null && jsonPreferences.isNotEmpty()) {
                db = Gson().fromJson(jsonPreferences, SongMarkersDB::class.java)
            } else {
                saveMarkerPreference(context, db)
            }

        }

        return db

    }

    /**
     * Replaces the stored marker JSON as a whole.
     */
    fun saveMarkerPreference(context: Context, preferences: SongMarkersDB) {

        val pref: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)
        if (pref != null) {
            val editor = pref.edit()
            if (editor != null) {

                try {
                    editor.remove(PREFS_MARKER)

                    val json: String = Gson().toJson(preferences)
                    editor.putString(PREFS_MARKER, json)
                    editor.commit()

                } catch (e: Exception) {

                }

            }
        }
    }

    /**
     * Same read pattern for the favourites list.
     */
    fun readFavsPreference(context: Context): FavsDB {

        var db: FavsDB = FavsDB()

        val pref: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)

        if (pref != null) {

            val jsonPreferences: String? = pref.getString(PREFS_FAVS, "")
            if (jsonPreferences != null && jsonPreferences.isNotEmpty()) {
                db = Gson().fromJson(jsonPreferences, FavsDB::class.java)
            } else {
                saveFavsPreference(context, db)
            }

        }

        return db

    }

    /**
     * Replaces the stored favourites JSON as a whole.
     */
    fun saveFavsPreference(context: Context, preferences: FavsDB) {

        val pref: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)
        if (pref != null) {
            val editor = pref.edit()
            if (editor != null) {

                try {
                    editor.remove(PREFS_FAVS)

                    val json: String = Gson().toJson(preferences)
                    editor.putString(PREFS_FAVS, json)
                    editor.commit()

                } catch (e: Exception) {

                }

            }
        }
    }

    /**
     * Renaming any of these keys leaves the JSON already saved under the old name unreachable.
     */
    companion object {
        private const val PREFS_KEY = "id_prefs"
        private const val PREFS_SHOTS_ON_GOAL_KEY: String = "id_shots_on_goal_prefs"
        private const val PREFS_MARKER: String = "id_marker"
        private const val PREFS_FAVS: String = "id_favs"
    }

}

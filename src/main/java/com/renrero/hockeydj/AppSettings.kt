/*
 * Holds the song list that AppPreference saves as one JSON value.
 */
package com.renrero.hockeydj

import com.renrero.hockeydj.fragment.SongsAdapter

class AppSettings {
    var songs: ArrayList<SongsAdapter.SongItem> = ArrayList()

}

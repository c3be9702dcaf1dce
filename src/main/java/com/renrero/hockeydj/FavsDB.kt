/*
 * A list of favourite items that supports adding, removing by item or by name, and lookup by name;
 * addSong does not check for an existing name, so duplicates can build up.
 */
package com.renrero.hockeydj

import com.renrero.hockeydj.fragment.SongsAdapter

class FavsDB {

    var songs: ArrayList<SongsAdapter.FavItem> = ArrayList()

    fun addSong(item: SongsAdapter.FavItem) {
        songs.add(item)
    }

    fun removeSong(item:SongsAdapter.FavItem) {
        songs.remove(item)
    }

    fun removeSong(name:String) {
        // Removes every entry with that name, whereas getSong returns only the first match.
        songs.removeAll(songs.filter {it.name == name})
    }


    fun getSong(name:String):SongsAdapter.FavItem?{

        for (item in songs) {

            if(item.name.compareTo(name) == 0){
                return item
            }
        }

        return null

    }
}

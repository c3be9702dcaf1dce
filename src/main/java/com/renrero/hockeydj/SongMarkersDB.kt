/*
 * Marker lists keyed by song name, where search always returns a model and creates an empty one on
 * a miss.
 */
package com.renrero.hockeydj

class SongMarkersDB  {

    var markers: ArrayList<SongMarkerModel> = ArrayList()


    /**
     * A miss appends a new empty entry to markers, so even a search changes what a later save
     * stores.
     */
    fun search(name: String): SongMarkerModel {

        for (curMarker in markers) {
            if (curMarker.song == name) {
                return curMarker

            }
        }

        val marker = SongMarkerModel(name, ArrayList<Int>())
        markers.add(marker)
        return marker
    }

    fun update(curMarker: SongMarkerModel) {

        for (marker in markers) {

            if (marker.song == curMarker.song) {

                // Only the first entry whose name matches is changed; an unknown name changes
                // nothing.
                marker.position = curMarker.position
                break

            }
        }
    }

    fun delete(name: String): Boolean {

        for (marker in markers) {

            if (marker.song == name) {

                markers.remove(marker)
                // Returning right after the removal ends the loop before it steps on, so the
                // changed list is not iterated further.
                return true

            }
        }

        return false
    }

}

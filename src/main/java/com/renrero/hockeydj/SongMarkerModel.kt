/*
 * Pairs a song name with its mutable list of integer marker positions.
 */
package com.renrero.hockeydj

import java.io.Serializable

data class SongMarkerModel(val song: String = "" , var position: ArrayList<Int>) : Serializable

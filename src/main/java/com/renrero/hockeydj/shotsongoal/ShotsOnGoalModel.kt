/*
 * Holds one game's teams, creation time and shot and score counts; it is Serializable so it can
 * travel as an Intent extra, and datetime defaults to the moment of construction.
 */
package com.renrero.hockeydj.shotsongoal

import java.io.Serializable
import java.util.Date

data class ShotsOnGoalModel(val home: String,
                            val visitor: String,
                            val datetime: Date = Date(),
                            var homeShots: Int = 0,
                            var visitorShots: Int = 0,
                            var homeScore: Int = 0,
                            var visitorScore: Int = 0,
                            val arena: String = "",
                            val league: String = "") : Serializable

package com.renrero.hockeydj.score

import java.io.Serializable
import java.util.ArrayList
import java.util.Date

data class ScoreModel(
    val home: String,           // home team
    val visitor: String,        // visitor team
    val datetime: Date = Date(),   // date and time of game
    var homeShots: Int = 0,     // number shots at end
    var visitorShots: Int = 0,  // number of shots at end
    var homeScore: Int = 0,     // final score
    var visitorScore: Int = 0,  // final score
    val arena: String = "",     // arena for game
    val league: String = ""     // league or tournament game
):Serializable {
    var scores:ArrayList<Goal> = ArrayList()
    var penalties:ArrayList<Penalty> = ArrayList()

    class Goal(val team:String, val player:Int, val assist1:Int, val assist2:Int, val timeStamp:Long)

    class Penalty(val team:String, val player: Int, val reason:String, val timeStamp:Long)
}

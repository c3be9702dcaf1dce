/*
 * Wraps the shots-on-goal event list so AppPreference can save it as one JSON value.
 */
package com.renrero.hockeydj

import com.renrero.hockeydj.shotsongoal.ShotsOnGoalModel

class ShotsOnGoalDB {

    var events: ArrayList<ShotsOnGoalModel> = ArrayList()

}

/*
 * Serializable exercise entry in a plan, with every field text except position and its target
 * list.
 */
package com.obvera.parent.network.bean

import java.io.Serializable

class PlanDetailExerciseBean : Serializable{
    var localId = ""
    var duration = ""
    var durationText = ""
    var entryName = ""
    var targetId = ""
    var day = ""
    var position :Int = -1
    var planTargetVoList : ArrayList<MotionTarget> = ArrayList()


}

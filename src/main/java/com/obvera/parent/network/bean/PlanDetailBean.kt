/*
 * Serializable holder of a week's times and its list of exercise entries.
 */
package com.obvera.parent.network.bean

import java.io.Serializable

class PlanDetailBean:Serializable{
    var week = ""
    var startTime = ""
    var endTime = ""
    var planDataVoList : List<PlanDetailExerciseBean> = ArrayList()
}

/*
 * Pairs a HealthTypeBean list with a HealthTypeMoreBean list, both starting empty.
 */
package com.obvera.teacher.network.bean

import java.util.ArrayList

class HealthTypeMoreResult {
    var hcurriculumDoList: ArrayList<HealthTypeBean> = ArrayList()
    var hvideoDoList: ArrayList<HealthTypeMoreBean> = ArrayList()
}

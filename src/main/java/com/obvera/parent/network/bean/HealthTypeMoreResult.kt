/*
 * Groups two HealthClassBean lists, hcurriculumDoList and hvideoDoList, each starting empty.
 */
package com.obvera.parent.network.bean

class HealthTypeMoreResult {
    var hcurriculumDoList = arrayListOf<HealthClassBean>()
    var hvideoDoList = arrayListOf<HealthClassBean>()
}

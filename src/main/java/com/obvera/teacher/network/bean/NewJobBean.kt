/*
 * Plain class, not a data class, so equality is by reference; isShowArrow defaults to true.
 */
package com.obvera.teacher.network.bean

class NewJobBean(var title: String, var id:String, var value: String, var isShowArrow: Boolean = true)

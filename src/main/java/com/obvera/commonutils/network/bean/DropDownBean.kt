/*
 * Holds a title and a checked flag that defaults to false.
 */
package com.obvera.commonutils.network.bean

class DropDownBean(var title: String, var isCheck: Boolean = false)

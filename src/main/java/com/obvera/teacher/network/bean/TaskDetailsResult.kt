/*
 * Read-only trio of strings; Serializable, so it can pass through Java serialization.
 */
package com.obvera.teacher.network.bean

import java.io.Serializable

class TaskDetailsResult(val content: String,val image:String,val video:String):Serializable{

}

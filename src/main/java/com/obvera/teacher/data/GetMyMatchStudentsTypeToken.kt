/*
 * Gives GetMyMatchStudentsCallback the full ArrayList<StudentVo> type for Gson parsing.
 */
package com.obvera.teacher.data

import com.obvera.teacher.network.bean.StudentVo
import com.google.gson.reflect.TypeToken

class GetMyMatchStudentsTypeToken : TypeToken<ArrayList<StudentVo>>(){
}

/*
 * Supplies the ArrayList<GradeBean> type that GetMyGradesBySchoolCallback gives to Gson.
 */
package com.obvera.teacher.data

import com.obvera.teacher.network.bean.GradeBean
import com.google.gson.reflect.TypeToken

class GetMyGradesBySchoolTypeToken : TypeToken<ArrayList<GradeBean>>(){
}

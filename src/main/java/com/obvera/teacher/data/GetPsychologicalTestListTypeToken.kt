/*
 * Supplies the ArrayList<PsychologicalBean> type that GetPsychologicalTestListCallback gives to
 * Gson.
 */
package com.obvera.teacher.data

import com.obvera.teacher.network.bean.PsychologicalBean
import com.google.gson.reflect.TypeToken

class GetPsychologicalTestListTypeToken : TypeToken<ArrayList<PsychologicalBean>>(){
}

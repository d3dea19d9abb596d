/*
 * Gives GetSportTaskSituatCallback the ArrayList<SportStaticListBean> type for Gson parsing.
 */
package com.obvera.teacher.data

import com.obvera.teacher.network.bean.SportStaticListBean
import com.google.gson.reflect.TypeToken

class GetSportTaskSituatTypeToken : TypeToken<ArrayList<SportStaticListBean>>(){
}

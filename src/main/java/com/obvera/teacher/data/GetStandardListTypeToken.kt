/*
 * Gives GetStandardListCallback the ArrayList<StandardBean> type for Gson parsing.
 */
package com.obvera.teacher.data

import com.obvera.teacher.network.bean.StandardBean
import com.google.gson.reflect.TypeToken

class GetStandardListTypeToken : TypeToken<ArrayList<StandardBean>>(){
}

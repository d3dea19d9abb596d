/*
 * Supplies the ArrayList<PhysicalFitnessBean> type that GetSportsListCallback gives to Gson.
 */
package com.obvera.teacher.data

import com.obvera.teacher.network.bean.PhysicalFitnessBean
import com.google.gson.reflect.TypeToken

class GetSportsListTypeToken : TypeToken<ArrayList<PhysicalFitnessBean>>(){
}

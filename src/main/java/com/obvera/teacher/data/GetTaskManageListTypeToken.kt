/*
 * Supplies the ArrayList<TaskManageBean> type that GetTaskManageListCallback gives to Gson.
 */
package com.obvera.teacher.data

import com.obvera.teacher.network.bean.TaskManageBean
import com.google.gson.reflect.TypeToken

class GetTaskManageListTypeToken : TypeToken<ArrayList<TaskManageBean>>(){
}

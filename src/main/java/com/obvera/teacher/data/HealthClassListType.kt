package com.obvera.teacher.data

import com.obvera.teacher.network.bean.HealthClassBean
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

/**
 * 健康课堂类型
 */
internal class HealthClassListType : TypeToken<ArrayList<HealthClassBean>>()

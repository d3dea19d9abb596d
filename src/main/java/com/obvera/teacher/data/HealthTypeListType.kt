package com.obvera.teacher.data

import com.obvera.teacher.network.bean.HealthTypeBean
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

/**
 * 健康类别
 */
internal class HealthTypeListType : TypeToken<ArrayList<HealthTypeBean>>()

package com.obvera.teacher.data

import com.obvera.teacher.network.bean.GradeBean
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

/**
 * 年级
 */
internal class GradeListType : TypeToken<ArrayList<GradeBean>>()

package com.obvera.commonui.data

import com.obvera.commonui.network.bean.SchoolBean
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

/**
 * 学校列表的 Gson 类型
 */
class SchoolListTypeToken : TypeToken<ArrayList<SchoolBean>>()

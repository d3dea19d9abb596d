package com.obvera.teacher.data

import com.obvera.teacher.network.bean.TestPaperBean
import com.google.gson.reflect.TypeToken

/**
 * 测试试卷
 */
class GetTestPaperListTypeToken : TypeToken<ArrayList<TestPaperBean>>(){
}

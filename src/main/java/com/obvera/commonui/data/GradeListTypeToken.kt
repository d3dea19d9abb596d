/*
 * Keeps ArrayList<GradeBean> as a full generic type for Gson parsing.
 */
package com.obvera.commonui.data

import com.obvera.commonui.network.bean.GradeBean
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

class GradeListTypeToken : TypeToken<ArrayList<GradeBean>>()

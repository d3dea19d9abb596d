/*
 * Keeps ArrayList<ClassBean> as a full generic type for Gson parsing.
 */
package com.obvera.commonui.data

import com.obvera.commonui.network.bean.ClassBean
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

class ClassListTypeToken : TypeToken<ArrayList<ClassBean>>()

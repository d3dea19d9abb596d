package com.obvera.teacher.data

import com.obvera.commonui.network.bean.MotionTargetBean
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

/**
 * 运动项目指标
 */
internal class MotionTargetListType : TypeToken<ArrayList<MotionTargetBean>>()

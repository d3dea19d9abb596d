package com.obvera.teacher.data

import com.google.gson.reflect.TypeToken
import java.util.ArrayList

/**
 * 运动轮次
 */
internal class MotionRoundListType : TypeToken<ArrayList<Int>>()

/*
 * Subclass that keeps the generic type ArrayList<MotionTarget> available at runtime for Gson.
 */
package com.obvera.parent.data

import com.obvera.parent.network.bean.MotionTarget
import com.google.gson.reflect.TypeToken

class PlanApiGetPlanDetailedTypeToken: TypeToken<ArrayList<MotionTarget>>()

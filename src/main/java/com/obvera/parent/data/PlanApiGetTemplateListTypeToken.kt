/*
 * Carries the runtime type ArrayList<PlanBean> so Gson can decode the template list.
 */
package com.obvera.parent.data

import com.obvera.parent.network.bean.PlanBean
import com.google.gson.reflect.TypeToken

class PlanApiGetTemplateListTypeToken: TypeToken<ArrayList<PlanBean>>()

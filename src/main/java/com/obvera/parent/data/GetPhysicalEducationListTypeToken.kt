/*
 * Gives Gson the full generic type ArrayList of WorkBean.
 */
package com.obvera.parent.data

import com.obvera.parent.network.bean.WorkBean
import com.google.gson.reflect.TypeToken

internal class GetPhysicalEducationListTypeToken : TypeToken<ArrayList<WorkBean?>?>()

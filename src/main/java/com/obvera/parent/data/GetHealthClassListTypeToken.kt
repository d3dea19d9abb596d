/*
 * Lets Gson build ArrayList of HealthClassBean despite type erasure.
 */
package com.obvera.parent.data

import com.obvera.parent.network.bean.HealthClassBean
import com.google.gson.reflect.TypeToken

internal class GetHealthClassListTypeToken : TypeToken<ArrayList<HealthClassBean?>?>()

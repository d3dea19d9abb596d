/*
 * Supplies Gson the complete generic type for ActiveRecordBean lists.
 */
package com.obvera.parent.data

import com.obvera.parent.network.bean.ActiveRecordBean
import com.google.gson.reflect.TypeToken

internal class FindActInfoRecordTypeToken : TypeToken<ArrayList<ActiveRecordBean?>?>()

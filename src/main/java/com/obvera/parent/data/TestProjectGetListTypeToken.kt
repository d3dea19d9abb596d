/*
 * Carries the runtime type ArrayList<ParentManageBean> so Gson can decode the test project list.
 */
package com.obvera.parent.data

import com.obvera.parent.network.bean.ParentManageBean
import com.google.gson.reflect.TypeToken

class TestProjectGetListTypeToken: TypeToken<ArrayList<ParentManageBean>>()

/*
 * Fragment on the shared base class that declares only its layout id method.
 */
package com.obvera.commonui.fragment.news

import com.obvera.commonutils.base.BaseFragment

class SysMsgFragment : BaseFragment() {
    override fun setLayoutViewId(): Int {
        TODO("Not yet implemented")
    }
}

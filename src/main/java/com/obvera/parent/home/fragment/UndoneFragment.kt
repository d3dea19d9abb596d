/*
 * Supplies the fragment_undone layout to BaseFragment and leaves every initialisation hook empty,
 * so the screen shows only static layout content.
 */
package com.obvera.parent.home.fragment

import com.obvera.commonutils.base.BaseFragment
import com.obvera.parent.R

class UndoneFragment : BaseFragment() {
    companion object {
        private const val TAG = "UndoneFragment"
    }
    override fun setLayoutViewId() = R.layout.fragment_undone

    override fun initView() {
    }

    override fun initListener() {
    }

    override fun initSubscribe() {
    }

    override fun initData() {
    }
}

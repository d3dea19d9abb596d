/*
 * Supplies the fragment_completed layout to BaseFragment and leaves every initialisation hook
 * empty, so the screen shows only static layout content.
 */
package com.obvera.parent.home.fragment

import com.obvera.commonutils.base.BaseFragment
import com.obvera.parent.R

class CompletedFragment : BaseFragment() {
    companion object{
        private const val TAG = "CompletedFragment"
    }
    override fun setLayoutViewId() = R.layout.fragment_completed

    override fun initView() {
    }

    override fun initListener() {
    }

    override fun initSubscribe() {
    }

    override fun initData() {
    }
}

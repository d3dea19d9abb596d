/*
 * Fragment that supplies the teacher news layout id to BaseFragment and overrides its view,
 * listener, data and subscription hooks with empty bodies.
 */
package com.obvera.teacher.news

import com.obvera.commonutils.base.BaseFragment
import com.obvera.teacher.R

class NewsFragment : BaseFragment() {
    companion object {
        private const val TAG = "NewsFragment"
    }

    override fun setLayoutViewId(): Int {
        return R.layout.fragment_teacher_news
    }

    override fun initView() {
    }

    override fun initListener() {
    }

    override fun initData() {
    }

    override fun initSubscribe() {
    }
}

/*
 * Fragment counterpart of BaseActivity: it inflates the layout once, caches the root view, and
 * runs the init hooks each time onViewCreated is called. isRunning mirrors onStart and onStop, and
 * getViewModel scopes view models to this fragment.
 */
package com.obvera.commonutils.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

abstract class BaseFragment : Fragment() {
    //根视图
    private var myView: View? = null
    var isRunning: Boolean = false
        private set
    protected abstract fun setLayoutViewId(): Int
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Later onCreateView calls return the cached root, so the hooks in onViewCreated run again
        // against views that are already initialised.
        if (null == myView) {
            myView = inflater.inflate(setLayoutViewId(), null)
        }
        return myView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        // Unlike BaseActivity, initView(savedInstanceState) runs before initView().
        initView(savedInstanceState)
        initView()
        initData()
        initListener()
        initSubscribe()
    }

    protected open fun init() {}

    protected open fun initView(savedInstanceState: Bundle?) {}

    protected open fun initView() {
    }

    /**
     * Public, unlike the other hooks, so code outside the subclass can call it directly.
     */
    open fun initData() {}

    protected open fun initListener() {}

    protected open fun initSubscribe() {}

    /**
     * 利用Kotlin中的内联函数获取 mViewModel
     */
    inline fun <reified T : ViewModel> getViewModel(factory: ViewModelProvider.Factory): T {
        val modelProvider = ViewModelProvider(this, factory)
        return modelProvider.get(T::class.java)
    }


    override fun onStart() {
        super.onStart()
        isRunning = true
    }

    override fun onStop() {
        super.onStop()
        isRunning = false
    }
}

/*
 * Vertical linear layout manager that reports vertical scrolling as unavailable, so the
 * RecyclerView never scrolls vertically.
 */
package com.obvera.parent.home.common

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * 禁止纵向滚动的 RecyclerView 布局管理器
 */
class NonScrollLayoutManager(private val activity: CommonEnterActivity) : LinearLayoutManager(activity, VERTICAL, false) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}

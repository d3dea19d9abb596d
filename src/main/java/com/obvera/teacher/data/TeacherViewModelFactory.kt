/*
 * Builds this module's view models by hand and gives each one a fresh repository over the same
 * Context. A MineViewModel gets a MineRepository and a HomeViewModel gets a HomeRepository. Any
 * other requested class is rejected with IllegalArgumentException.
 */
package com.obvera.teacher.data

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.obvera.teacher.mine.viewmodel.MineViewModel

class TeacherViewModelFactory(private val context: Context) : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return if (modelClass.isAssignableFrom(MineViewModel::class.java)) {
            MineViewModel(MineRepository(context)) as T
        } else if (modelClass.isAssignableFrom(HomeViewModel::class.java)) {
            HomeViewModel(HomeRepository(context)) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

}

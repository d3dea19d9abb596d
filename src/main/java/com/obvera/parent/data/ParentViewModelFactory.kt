/*
 * Builds the parent module's view models, each with a new repository made from the stored context;
 * any other class fails.
 */
package com.obvera.parent.data

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.obvera.parent.home.viewmodel.HomeViewModel
import com.obvera.parent.mine.viewmodel.MineViewModel

class ParentViewModelFactory(private val context: Context):ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return when{
            // isAssignableFrom also matches supertypes, so a request for plain ViewModel gets a
            // MineViewModel because this case is checked first.
            modelClass.isAssignableFrom(MineViewModel::class.java) ->
                MineViewModel(MineRepository(context)) as T
            modelClass.isAssignableFrom(HomeViewModel::class.java) ->
                HomeViewModel(HomeRepository(context)) as T
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}

/*
 * Builds this module's view models, giving HomeViewModel a new HomeRepository and ExpertViewModel
 * a new ExpertRepository, each made from the factory's Context on every create call. Any other
 * class throws IllegalArgumentException.
 */
package com.obvera.expert.data

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obvera.expert.home.viewmodel.ExpertViewModel
import com.obvera.expert.home.viewmodel.HomeViewModel

/**
 * The cast to T is unchecked because only the isAssignableFrom test guarantees that the built
 * object matches.
 */
@Suppress("UNCHECKED_CAST")
class ExpertViewModelFactory(private val context: Context): ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            modelClass.isAssignableFrom(HomeViewModel::class.java) -> {
                HomeViewModel(HomeRepository(context)) as T
            }
            modelClass.isAssignableFrom(ExpertViewModel::class.java) -> {
                ExpertViewModel(ExpertRepository(context)) as T
            }
            else -> {
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }

}

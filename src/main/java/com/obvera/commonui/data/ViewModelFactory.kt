/*
 * Builds the requested view model by checking the class against three known types in turn and
 * pairing each with its repository. All of them are built from the one Context held by the
 * factory, and any other class makes create throw IllegalArgumentException.
 */
package com.obvera.commonui.data

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.obvera.commonui.login.viewmodel.LoginViewModel
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonui.viewmodel.AdvertiseViewModel

/**
 * 按类型创建 ViewModel 并注入对应的 Repository
 */
class ViewModelFactory(private val context: Context) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // isAssignableFrom is true for LoginViewModel or any supertype of it, so asking for
            // ViewModel itself matches this first branch.
            modelClass.isAssignableFrom(LoginViewModel::class.java) -> {
                // A new repository is made on every create call, so each view model gets its own
                // instance.
                LoginViewModel(LoginRepository(context)) as T
            }
            modelClass.isAssignableFrom(PersonalViewModel::class.java) -> {
                PersonalViewModel(PersonalRepository(context)) as T
            }
            modelClass.isAssignableFrom(AdvertiseViewModel::class.java) -> {
                AdvertiseViewModel(AdvertiseRepository(context)) as T
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}

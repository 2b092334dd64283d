/*
 * Serves ViewModels from one store that lives as long as the process, so every caller gets the
 * same instance per class.
 */
package com.alnoren.quizgame

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.alnoren.quizgame.common.ActivityTracker

/**
 * Hands out app-scoped ViewModels: one store for the whole process.
 */
object AppViewModelProvider {

    val instance: AppViewModelProvider get() = this

    private val store = ViewModelStore()
    private var cached: ViewModelProvider? = null

    fun getProvider(): ViewModelProvider {
        // Built and cached on the first call; ActivityTracker.init must have run by then, because
        // the factory needs its application.
        return cached ?: ViewModelProvider(
            store,
            ViewModelProvider.AndroidViewModelFactory.getInstance(ActivityTracker.getApplication())
        ).also { cached = it }
    }

    fun <T : ViewModel> get(modelClass: Class<T>): T = getProvider().get(modelClass)
}

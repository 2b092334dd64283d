package com.alnoren.quizgame

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.alnoren.quizgame.common.BaseFragment
import com.alnoren.quizgame.function.user.UserViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

/**
 * Base of the app's pages: a coroutine scope that lives until onDestroy, navigation helpers and
 * the shared user view model.
 */
abstract class BaseAppFragment : BaseFragment(), CoroutineScope {

    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Returns true when the page consumed the back press (BaseActivity asks the current page).
     */
    open fun onBackPressed(): Boolean = false

    fun navigate(actionId: Int, args: Bundle? = null) {
        findNavController().navigate(actionId, args)
    }

    fun navigateTo(destinationId: Int, inclusive: Boolean) {
        findNavController().popBackStack(destinationId, inclusive)
    }

    fun navigateBack() {
        findNavController().popBackStack()
    }

    // Another JVM name, so a page may keep its own private userViewModel property (WithdrawFragment).
    @JvmName("sharedUserViewModel")
    fun getUserViewModel(): UserViewModel = AppViewModelProvider.get(UserViewModel::class.java)

    /**
     * The page tag that dialogs and reports get as their entrance.
     */
    open fun getEntrance(): String = javaClass.simpleName

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }
}

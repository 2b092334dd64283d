package com.alnoren.quizgame.common

import android.content.Intent

open class BasePresenter {

    /**
     * Hands an activity result on to the page that asked for it.
     */
    @Suppress("DEPRECATION")
    open fun handleResult(fragment: BaseFragment?, requestCode: Int, resultCode: Int, data: Intent?) {
        fragment?.onActivityResult(requestCode, resultCode, data)
    }
}

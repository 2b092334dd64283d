package com.alnoren.quizgame.common

/**
 * Loading state of a page: loading, loaded, or failed with a code.
 */
abstract class ViewState {
    object LoadingState : ViewState()

    object ConfigSuccess : ViewState()

    class ConfigCached(val code: Int) : ViewState()
}

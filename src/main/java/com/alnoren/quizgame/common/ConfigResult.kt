package com.alnoren.quizgame.common

/**
 * Result of a config or token step: loaded, cached after a failure, pending, or loading.
 */
abstract class ConfigResult {
    open val data: Any? = null

    class ConfigSuccess(override val data: Any? = null) : ConfigResult()

    class ConfigCached(val errorCode: Int, override val data: Any? = null) : ConfigResult()

    /** data carries the code, e.g. the retry count of a pending token refresh. */
    class ConfigPending(code: Int = 0) : ConfigResult() {
        override val data: Any? = code
    }

    object LoadingState : ConfigResult()
}

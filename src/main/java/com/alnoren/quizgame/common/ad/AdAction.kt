package com.alnoren.quizgame.common.ad

import android.content.Context
import android.view.ViewGroup
import java.lang.ref.WeakReference

/**
 * One ad request: the position (priority) to load for, the user, the filter and module provider,
 * how often a failed load is retried and the container the ad is meant for.
 */
open class AdAction(context: Context, val priority: Int, val serverUserId: String, visible: Boolean) {

    private var contextRef: WeakReference<out Context>? = null
    internal var filter: AdFilter? = null
        private set
    internal var provider: AdModuleProvider? = null
        private set
    internal var container: ViewGroup? = null
        private set
    var retryCount = 0

    init {
        bindContext(context)
    }

    internal val context: Context?
        get() = contextRef?.get()

    open fun bindContext(context: Context) {
        setContextRef(WeakReference(context))
    }

    protected fun setContextRef(ref: WeakReference<out Context>) {
        contextRef = ref
    }

    fun setAdFilter(filter: AdFilter) {
        this.filter = filter
    }

    fun setModuleProvider(provider: AdModuleProvider) {
        this.provider = provider
    }

    fun bindContainer(container: ViewGroup) {
        this.container = container
    }
}

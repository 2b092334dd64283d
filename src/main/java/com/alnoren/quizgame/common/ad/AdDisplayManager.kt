package com.alnoren.quizgame.common.ad

import android.app.Dialog
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cs.bd.ad.AdSdkApi
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Shows ads and tells the state listeners when one appears and closes.
 */
object AdDisplayManager {

    val instance: AdDisplayManager get() = this

    fun interface StateListener {
        fun onAdStateChanged(showing: Boolean)
    }

    private val listeners = CopyOnWriteArrayList<StateListener>()

    // The containers that show an ad now: each shows one at a time.
    private val filled = Collections.newSetFromMap(WeakHashMap<ViewGroup, Boolean>())

    fun addStateListener(listener: StateListener) {
        listeners.add(listener)
    }

    /**
     * Shows the ad in the request's container, or in a full-screen window above the activity (and
     * its dialogs) when there is none. A container that shows an ad already leaves this one for
     * the next that asks.
     */
    fun show(request: AdShowRequest) {
        request.container?.let {
            if (!filled.add(it)) return request.ad.putBack()
        }
        var window: Dialog? = null
        val host = request.container ?: FrameLayout(request.activity).also {
            window = Dialog(request.activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen).apply {
                setCancelable(false)
                setContentView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                show()
            }
        }
        val events = request.ad.events
        request.ad.ad.show(host, request.closeShown, request.adClickable, object : AdSdkApi.ShowListener {
            override fun onShow() {
                events.onShow()
                listeners.forEach { it.onAdStateChanged(true) }
            }

            override fun onFinish() = events.onFinish()

            override fun onReward() = events.onReward()

            override fun onClose() {
                window?.dismiss()
                request.container?.let(filled::remove)
                events.onClose()
                listeners.forEach { it.onAdStateChanged(false) }
            }
        })
    }
}

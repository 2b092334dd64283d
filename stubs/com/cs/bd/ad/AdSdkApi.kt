// Stand-in for the cs ad SDK entry point (com.cs.bd.ad.AdSdkApi), which no registry serves. It keeps
// what the app sets up and "loads" a plain placeholder ad: a view that says it is an ad and can be
// closed. A load reports start, then loaded, or a failure with an error code when a test asks for
// one (failNextLoad). A shown ad reports show; its close reports finish, reward (reward videos
// only) and close. Results arrive on the main thread after the call returns.
package com.cs.bd.ad

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean
import com.cs.bd.ad.params.ClientParams

object AdSdkApi {

    const val TYPE_REWARD_VIDEO = 1
    const val TYPE_NATIVE = 2
    const val TYPE_FULL_VIDEO = 3
    const val TYPE_SPLASH = 8

    /** Load error when the filter leaves no child module to serve the ad. */
    const val ERROR_NO_FILL = 1

    // An ad shown without a close button ends by itself after this time, as a splash ad does.
    private const val AUTO_CLOSE_MILLIS = 5000L

    /** When not 0, the next load fails with this error code; it clears itself. */
    @Volatile
    var failNextLoad = 0

    private const val TAG = "AdSdkApi"
    private val handler = Handler(Looper.getMainLooper())
    private var clientParams: ClientParams? = null
    private var logEnabled = false

    interface LoadListener {
        fun onStart()
        fun onLoaded(ad: PlaceholderAd)
        fun onFail(errorCode: Int)
    }

    interface ShowListener {
        fun onShow()
        fun onFinish()
        fun onReward()
        fun onClose()
    }

    fun setClientParams(context: Context, params: ClientParams) {
        clientParams = params
        log("client params $params")
    }

    fun setEnableLog(enable: Boolean) {
        logEnabled = enable
    }

    fun initSDK(context: Context, packageName: String, userId: String?, key: String?, channel: String?, extra: Any?) {
        log("init $packageName user=$userId channel=$channel params=$clientParams")
    }

    /**
     * Loads an ad of [adType] for [moduleId]. The module has one child (the placeholder source);
     * [filter] may drop it, and then the load fails with ERROR_NO_FILL.
     */
    fun loadAd(
        context: Context,
        moduleId: Int,
        adType: Int,
        filter: (BaseModuleDataItemBean) -> Boolean,
        listener: LoadListener
    ) {
        handler.post {
            listener.onStart()
            val module = BaseModuleDataItemBean(moduleId).apply {
                childModuleDataItemList = mutableListOf(BaseModuleDataItemBean(moduleId))
                childModuleList.add(moduleId)
            }
            val error = failNextLoad
            failNextLoad = 0
            val child = if (filter(module)) module.childModuleDataItemList?.firstOrNull() else null
            log("load module=$moduleId type=$adType error=$error child=${child?.moduleId}")
            when {
                error != 0 -> listener.onFail(error)
                child == null -> listener.onFail(ERROR_NO_FILL)
                else -> listener.onLoaded(PlaceholderAd(child.moduleId, adType))
            }
        }
    }

    private fun log(msg: String) {
        if (logEnabled) Log.d(TAG, msg)
    }

    class PlaceholderAd internal constructor(val moduleId: Int, val adType: Int) {

        /** Puts the placeholder view into [container]; closing removes it again. */
        fun show(container: ViewGroup, showClose: Boolean, clickable: Boolean, listener: ShowListener) {
            val context = container.context
            val view = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setBackgroundColor(Color.LTGRAY)
                isClickable = clickable
            }
            view.addView(TextView(context).apply { text = "Ad (placeholder)" })
            val close = {
                if (view.parent != null) {
                    container.removeView(view)
                    listener.onFinish()
                    if (adType == TYPE_REWARD_VIDEO) listener.onReward()
                    listener.onClose()
                }
            }
            if (showClose) {
                view.addView(Button(context).apply {
                    text = "Close"
                    setOnClickListener { close() }
                })
            } else {
                handler.postDelayed({ close() }, AUTO_CLOSE_MILLIS)
            }
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            listener.onShow()
        }
    }
}

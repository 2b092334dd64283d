package com.alnoren.quizgame.common.channel

import android.app.Application
import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.common.utils.AppUtils
import com.cs.bd.buychannel.BuyChannelSdk
import com.cs.bd.buychannel.b_2

/**
 * The app's side of the buy-channel SDK: starts it and answers from what it reported.
 */
object BuyChannelManager {

    val instance: BuyChannelManager get() = this

    fun init(app: Application) {
        BuyChannelSdk.init(AppUtils.getAppChannel(app))
    }

    /** The reported buy channel, or the store channel until the SDK has reported. */
    fun getChannel(): String =
        BuyChannelSdk.buyChannel ?: AppUtils.getAppChannel(ActivityTracker.getContext())

    fun getUseFrom(): Any = BuyChannelSdk.useFrom

    fun addListener(listener: b_2) = BuyChannelSdk.addListener(listener)

    fun removeListener(listener: b_2) = BuyChannelSdk.removeListener(listener)

    /** Whether the SDK has reported the channel yet. */
    fun isReturned(): Boolean = BuyChannelSdk.buyChannel != null

    /** Whether the install came from a bought campaign. */
    fun isRealChannel(): Boolean = BuyChannelSdk.isBuyUser
}

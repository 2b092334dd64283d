package com.alnoren.quizgame.common.channel

import android.content.Context
import com.alnoren.quizgame.common.utils.Logger

/**
 * Notes the channel the app runs under and the coin exchange rate it starts with.
 */
object ChannelHelper {

    val instance: ChannelHelper get() = this

    fun setup(context: Context, rate: Int) {
        Logger.i("ChannelHelper", "channel ${BuyChannelManager.getChannel()}, rate $rate")
    }
}

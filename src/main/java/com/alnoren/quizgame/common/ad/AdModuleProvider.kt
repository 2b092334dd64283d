package com.alnoren.quizgame.common.ad

import android.content.Context

/**
 * Gives the module id that serves an ad control type (position).
 */
interface AdModuleProvider {
    fun resolveAdModule(context: Context, adControlType: Int): Int
}

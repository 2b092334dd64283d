package com.alnoren.quizgame

import android.content.Context
import com.alnoren.quizgame.function.envelope.FloatEnvelopeManager

/**
 * Work that starts with the app's components: the floating envelopes (they wait for the user
 * themselves).
 */
object StartupTask {

    val instance: StartupTask get() = this

    private const val ENVELOPE_START_DELAY = 3000L

    fun run(context: Context) {
        FloatEnvelopeManager.start(ENVELOPE_START_DELAY)
    }
}

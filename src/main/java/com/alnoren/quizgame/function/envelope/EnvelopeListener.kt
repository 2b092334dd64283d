/*
 * Receives FloatEnvelopeManager's envelope events; only onCoinFilled has an empty default.
 */
package com.alnoren.quizgame.function.envelope

interface EnvelopeListener {
    fun onCashIn(e: CashInEvent)

    fun onCoinFilled(e: CoinFilledEvent) {}

    fun onEnvelopeOpened(event: EnvelopeOpenedEvent)

    fun onSync(event: SyncEvent)
}

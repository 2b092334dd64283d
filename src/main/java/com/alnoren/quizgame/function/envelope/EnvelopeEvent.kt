package com.alnoren.quizgame.function.envelope

/**
 * Events that FloatEnvelopeManager dispatches to its listeners.
 */
sealed class EnvelopeEvent

/**
 * One growth step of the envelope at [index]: [value] coins were added, and the coin flight
 * should take [durationMs] (the growth interval).
 */
class CashInEvent(private val index: Int, private val value: Int, private val durationMs: Long) : EnvelopeEvent() {
    fun id(): Int = index

    fun value(): Int = value

    fun duration(): Long = durationMs
}

/** Every envelope of the list is full. */
class CoinFilledEvent : EnvelopeEvent()

/** An envelope (normal or new-user) was opened and its coins cashed in. */
class EnvelopeOpenedEvent : EnvelopeEvent()

/** Envelope states changed (normal / new-user special slots). */
class SyncEvent : EnvelopeEvent()
